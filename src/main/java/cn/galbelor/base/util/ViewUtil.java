package cn.galbelor.base.util;

import android.graphics.Rect;
import android.view.View;

/**
 * Visibility checks of views on screen.
 */
public class ViewUtil {

    /**
     * True when at least widthRatio of the view's width and heightRatio of its height are visible.
     */
    public static boolean checkVisibleRatio(View view, float widthRatio, float heightRatio) {
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) {
            return false;
        }
        return rect.width() >= view.getWidth() * widthRatio && rect.height() >= view.getHeight() * heightRatio;
    }
}
