/*
 * Opens a web screen through open with bridge params holding a title and URL, builds it from the
 * recorded intent, and checks the title view and the URL the web view last loaded. It then takes
 * the JavaScript interface registered under the bridge's name and calls its handler method by
 * reflection, as a page script would. After the main looper runs, the clipboard and the last
 * evaluated script are checked.
 */
package cn.galbelor.zuiyouLite.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;

import cn.melsania.jsbridge.JsBridgeParams;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "open a web page with the JS bridge": the title from the params, the page URL loaded, copyText and getDeviceInfo answered. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Called once for the whole class; the returned server is not kept.
        TestServer.get();
    }

    @Test
    public void openPageAndCallHandlers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WebActivity.open(app, JsBridgeParams.create("规则", "http://localhost/pp/help/rule"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        assertEquals("规则", ((android.widget.TextView) activity.findViewById(R.id.web_title)).getText().toString());
        assertEquals("http://localhost/pp/help/rule", shadowOf(activity.getWebView()).getLastLoadedUrl());

        Object bridge = shadowOf(activity.getWebView()).getJavascriptInterface("ZYJsBridgeNative");
        // callHandler takes the handler name, the JSON data and a callback id; setAccessible lets
        // the reflective call through even when the bridge class itself is not public.
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "copyText", "{\"text\":\"copied text\"}", "");
        // copyText gets an empty callback id and getDeviceInfo gets cb_1, so only the latter's
        // answer is looked for in the evaluated script.
        call.invoke(bridge, "getDeviceInfo", "{}", "cb_1");
        // Runs the main-looper work due within 200 ms, so what the handlers posted to the main
        // thread is done before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String js = shadowOf(activity.getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("cb_1"));
    }
}
