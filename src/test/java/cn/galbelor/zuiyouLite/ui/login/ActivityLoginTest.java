package cn.galbelor.zuiyouLite.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job "log in by phone and SMS code": the server issues the code, a wrong code shows the warning, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
    private static final String PHONE = "13800138000";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        ApiUrls.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void type(EditText edit, String digits) {
        for (char c : digits.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    private String requestCode(ActivityLogin activity) throws Exception {
        ((EditText) activity.findViewById(R.id.login_way_number_edit)).setText(PHONE);
        activity.findViewById(R.id.login_main_button).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_way_input_code).getVisibility());
        String code = server.store().codes.get(PHONE);
        assertTrue("code issued", code != null);
        return code;
    }

    @Test
    public void wrongCodeShowsWarning() throws Exception {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        String code = requestCode(activity);
        type((EditText) activity.findViewById(R.id.input_code_edit), code.equals("0000") ? "1111" : "0000");
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_way_code_warn).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginByPhoneAndCode() throws Exception {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type((EditText) activity.findViewById(R.id.input_code_edit), requestCode(activity));
        idle();

        Store.Member member = server.store().memberByPhone(PHONE);
        assertFalse(CacheConfig.getAccountHelper().isGuest());
        assertEquals(member.id, CacheConfig.getAccountHelper().getUserId());
        assertEquals(member.token, CacheConfig.getAccountHelper().getToken());
        assertTrue(activity.isFinishing());
    }

    /** Job "QQ / WeChat sign-in": the sign-in stand-in reports cancel and the screen says so. */
    @Test
    public void qqSignInCancelled() throws Exception {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        activity.findViewById(R.id.login_way_qq).performClick();
        idle();
        assertEquals("登录已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
