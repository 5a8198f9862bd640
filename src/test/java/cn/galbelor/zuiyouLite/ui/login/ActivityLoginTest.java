package cn.galbelor.zuiyouLite.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.auth.CaptchaDialog;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;

import cn.melsania.jsbridge.JsBridgeParams;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job "log in by phone and SMS code": the server issues the code, a wrong code shows the warning, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
    /**
     * Number used by the SMS tests; the store keys both the issued codes and the member found
     * after login by it.
     */
    private static final String PHONE = "13800138000";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Held in a static field so the helpers and tests can read its store.
        server = TestServer.get();
    }

    /**
     * Waits a fixed time with no condition: 10 rounds give about 500 ms of real time and 2 s of
     * looper time.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one already true returns at once. At most
        // 100 rounds give about 5 s real and 20 s of looper time. A timeout returns silently,
        // which is why each call is followed by an assertion of the same condition.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void type(EditText edit, String digits) {
        // Appends one character per call, so text watchers on the box run once per digit, as with
        // typing, rather than once for the whole string.
        for (char c : digits.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    private String requestCode(final ActivityLogin activity) throws Exception {
        ((EditText) activity.findViewById(R.id.login_way_number_edit)).setText(PHONE);
        // The main button asks for a code while the phone panel is active; the code panel turning
        // visible shows the server answered.
        activity.findViewById(R.id.login_main_button).performClick();
        waitFor(() -> activity.findViewById(R.id.login_way_input_code).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_way_input_code).getVisibility());
        String code = server.store().codes.get(PHONE);
        // A null here means the server issued no code for PHONE, and the test fails before typing
        // anything.
        assertTrue("code issued", code != null);
        return code;
    }

    @Test
    public void wrongCodeShowsWarning() throws Exception {
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        String code = requestCode(activity);
        // A code that differs from the issued one: if the issued code is "0000" the test types
        // "1111", otherwise "0000".
        type((EditText) activity.findViewById(R.id.input_code_edit), code.equals("0000") ? "1111" : "0000");
        waitFor(() -> activity.findViewById(R.id.login_way_code_warn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_way_code_warn).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginByPhoneAndCode() throws Exception {
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        String code = requestCode(activity);
        EditText edit = activity.findViewById(R.id.input_code_edit);
        // two digits typed and deleted again leave all four boxes empty for the real code
        type(edit, "12");
        for (int i = 0; i < 2; i++) {
            // Each delete is a down and up pair; two pairs remove the two digits typed above.
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        type(edit, code);
        // The last digit of the correct code is what starts the login; finishing marks success.
        waitFor(() -> activity.isFinishing());

        Store.Member member = server.store().memberByPhone(PHONE);
        assertFalse(CacheConfig.getAccountHelper().isGuest());
        assertEquals(member.id, CacheConfig.getAccountHelper().getUserId());
        // Both the id and the token must match the store's record for this phone.
        assertEquals(member.token, CacheConfig.getAccountHelper().getToken());
        assertTrue(activity.isFinishing());
    }

    /** Job "QQ / WeChat sign-in": the QQ stand-in reports cancel, the WeChat SDK finds no WeChat; the screen says so and stays. */
    @Test
    public void qqAndWechatSignInCancelled() throws Exception {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        activity.findViewById(R.id.login_way_qq).performClick();
        // idle() instead of waitFor, since no view state tells when the sign-in callback has run.
        idle();
        assertEquals("登录已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.login_way_wechat).performClick();
        idle();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** Job "forgot-password tips and the agreement / privacy links": the tips dialog, and each link opens its page in the web screen. */
    @Test
    public void forgotPasswordTipsAndAgreementLinks() throws Exception {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        activity.findViewById(R.id.login_change_way).performClick();
        // Runs the queued looper work from the switch before the forget link is checked and
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.login_way_password_forget).isShown());
        activity.findViewById(R.id.login_way_password_forget).performClick();
        idle();
        // The tips dialog is taken as the most recent dialog Robolectric saw.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertTrue(SocialTests.texts(tips.getWindow().getDecorView()).contains("忘记密码"));

        TextView protocol = activity.findViewById(R.id.login_protocol_text);
        Spanned text = (Spanned) protocol.getText();
        // Spans come back in text order, so index i pairs with words[i] and pages[i].
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"/pp/help/user", "/pp/help/private"};
        String[] words = {"用户协议", "隐私协议"};
        for (int i = 0; i < links.length; i++) {
            // The text each span covers must be its word, which ties each link to the right page.
            assertEquals(words[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(protocol);
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            String url = ((JsBridgeParams) web.getSerializableExtra("key_web_params")).url;
            // Only the scheme and the path end are checked, so any host passes; the url is the
            // failure message.
            assertTrue(url, url.startsWith("https://") && url.endsWith(pages[i]));
        }
    }

    /** Job "log in by phone and password": a wrong password shows the server's error, the right one logs in. */
    @Test
    public void loginByPhoneAndPassword() throws Exception {
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        activity.findViewById(R.id.login_change_way).performClick();
        // butterknife lets the next click through once the main looper has run
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_way_password).getVisibility());
        ((EditText) activity.findViewById(R.id.login_way_password_edit)).setText("13800000002");
        ((EditText) activity.findViewById(R.id.login_way_password_word)).setText("wrong123");
        activity.findViewById(R.id.login_main_button).performClick();
        // The toast text is the error the server returned for the wrong password.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.login_way_password_word)).setText("wang123");
        // As after the mode switch, the looper runs again before the second click is accepted.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.login_main_button).performClick();
        waitFor(() -> activity.isFinishing());
        // The right password must sign in the account with id 1002.
        assertEquals(1002, CacheConfig.getAccountHelper().getUserId());
        assertFalse(CacheConfig.getAccountHelper().isGuest());
    }

    /** Job "captcha on error -75": the login answer -75 opens the server's captcha page; once solved, its closeWindow closes it and the retry logs in. */
    @Test
    public void captchaOnErrorMinus75() throws Exception {
        server.store().captchaPhones.add("13800000003");
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        activity.findViewById(R.id.login_change_way).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.login_way_password_edit)).setText("13800000003");
        ((EditText) activity.findViewById(R.id.login_way_password_word)).setText("cat123");
        activity.findViewById(R.id.login_main_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CaptchaDialog);
        assertTrue(dialog.isShowing());
        // Assumes the captcha layout: the content frame's first child holds the WebView as its own
        // first child.
        ViewGroup page = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) page.getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/captcha"));

        // what the page's script does on a tap (Robolectric runs no JavaScript): verify, then closeWindow
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "/captcha/verify").openConnection();
        // setDoOutput makes HttpURLConnection send a POST. The JSON body names the phone whose
        // captcha counts as solved, and 200 confirms the server took it.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"phone\":\"13800000003\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        Object bridge = shadowOf(web).getJavascriptInterface("ZYJsBridgeNative");
        // callHandler is looked up by reflection on the object the WebView registered as
        // ZYJsBridgeNative. setAccessible lets the call through even when its class is not public.
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "closeWindow", "", "");
        // The closeWindow handler's work runs on the main looper, so the dialog is only gone after
        // idle().
        idle();
        assertFalse(dialog.isShowing());

        // The retry uses the same phone and password still in the fields; this time the login must
        // finish.
        activity.findViewById(R.id.login_main_button).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(server.store().memberByPhone("13800000003").id, CacheConfig.getAccountHelper().getUserId());
    }
}
