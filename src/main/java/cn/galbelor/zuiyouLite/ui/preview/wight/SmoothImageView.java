package cn.galbelor.zuiyouLite.ui.preview.wight;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The preview's picture view; the enter and exit animations of every preview last
 * getDuration() ms.
 */
public class SmoothImageView extends SimpleDraweeView {

    private static int duration = 300;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDuration(int duration) {
        SmoothImageView.duration = duration;
    }

    public static int getDuration() {
        return duration;
    }
}
