/*
 * Sizes a texture view so the video keeps its width-to-height ratio inside the space the parent
 * offers, shrinking one side instead of stretching. setVideoSize and setRotation store a new value
 * and request a new layout only when the value changes. onMeasure then reads the stored size and
 * rotation.
 */
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that keeps the video's aspect ratio inside the size its parent gives it.
 */
public class JZResizeTextureView extends TextureView {
    protected int currentVideoWidth = 0;
    protected int currentVideoHeight = 0;

    public JZResizeTextureView(Context context) {
        super(context);
    }

    public JZResizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called with the decoded frame size; while either side is 0, onMeasure falls back to the
     * parent's default sizing.
     */
    public void setVideoSize(int width, int height) {
        if (currentVideoWidth != width || currentVideoHeight != height) {
            currentVideoWidth = width;
            currentVideoHeight = height;
            requestLayout();
        }
    }

    @Override
    public void setRotation(float rotation) {
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rotation is cast to int, so only exactly 90 or 270 degrees swap the specs; other
        // angles measure as if unrotated.
        int viewRotation = (int) getRotation();
        int videoWidth = currentVideoWidth;
        int videoHeight = currentVideoHeight;
        // 90 and 270 degrees swap the measure specs
        if (viewRotation == 90 || viewRotation == 270) {
            int tmp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tmp;
        }
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            width = widthSpecSize;
            height = heightSpecSize;
            // Cross-multiplying compares the two ratios without division. Example: a 1920x1080
            // video offered 1080x1080 gives 1920*1080 > 1080*1080, so the height becomes
            // 1080*1080/1920 = 607 and the width stays 1080.
            if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            } else if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            }
        }
        setMeasuredDimension(width, height);
    }
}
