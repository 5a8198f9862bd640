/*
 * Plays an ad video inside an inflated layout by driving a PlaybackController and reporting
 * playback events for the InMobiAdInfo set on it. The TextureView, SurfaceTexture and Surface are
 * static fields, so all instances share them. createTextureView and addTextureView place that view
 * into the surface container, and onSurfaceTextureAvailable wraps its texture in a new Surface for
 * the controller. Controller callbacks switch the play, sound and loading views and forward size
 * and ready events to an optional listener. playStartTime links the start report sent from
 * onSizeChanged with the duration report sent from onStop.
 */
package cn.galbelor.zuiyouLite.ad;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZResizeTextureView;
import cn.jzvd.PlaybackController;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ad.tracking.AdReporter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.solvevio.advertisement.selfsupport.tracker.AdClickTracker;
import com.solvevio.components.log.Logger;

public class AdJZVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Static, so createTextureView in any instance replaces the view that every instance uses.
     */
    public static JZResizeTextureView textureView;
    public static SurfaceTexture surfaceTexture;
    public static Surface surface;

    PlaybackController mediaInterface;

    @BindView(R.id.surface_container)
    ViewGroup textureViewContainer;
    @BindView(R.id.video_play)
    View videoPlay;
    @BindView(R.id.loading)
    ProgressBar loadingProgressBar;
    @BindView(R.id.video_sound)
    View videoSound;

    /**
     * Zero means no start has been reported yet. The first onSizeChanged sets it, and onStop
     * clears it after the duration report.
     */
    private long playStartTime;
    InMobiAdInfo adInfo;
    AdJZVideoPlayerListener adListener;

    public AdJZVideoPlayer(Context context) {
        this(context, null);
    }

    public AdJZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflates with attachToRoot true, so the layout's children belong to this FrameLayout
        // before ButterKnife.bind looks up the four views.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_play_ad, this, true);
        ButterKnife.bind(this);
        mediaInterface = new PlaybackController();
        mediaInterface.setCallback(new PlaybackController.PlaybackCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {
                // On the controller's pause callback, the play button is hidden, the sound toggle
                // is shown and wired, loading is hidden, and then the listener is told the video
                // is ready.
                if (videoPlay != null) {
                    videoPlay.setVisibility(View.GONE);
                }
                if (videoSound != null) {
                    videoSound.setVisibility(View.VISIBLE);
                    videoSound.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mediaInterface != null) {
                                // Toggles against the controller's current mute state, not the
                                // view's selected state; setMute updates both.
                                setMute(!mediaInterface.isMuted());
                            }
                        }
                    });
                }
                if (loadingProgressBar != null) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
                if (adListener != null) {
                    adListener.onVideoReady();
                }
            }

            @Override
            public void onComplete() {
                if (loadingProgressBar != null) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onStop() {
                // Detaches the shared texture view from this container when playback stops.
                textureViewContainer.removeView(textureView);
                // A duration is reported only if a start was recorded. For example, a start at
                // 10000 ms and a stop at 25000 ms pass 15000 with action 1019.
                if (playStartTime > 0) {
                    if (adInfo != null) {
                        AdReporter.reportAdActionWithDuration(adInfo, 1019, System.currentTimeMillis() - playStartTime);
                        AdClickTracker.getInstance().track(adInfo.mCallbackHitter, adInfo.videoPlayFinishUrls);
                        playStartTime = 0;
                    }
                    // Cleared even when adInfo is null, so a later onSizeChanged starts timing
                    // again.
                    playStartTime = 0;
                }
                if (videoPlay != null) {
                    videoPlay.setVisibility(View.VISIBLE);
                }
                if (videoSound != null) {
                    videoSound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                if (adInfo != null) {
                    AdClickTracker.getInstance().track(adInfo.mCallbackHitter, adInfo.videoPlayFailUrls);
                }
            }

            @Override
            public void onSizeChanged(int width, int height) {
                if (adListener != null) {
                    adListener.onVideoSizeChanged(width, height);
                }
                // Only the first size change after a reset marks the start. Later changes while
                // playStartTime is positive report nothing more.
                if (playStartTime <= 0) {
                    playStartTime = System.currentTimeMillis();
                    if (adInfo != null) {
                        AdReporter.reportAdAction(adInfo, 1018);
                        AdClickTracker.getInstance().track(adInfo.mCallbackHitter, adInfo.videoPlayStartUrls);
                    }
                }
            }

            @Override
            public void onProgress(long pos, long time, int percent) {

            }
        });
    }

    /**
     * A null or empty url is ignored. Otherwise the controller gets start position 0 and the cache
     * value unchanged.
     */
    public void setUp(String url, int cache) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mediaInterface.setUp(url, 0L, cache);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int i, int i1) {
        try {
            // The previous surface is kept and released only after the controller has been given
            // the new one, and only if it is a different object.
            Surface oldSurface = surface;
            surfaceTexture = st;
            // Built from the static field just assigned, which is st.
            surface = new Surface(AdJZVideoPlayer.surfaceTexture);
            mediaInterface.setSurface(surface);
            if (oldSurface != null && oldSurface != surface) {
                oldSurface.release();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Only let the system release the texture once this player no longer holds it.
        return AdJZVideoPlayer.surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }


    public void createTextureView() {
        // Detaches the old shared view from any parent and clears the static surfaceTexture before
        // replacing the view.
        removeTextureView();
        textureView = new JZResizeTextureView(getContext());
        textureView.setSurfaceTextureListener(this);
    }

    public void addTextureView() {
        // Read from the current layout, so both are 0 before this view has been laid out.
        int height = getHeight();
        int width = getWidth();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (textureView == null) {
            createTextureView();
        }
        try {
            // A view can have only one parent, so it is detached first. removeTextureView also
            // nulls the static surfaceTexture.
            if (textureViewContainer.indexOfChild(textureView) >= 0 || textureView.getParent() != null) {
                removeTextureView();
            }
            // Index 0 puts the texture view behind the container's other children.
            textureViewContainer.addView(textureView, 0, layoutParams);
            // Only a taller-than-wide size is passed to the view. For example, 720x1280 is passed,
            // while 1280x720 or 0x0 are not.
            if (width < height) {
                textureView.setVideoSize(width, height);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void removeTextureView() {
        // Cleared first, so onSurfaceTextureDestroyed returns true for the view being detached.
        surfaceTexture = null;
        if (textureView != null && textureView.getParent() != null) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        try {
            textureViewContainer.removeView(textureView);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Restarts the controller, then installs a fresh texture view whose listener later hands the
     * controller a new Surface.
     */
    public void restart() {
        if (mediaInterface != null) {
            mediaInterface.restart();
        }
        createTextureView();
        addTextureView();
    }

    /**
     * Implemented by releasing the controller.
     */
    public void pause() {
        if (mediaInterface != null) {
            mediaInterface.release();
        }
    }

    public void setMute(boolean mute) {
        if (mediaInterface != null) {
            mediaInterface.setMuted(mute);
        }
        if (videoSound != null) {
            // The sound view's selected state tracks the mute flag.
            videoSound.setSelected(mute);
        }
    }

    public boolean isPlaying() {
        if (mediaInterface != null) {
            return mediaInterface.isPlaying();
        }
        return false;
    }

    /**
     * Receives video size changes and a ready signal, which the controller's pause callback sends.
     */
    public interface AdJZVideoPlayerListener {

        void onVideoSizeChanged(int width, int height);

        void onVideoReady();
    }

    public void setAdJZVideoPlayerListener(AdJZVideoPlayerListener listener) {
        this.adListener = listener;
    }

    /**
     * While this is null, the callbacks skip all reporting and URL tracking.
     */
    public void setInMobiAdInfo(InMobiAdInfo info) {
        this.adInfo = info;
    }
}
