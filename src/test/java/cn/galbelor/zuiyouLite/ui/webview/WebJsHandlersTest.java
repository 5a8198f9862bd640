package cn.galbelor.zuiyouLite.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewActivity;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;

import cn.melsania.jsbridge.JsBridgeParams;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "web page handlers": a page opens a profile, topic, post, images or a new window; login and file upload ask a guest to log in first. */
@RunWith(RobolectricTestRunner.class)
public class WebJsHandlersTest {
    private WebActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    /** Calls a handler as the page does, and returns the screen it started. */
    private Intent call(String handler, String data, String callbackId) throws Exception {
        Object bridge = shadowOf(activity.getWebView()).getJavascriptInterface("ZYJsBridgeNative");
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, handler, data, callbackId);
        SocialTests.settle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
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
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        SocialTests.settle(100);
        String js = shadowOf(activity.getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("cb_up") && js.contains("ret"));

        Intent window = call("openWindow", "{\"title\":\"下一页\",\"url\":\"http://localhost/pp/next\",\"closeCurrent\":true}", "");
        assertEquals(WebActivity.class.getName(), screen(window));
        assertTrue(activity.isFinishing());
    }
}
