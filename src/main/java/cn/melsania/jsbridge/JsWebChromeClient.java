package cn.melsania.jsbridge;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the bridge web views; callers override progress and title.
 */
public class JsWebChromeClient extends WebChromeClient {
}
