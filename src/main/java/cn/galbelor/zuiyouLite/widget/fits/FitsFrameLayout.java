package cn.galbelor.zuiyouLite.widget.fits;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that lays its content out under the status bar, padding it by the system windows.
 */
public class FitsFrameLayout extends FrameLayout {

    public FitsFrameLayout(Context context) {
        super(context);
        setFitsSystemWindows(true);
    }

    public FitsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFitsSystemWindows(true);
    }
}
