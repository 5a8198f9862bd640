/*
 * Keeps one shared SimpleExoPlayer that plays video URLs through a cache-backed media source. The
 * constructor builds the player; play updates the repeat mode, builds the source on a pool thread,
 * attaches the caller's listener, then prepares on the main thread. Because play-when-ready is
 * set, preparing starts playback. release resets the player without discarding it.
 */
package cn.galbelor.zuiyouLite.player;

import android.net.Uri;
import android.os.Handler;

import cn.jzvd.ExtractorFactory;
import tv.danmaku.ijk.media.player.EventLogger;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.solvevio.components.log.Logger;

import java.net.CookieManager;
import java.net.CookiePolicy;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class ExoPlayerManager {

    /**
     * Static, so one bandwidth estimate feeds adaptive track selection for the player.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventListener;
    private long playPosition = 0;

    private static final CookieManager cookieManager = new CookieManager();
    private Handler handler;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * The holder class defers construction until getInstance first touches it, and the JVM runs
     * its initializer once.
     */
    private static class InstanceHolder {
        static ExoPlayerManager instance = new ExoPlayerManager();
    }

    private ExoPlayerManager() {
        setupPlayer(false);
        // Handler() binds to the Looper of the thread that first calls getInstance, so that thread
        // must have one.
        handler = new Handler();
    }

    public static ExoPlayerManager getInstance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new ExoPlayerManager();
        }
        return InstanceHolder.instance;
    }

    private void setupPlayer(boolean repeat) {
        // Only the first call builds the player; later calls reuse it and just update the repeat
        // mode.
        boolean needPlay = player == null;

        if (needPlay) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            eventListener = new EventLogger(trackSelector);
            new DefaultAllocator(true, 65536);
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(BaseApplication.getAppContext(), null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector);
            player.addListener(eventListener);
            player.addMetadataOutput(eventListener);
            player.addAudioDebugListener(eventListener);
            player.addVideoDebugListener(eventListener);
            player.setPlayWhenReady(true);
        }
        player.setRepeatMode(repeat ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    public void play(final String url, final Player.DefaultEventListener listener, final boolean repeat) {

        setupPlayer(repeat);

        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Built on a pool thread rather than the main thread; the cache manager receives
                // both the parsed URL and its hash.
                final MediaSource mediaSource = cn.jzvd.cache.VideoCacheManager.getInstance().createMediaSource(Uri.parse(url), 0L, StringHashUtils.hash(url), null, new ExtractorFactory());
                // This class removes no listeners, so each play call with a listener adds one more
                // to the shared player.
                if (player != null && listener != null) {
                    player.addListener(listener);
                }

                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread; resetPosition true restarts from time zero, and
                        // resetState false keeps the rest of the player state.
                        player.prepare(mediaSource, true, false);
                    }
                });
            }
        });

    }


    public void release() {
        if (player != null) {
            long startTime = System.currentTimeMillis();
            // stop(true) resets the player and drops its media, but the instance is not released
            // and stays in place for the next play.
            player.stop(true);
            Logger.log("release player time:" + (System.currentTimeMillis() - startTime));
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

}
