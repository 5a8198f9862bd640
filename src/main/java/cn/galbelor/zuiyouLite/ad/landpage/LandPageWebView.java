/*
 * A WebView whose long presses go to a LongClickHandler only when they land on an image.
 */
package cn.galbelor.zuiyouLite.ad.landpage;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import cn.melsania.jsbridge.LongClickHandler;

/**
 * WebView of an ad landing page; a long press on an image hands the image url to the handler.
 */
public class LandPageWebView extends WebView {

    public LandPageWebView(Context context) {
        super(context);
    }

    /**
     * Overloads rather than overrides setOnLongClickListener, because the parameter is a
     * LongClickHandler. Passing null removes any listener.
     */
    public void setOnLongClickListener(final LongClickHandler handler) {
        if (handler == null) {
            super.setOnLongClickListener(null);
            return;
        }
        super.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                if (result == null) {
                    return false;
                }
                int type = result.getType();
                // Plain images and linked images both pass the image URL from getExtra. Any other
                // hit returns false, so the long press is left unhandled.
                if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return handler.onLongClick(result.getExtra());
                }
                return false;
            }
        });
    }
}
