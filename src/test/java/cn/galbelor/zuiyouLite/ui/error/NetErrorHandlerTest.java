/*
 * Calls NetErrorHandler.handleError twice on a plain activity. With code -75 and a data object
 * holding a url and a height, a CaptchaDialog must show and no toast. With code -1 and no data,
 * the error's message must show as a toast.
 */
package cn.galbelor.zuiyouLite.ui.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.ui.auth.CaptchaDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job "captcha dialog on error -75": the server's challenge opens the captcha page; other errors are a toast. */
@RunWith(RobolectricTestRunner.class)
public class NetErrorHandlerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void errorMinus75OpensTheCaptchaOthersShowTheirMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject data = new JSONObject().put("url", "http://127.0.0.1/captcha").put("height", 300);
        NetErrorHandler.handleError(activity, new ClientErrorException(-75, "请完成验证", data), true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CaptchaDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A null toast text means no toast has been shown in this test so far.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        NetErrorHandler.handleError(activity, new ClientErrorException(-1, "手机号或密码错误", null), true);
        // Idling runs whatever handleError posted to the main looper before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
