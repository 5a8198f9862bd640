/*
 * Drives playback through ExoPlayer for the Jzvd views. prepare builds the player on first use,
 * wraps the URL from dataSource in a cached media source keyed by a hash of that URL, and starts
 * loading. setSurface attaches the output surface and registers this object for player and video
 * events, so state, seek, size and error callbacks only arrive after it has run with a live
 * player. The bandwidth meter and data source factory are static and shared by every instance.
 * release discards the player so the next start or prepare builds a fresh one.
 */
package cn.jzvd;

import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import cn.jzvd.cache.VideoCacheManager;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.StringHashUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.video.VideoListener;

import com.solvevio.components.log.Logger;

import java.net.CookieManager;
import java.net.CookiePolicy;

import tv.danmaku.ijk.media.player.EventLogger;
import tv.danmaku.ijk.media.player.SimpleRenderersFactory;

/**
 * Adapts a SimpleExoPlayer to PlayerBase. Player callbacks are reposted to
 * JZMediaManager.mainThreadHandler, and each one reaches the current Jzvd only if one exists when the
 * runnable runs.
 */
public class ExoPlayerImpl extends PlayerBase implements Player.EventListener, com.google.android.exoplayer2.video.VideoListener {
    private Handler handler;
    private static float speed;

    @Override
    public void start() {
        // Without a player, or before setSurface has recorded a surface, any existing player is
        // released and cleared so prepare() builds a new one. Otherwise playback resumes on the
        // existing player. Failures are only printed here.
        if (null == player || null == surface) {
            try {
                release();
                prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void prepare() throws Exception {
        // Creates the player only when none exists, but reapplies the repeat mode on every call,
        // so a looping flag changed through setLooping takes effect here.
        initPlayer(looping);
        if (null == handler) {
            handler = new Handler();
        }

        // The factory is static, so the first prepare of any instance builds it and all later
        // instances reuse it.
        if (null == dataSourceFactory) {
            dataSourceFactory = createDataSourceFactory(null);
        }

        String url = dataSource.toString();
        // The video event goes to the current Jzvd only when no playback listener is registered;
        // with a listener nothing is reported here.
        if (JZVideoPlayerManager.getPlaybackListener() == null) {
            if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                JZVideoPlayerManager.getCurrentJzvd().onVideoEvent(2, url);
            }
        }

        try {
            // The cache key is a hash of the URL string; onPlayerError computes the same hash so
            // the cache manager can match a failure to this source.
            ExtractorMediaSource videoSource = VideoCacheManager.getInstance().createMediaSource(Uri.parse(url), 0L, StringHashUtils.hash(url), null, new ExtractorFactory());
            // Both flags reset position and state, so a reused player starts the new source from
            // the beginning. playWhenReady was set only when initPlayer created the player; a
            // reused player keeps whatever pause last set.
            player.prepare(videoSource, true, true);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            // Buffered data is kept; onPlayerStateChanged then reports READY with playWhenReady
            // false as a pause.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            // READY counts as playing only while playWhenReady is set, so a paused but buffered
            // player returns false.
            return player != null && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    @Override
    public void seekTo(long time) {
        // Seeks requested while buffering or after the end are dropped without notice, so no
        // onSeekComplete follows them.
        if (player != null &&
                player.getPlaybackState() != Player.STATE_ENDED &&
                player.getPlaybackState() != Player.STATE_BUFFERING) {
            long seekTo = time;
            // Clamps targets past the end: with a 60000 ms duration, seekTo(75000) seeks to 60000.
            if (time > getDuration()) {
                seekTo = getDuration();
            }
            player.seekTo(seekTo);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // The video listener is removed before the player is released.
            Player.VideoComponent videoComponent = player.getVideoComponent();
            if (videoComponent != null) {
                videoComponent.removeVideoListener(this);
            }
            player.release();
            // Clearing the field makes the next start or prepare build a new player through
            // initPlayer.
            player = null;
        }

        if (null == dataSource) {
            return;
        }
    }

    @Override
    public long getCurrentPosition() {
        // Both position and duration read 0 when no player exists, before prepare or after
        // release.
        return null != player ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return null != player ? player.getDuration() : 0;
    }

    /**
     * Recorded only by setSurface, and only when a player with a video component exists; start
     * treats null as not ready and rebuilds.
     */
    private Surface surface;

    @Override
    public void setSurface(Surface surface) {
        // Does nothing before the player exists, so it must follow prepare. Registering this
        // object as player and video listener happens only here, so without this call no state,
        // error or size callback reaches the views.
        if (player != null) {
            Player.VideoComponent videoComponent = player.getVideoComponent();
            if (videoComponent != null) {
                this.surface = surface;
                videoComponent.setVideoSurface(surface);
                videoComponent.addVideoListener(this);
                player.addListener(this);
            }
        }
    }

    @Override
    public int getBufferPercentage() {
        try {
            if (player != null) {
                // Besides returning the percentage, each call pushes it to the current Jzvd unless
                // the player is idle or ended; the value is returned either way.
                final int percent = player.getBufferedPercentage();
                if (player != null &&
                        player.getPlaybackState() != Player.STATE_IDLE &&
                        player.getPlaybackState() != Player.STATE_ENDED) {
                    JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                                JZVideoPlayerManager.getCurrentJzvd().setBufferProgress(percent);
                            }
                        }
                    });
                }
                return percent;
            }
        } catch (Exception e) {
            // Any exception is logged and reported as 0.
            Logger.e(e);
        }
        return 0;
    }

    @Override
    public void setLooping(boolean looping) {
        // Only stored; an existing player keeps its repeat mode until the next prepare passes the
        // flag to initPlayer.
        this.looping = looping;
    }

    private void initPlayer(boolean looping) {
        if (player == null) {
            // The adaptive selector uses the static bandwidth meter, so its estimates carry over
            // between instances.
            AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(selectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(new SimpleRenderersFactory(BaseApplication.getAppContext(), null, 1), trackSelector);
            // Seeks snap to the nearest sync frame, which can land somewhat away from the
            // requested time.
            player.setSeekParameters(SeekParameters.CLOSEST_SYNC);
            // The event logger is attached as general, metadata, audio debug and video debug
            // listener.
            eventLogger = new EventLogger(trackSelector);
            player.addListener(eventLogger);
            player.addMetadataOutput(eventLogger);
            player.addAudioDebugListener(eventLogger);
            player.addVideoDebugListener(eventLogger);
            // Set only on creation, so a fresh player starts playing as soon as it becomes ready.
            player.setPlayWhenReady(true);
        }
        // REPEAT_MODE_ONE replays the current item endlessly; off lets playback reach STATE_ENDED
        // and the completion path.
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    public SimpleExoPlayer player;
    private EventLogger eventLogger;

    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    private static DataSource.Factory dataSourceFactory;

    static {
        // Accepts cookies only from the server the original request went to.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private DataSource.Factory createDataSourceFactory(TransferListener listener) {
        // DefaultDataSourceFactory serves local, asset and content URIs itself and hands network
        // URIs to the HTTP factory.
        return new DefaultDataSourceFactory(BaseApplication.getAppContext(), listener, createHttpDataSourceFactory(listener));
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(TransferListener listener) {
        String exoplayer = "exo-player";
        // The HTTP factory gets a fixed label string and the same transfer listener.
        return new ReportingDataSourceFactory(exoplayer, listener);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object o, int i) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

    }

    @Override
    public void onLoadingChanged(boolean b) {

    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is delivered when no Jzvd is current at run time, not even the end of
                // playback.
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    // READY is reported as prepared on every transition into it, including after
                    // buffering, then as playing or paused from playWhenReady.
                    if (playbackState == Player.STATE_READY) {
                        JZVideoPlayerManager.getCurrentJzvd().onPrepared();
                        if (playWhenReady) {
                            JZVideoPlayerManager.getCurrentJzvd().onStatePlaying();
                        } else {
                            JZVideoPlayerManager.getCurrentJzvd().onStatePause();
                        }
                    } else if (playbackState == Player.STATE_ENDED) {
                        // Completion goes to both floors when present, whichever one is current.
                        // STATE_IDLE matches no branch and is ignored.
                        if (JZVideoPlayerManager.getFirstFloor() != null) {
                            JZVideoPlayerManager.getFirstFloor().onAutoCompletion();
                        }
                        if (JZVideoPlayerManager.getSecondFloor() != null) {
                            JZVideoPlayerManager.getSecondFloor().onAutoCompletion();
                        }
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        JZVideoPlayerManager.getCurrentJzvd().onStatePreparing();
                    }
                }
            }
        });
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        try {
            if (error.getSourceException() instanceof HttpDataSource.HttpDataSourceException) {
                HttpDataSource.HttpDataSourceException exception = (HttpDataSource.HttpDataSourceException) error.getSourceException();
                // A failure of the local proxy turns the proxy off
                if (exception.dataSpec.uri.getHost().equals("127.0.0.1")) {
                    JZMediaManager.setProxyEnabled(false);
                    // The wrapped exception is logged in place of the raw error.
                    Logger.e(new XYDataSourceException(exception));
                } else {
                    Logger.e(error);
                }
            } else {
                Logger.e(error);
            }
        } catch (Exception e) {
            // Any exception while inspecting the error, such as getHost() returning null for a URI
            // without a host, also turns the proxy off.
            JZMediaManager.setProxyEnabled(false);
        }

        if (dataSource != null) {
            String url = dataSource.toString();
            // Uses the same URL hash as prepare so the cache manager can locate the entry for this
            // source.
            VideoCacheManager.getInstance().onPlayError(url, StringHashUtils.hash(url));
        }
        // The Jzvd is told only after the proxy and cache handling above have run.
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onError(error);
                }
            }
        });
    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }

    @Override
    public void onSeekProcessed() {
        // Reported once the player has processed the seek, not when seekTo is called.
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onSeekComplete();
                }

            }
        });
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Stored before posting, so the Jzvd reads the new size when its callback runs. Rotation
        // and pixel aspect ratio are not passed on.
        JZMediaManager.instance().currentVideoWidth = width;
        JZMediaManager.instance().currentVideoHeight = height;
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onVideoSizeChanged();
                }
            }
        });
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onRenderedFirstFrame() {
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    // Both notices are sent together here, while the ijk engine sends the
                    // first-frame notice half a second after rendering start.
                    JZVideoPlayerManager.getCurrentJzvd().onFirstFrameRendered();
                    JZVideoPlayerManager.getCurrentJzvd().onRenderingStart();
                }
            }
        });
    }
}
