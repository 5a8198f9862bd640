package cn.melsania.jsbridge;

import android.view.View;
import android.webkit.WebView;

/**
 * Long press on a web view: an image under the finger is handed over by its URL.
 */
public abstract class LongClickHandler implements View.OnLongClickListener {

    public abstract boolean onLongClick(String imageUrl);

    @Override
    public boolean onLongClick(View view) {
        if (!(view instanceof WebView)) {
            return false;
        }
        WebView.HitTestResult result = ((WebView) view).getHitTestResult();
        if (result == null) {
            return false;
        }
        int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return onLongClick(result.getExtra());
        }
        return false;
    }
}
