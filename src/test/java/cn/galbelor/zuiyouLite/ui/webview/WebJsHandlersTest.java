/*
 * Opens a web screen per test and calls its JavaScript bridge handlers by reflection through call,
 * which returns the next intent the activity started so a test can check which screen a handler
 * opened. One test covers toast, share and save, polling with waitForCallback for the script that
 * names each callback id and finding the saved picture through the media-scan broadcast. The other
 * checks the screens handlers open, the login detour for a guest, and the picker result sent back
 * to the page. The activity field must be set before call or waitForCallback runs.
 */
package cn.galbelor.zuiyouLite.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewActivity;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;

import cn.melsania.jsbridge.JsBridgeParams;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job "web page handlers": a page opens a profile, topic, post, images or a new window; login and file upload ask a guest to log in first. */
@RunWith(RobolectricTestRunner.class)
public class WebJsHandlersTest {
    /**
     * Static because the class-level hook sets it once; the first test builds an image address
     * from its base URL and store.
     */
    private static StandInServer server;
    private WebActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /** Calls a handler as the page does, and returns the screen it started. */
    private Intent call(String handler, String data, String callbackId) throws Exception {
        Object bridge = shadowOf(activity.getWebView()).getJavascriptInterface("ZYJsBridgeNative");
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, handler, data, callbackId);
        SocialTests.settle(100);
        // Taken from the activity, not the application, so it is null when the handler started
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Needs an intent with an explicit component; an action-only intent such as the picker's
        // has none.
        return intent.getComponent().getClassName();
    }

    private String waitForCallback(String callbackId) throws Exception {
        // Polls up to 100 rounds with settle(100) between, returning the first last-evaluated
        // script that names the callback id; an answer for another id does not count.
        for (int i = 0; i < 100; i++) {
            String js = shadowOf(activity.getWebView()).getLastEvaluatedJavascript();
            if (js != null && js.contains(callbackId)) {
                return js;
            }
            SocialTests.settle(100);
        }
        throw new AssertionError("no answer to " + callbackId);
    }

    /** Jobs "toast, share link / image, save image": the toast shows, a share to QQ answers the page with the stand-in's cancel, the picture is saved to DCIM. */
    @Test
    public void toastShareAndSaveImage() throws Exception {
        // Storage is mounted before the screen opens so saveImage has external storage to write
        // to.
        SocialTests.mountStorage();
        WebActivity.open(RuntimeEnvironment.getApplication(), JsBridgeParams.create("活动", "http://localhost/pp/act"));
        activity = Robolectric.buildActivity(WebActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        call("toast", "{\"text\":\"活动已开始\"}", "");
        assertEquals("活动已开始", ShadowToast.getTextOfLatestToast());

        call("shareLink", "{\"title\":\"活动\",\"desc\":\"快来\",\"link\":\"http://localhost/pp/act\",\"platform\":\"qq\"}", "cb_link");
        assertTrue(waitForCallback("cb_link").contains("取消分享"));

        // Built from the server's base URL and the first image id of post 3003, so share and save
        // fetch a picture the server actually holds.
        String img = server.baseUrl() + "/img/view/id/" + server.store().posts.get(3003L).imgs.get(0) + "/sz/src";
        call("shareImage", "{\"imgUrl\":\"" + img + "\",\"platform\":\"qq\"}", "cb_img");
        assertTrue(waitForCallback("cb_img").contains("取消分享"));

        call("saveImage", "{\"imgUrl\":\"" + img + "\"}", "cb_save");
        String js = waitForCallback("cb_save");
        // The answer arrives inside the script as an escaped string, so the quotes around ret and
        // 1 are matched with backslashes.
        assertTrue(js, js.contains("{\\\"ret\\\":\\\"1\\\"}"));
        File saved = null;
        // The last media-scan broadcast gives the saved file's path; if none was sent, saved stays
        // null and the checks below fail.
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction())) {
                saved = new File(b.getData().getPath());
            }
        }
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
    }

    @Test
    public void handlersOpenTheirScreens() throws Exception {
        WebActivity.open(RuntimeEnvironment.getApplication(), JsBridgeParams.create("活动", "http://localhost/pp/act"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(WebActivity.class, started).setup().get();

        assertEquals(MemberActivity.class.getName(), screen(call("viewProfile", "{\"mid\":1001}", "")));
        assertEquals(TopicDetailActivity.class.getName(), screen(call("viewTopic", "{\"tid\":2001}", "")));
        assertEquals(ActivitySlideDetail.class.getName(), screen(call("viewPost", "{\"pid\":3001}", "")));
        assertEquals(GPreviewActivity.class.getName(), screen(call("browseImages", "{\"pid\":3001,\"index\":0,\"imgs\":[{\"id\":11,\"w\":100,\"h\":100}]}", "")));

        // a guest is sent to the login screen first
        assertEquals(ActivityLogin.class.getName(), screen(call("login", "{}", "")));
        assertEquals(ActivityLogin.class.getName(), screen(call("uploadFile", "{\"file_type\":\"img\"}", "cb_up")));

        // a member gets the picker; its result goes back to the page
        SocialTests.login("13800000002", "wang123");
        Intent picker = call("uploadFile", "{\"file_type\":\"img\"}", "cb_up");
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // An empty result intent is fed back as the picker's answer; the page must then get a
        // script naming cb_up and holding ret.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        SocialTests.settle(100);
        String js = shadowOf(activity.getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("cb_up") && js.contains("ret"));

        // With closeCurrent true the current screen must be finishing once the new web screen
        // starts.
        Intent window = call("openWindow", "{\"title\":\"下一页\",\"url\":\"http://localhost/pp/next\",\"closeCurrent\":true}", "");
        assertEquals(WebActivity.class.getName(), screen(window));
        assertTrue(activity.isFinishing());
    }
}
