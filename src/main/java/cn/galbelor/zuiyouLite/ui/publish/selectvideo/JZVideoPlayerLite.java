/*
 * JZ video player subclass with its own layout, used by the preview and cut screens. setVideoPath
 * loads a local file, reads its rotation and hides the bottom bar. setDuration shows the bar again
 * with the total time. refreshPlayInfo stores a start time and an end position; onProgressChanged
 * then seeks back to the start when playback reaches that end, so a selected range repeats.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectvideo;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.SimplePressListener;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.TouchListenerLayout;

public class JZVideoPlayerLite extends JZVideoPlayer {

    /**
     * Percent of the video at which playback jumps back; 100 means the whole video.
     */
    private int endProgress;
    private int startTime;
    private MediaMetadataRetriever retriever;

    public JZVideoPlayerLite(Context context) {
        super(context);
        initPlayerLiteValue();
    }

    public JZVideoPlayerLite(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayerLiteValue();
    }


    /**
     * Sets the full-video defaults and attaches a press listener whose handler only calls super.
     */
    private void initPlayerLiteValue() {
        retriever = new MediaMetadataRetriever();

        endProgress = 100;
        startTime = 0;

        TouchListenerLayout touchListenerLayout = (TouchListenerLayout) findViewById(R.id.lite_listener);
        touchListenerLayout.setOnPressListener(new SimplePressListener() {
            @Override
            public void onPressDown() {
                super.onPressDown();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_play_lite;
    }

    public void setVideoInfo(String videoPath, long duration) {
        setVideoPath(videoPath);
        setDuration(duration);
    }

    public void setVideoPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        // The local path is turned into a file URI before setup.
        setUp("file://" + videoPath, 2, "");
        // 修正旋转
        videoRotation = testVideoRotation(videoPath);

        setBottomLayoutShow(false);

    }

    public void setDuration(long duration) {
        // A zero duration leaves the bottom bar hidden.
        if (duration == 0 || totalTimeTextView == null)
            return;

        totalTimeTextView.setText(JZUtils.stringForTime(duration));
        videoDuration = duration;
        setBottomLayoutShow(true);
    }

    public void setBottomLayoutShow(Boolean show) {
        if (bottomContainer == null) {
            return;
        }

        bottomContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Returns 0 when the path is empty, the API is below 17, no tag is present or parsing fails.
     * The retriever is released and nulled in finally, so each later call makes a new one.
     */
    private int testVideoRotation(String videoPath) {
        try {
            if (TextUtils.isEmpty(videoPath)) {
                return 0;
            }
            if (retriever == null) {
                retriever = new MediaMetadataRetriever();
            }
            retriever.setDataSource(videoPath);
            String rotation = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            }
            return TextUtils.isEmpty(rotation) ? 0 : Integer.valueOf(rotation);

        } catch (Exception e) {
            return 0;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
                retriever = null;
            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // With no end set, it loops at 98 percent rather than waiting for exactly 100.
        if (endProgress == 100 && progress >= 98) {
            JZMediaManager.seekTo(startTime);
        } else if (progress >= endProgress) {
            JZMediaManager.seekTo(startTime);
        }

    }

    void refreshPlayInfo(int startTime, int endTime) {
        this.startTime = startTime;
        // For example, ending at 30000 of a 60000 ms video gives endProgress 50.
        endProgress = (int) ((float) (endTime) / videoDuration * 100);
    }

}
