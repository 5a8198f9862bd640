/*
 * Keeps one shared instance that holds the current backend, its data source and the url fallback
 * list, with static helpers that forward to the backend and return 0 or false when there is none.
 * A caller sets the data source, and optionally the url map; prepare() then builds a fresh backend
 * from those values and the saved surface. A prepare that throws goes through handlePrepareError,
 * which marks the url as failed and prepares the next unfailed url from the map. The TextureView
 * listener keeps the first SurfaceTexture and its Surface in static fields, so a later texture
 * view can reattach the same texture.
 */
package cn.jzvd;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Owns the one media backend of the video players (ExoPlayerImpl when the server's exo switch is
 * on, IjkPlayerImpl otherwise), the texture view it draws on, and the url fallback of the
 * current video.
 */
public class JZMediaManager implements TextureView.SurfaceTextureListener {

    /**
     * Static, so the texture and surface outlive each player view; prepare() hands the surface to
     * each new backend.
     */
    public static JZResizeTextureView textureView;
    public static SurfaceTexture savedSurfaceTexture;
    public static Surface surface;
    // exo_enable from the server's gray config: 1 plays with ExoPlayer
    public static int exoEnable;
    // host of the last url that failed to prepare; lists skip urls on it
    public static String errorHost;

    private static JZMediaManager jzMediaManager;
    private static boolean proxyEnabled = true;
    /**
     * Kept here because a new backend is created on each prepare(), and prepare() copies this into
     * it.
     */
    private static boolean looping;

    public PlayerBase jzMediaInterface;
    public Object[] dataSourceObjects;
    public int positionInList = -1;
    public long currentPosition;
    public int currentVideoWidth = 0;
    public int currentVideoHeight = 0;
    public Handler mainThreadHandler;

    // clarity/fallback urls of the current video, tried in order when one fails
    private LinkedHashMap urlMap;
    private final Set<String> failedUrls = new HashSet<>();

    public JZMediaManager() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Created on the first call; synchronized so that two threads get the same object.
     */
    public static synchronized JZMediaManager instance() {
        if (jzMediaManager == null) {
            jzMediaManager = new JZMediaManager();
        }
        return jzMediaManager;
    }

    public static Object[] getDataSource() {
        return instance().dataSourceObjects;
    }

    public static void setDataSource(Object[] dataSourceObjects) {
        instance().dataSourceObjects = dataSourceObjects;
    }

    public static Object getCurrentDataSource() {
        PlayerBase media = instance().jzMediaInterface;
        // Before any backend exists, the value set through setCurrentDataSource is held in
        // pendingDataSource and returned from there.
        return media == null ? instance().pendingDataSource : media.dataSource;
    }

    /**
     * Data source for the next prepare(); setCurrentDataSource keeps it in step with the live
     * backend.
     */
    private Object pendingDataSource;

    public static void setCurrentDataSource(Object currentDataSource) {
        instance().pendingDataSource = currentDataSource;
        // Also switches the live backend's source, so getCurrentDataSource reads the same value.
        if (instance().jzMediaInterface != null) {
            instance().jzMediaInterface.dataSource = currentDataSource;
        }
    }

    public static long getCurrentPosition() {
        PlayerBase media = instance().jzMediaInterface;
        return media == null ? 0 : media.getCurrentPosition();
    }

    public static long getDuration() {
        PlayerBase media = instance().jzMediaInterface;
        return media == null ? 0 : media.getDuration();
    }

    public static void seekTo(long time) {
        PlayerBase media = instance().jzMediaInterface;
        if (media != null) {
            media.seekTo(time);
        }
    }

    public static void pause() {
        PlayerBase media = instance().jzMediaInterface;
        if (media != null) {
            media.pause();
        }
    }

    public static void start() {
        PlayerBase media = instance().jzMediaInterface;
        if (media != null) {
            media.start();
        }
    }

    public static boolean isPlaying() {
        PlayerBase media = instance().jzMediaInterface;
        return media != null && media.isPlaying();
    }

    /**
     * Applies to the next prepare and to the playing backend.
     */
    public static void setLooping(boolean loop) {
        looping = loop;
        PlayerBase media = instance().jzMediaInterface;
        if (media != null) {
            media.setLooping(loop);
        }
    }

    public static void setProxyEnabled(boolean enabled) {
        proxyEnabled = enabled;
    }

    /**
     * Stops the video with this id if it is the one playing.
     */
    public static void stopVideo(long videoId) {
        JZVideoPlayer current = JZVideoPlayerManager.getCurrentJzvd();
        if (current != null && current.videoId == videoId) {
            // Releases every video, not just this player, once the ids match.
            JZVideoPlayer.releaseAllVideos();
        }
    }

    /**
     * Off Wi-Fi, a playing online video is paused and the network tip shown once.
     */
    public static void onNetworkChanged() {
        JZVideoPlayer current = JZVideoPlayerManager.getCurrentJzvd();
        // Returns when there is no player, when the player's state is not 3, or when it plays a
        // local file.
        if (current == null || current.currentState != 3 || current.isLocalFile) {
            return;
        }
        if (!JZUtils.isWifiConnected(current.getContext()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
            pause();
            current.onStatePause();
            current.showWifiDialog();
        }
    }

    public void setUrlMap(LinkedHashMap urlMap) {
        this.urlMap = urlMap;
        // A new map starts with no failed urls, so each of its urls gets one try.
        failedUrls.clear();
    }

    public void prepare() {
        // Any old backend is released first; each prepare builds a new one.
        releaseMediaPlayer();
        // exoEnable is read on every prepare, so a changed value takes effect with the next video.
        jzMediaInterface = exoEnable == 1 ? new ExoPlayerImpl() : new IjkPlayerImpl();
        jzMediaInterface.dataSource = pendingDataSource;
        jzMediaInterface.extras = dataSourceObjects;
        jzMediaInterface.looping = looping;
        // Before a texture is available, surface is null; onSurfaceTextureAvailable sets it on the
        // backend later.
        if (surface != null) {
            jzMediaInterface.setSurface(surface);
        }
        try {
            jzMediaInterface.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // A prepare that throws is treated like a failed url, and the fallback is tried.
            handlePrepareError();
        }
    }

    public void releaseMediaPlayer() {
        if (jzMediaInterface != null) {
            jzMediaInterface.release();
            jzMediaInterface = null;
        }
    }

    /**
     * The current url failed: its host is remembered in errorHost and the next url of the map
     * that has not failed is played; with none left the player shows the error.
     */
    public void handlePrepareError() {
        Object failed = getCurrentDataSource();
        if (failed != null) {
            String url = failed.toString();
            // The url is added to failedUrls before the map is scanned, so it is not picked again.
            failedUrls.add(url);
            String host = Uri.parse(url).getHost();
            if (host != null) {
                // A url without a host leaves the previous errorHost in place.
                errorHost = host;
            }
        }
        if (urlMap != null) {
            // Urls are tried in the map's insertion order; each round adds the url just tried to
            // failedUrls, so the chain ends once every url in the map has failed.
            for (Object value : urlMap.values()) {
                if (value != null && !failedUrls.contains(value.toString())) {
                    setCurrentDataSource(value);
                    // Recurses: if this prepare throws too, handlePrepareError runs again with the
                    // new url.
                    prepare();
                    return;
                }
            }
        }
        // Runs on the main looper, and the current player is looked up when the post runs, not
        // when the error happened.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                JZVideoPlayer current = JZVideoPlayerManager.getCurrentJzvd();
                if (current != null) {
                    current.onError(1000, 1000);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Only the first texture is kept. For later ones, setSurfaceTexture puts the saved texture
        // back on the current texture view, so the backend keeps drawing to the same Surface.
        if (savedSurfaceTexture == null) {
            savedSurfaceTexture = surfaceTexture;
            surface = new Surface(surfaceTexture);
            if (jzMediaInterface != null) {
                jzMediaInterface.setSurface(surface);
            }
        } else if (textureView != null) {
            textureView.setSurfaceTexture(savedSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false once a texture is saved tells TextureView not to release it, so it can
        // be reused; true is returned only when nothing was saved.
        return savedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
