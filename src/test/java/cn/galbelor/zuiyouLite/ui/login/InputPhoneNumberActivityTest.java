package cn.galbelor.zuiyouLite.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.setting.SettingActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs "bind a phone when an action asks for it" and "set password" (settings): both with the SMS code the server issues. */
@RunWith(RobolectricTestRunner.class)
public class InputPhoneNumberActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /** Types the phone, asks for the code, types the code the server issued and submits. */
    private static void verify(InputPhoneNumberActivity activity, String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.input_phone_number)).setText(phone);
        activity.findViewById(R.id.input_phone_get_code).performClick();
        // Polls up to 100 settles of 100 ms for the sent-code toast. A timeout falls through, and
        // the code read next may then be missing.
        for (int i = 0; i < 100 && !"验证码已发送".equals(ShadowToast.getTextOfLatestToast()); i++) {
            SocialTests.settle(100);
        }
        ((EditText) activity.findViewById(R.id.input_phone_code)).setText(server.store().codes.get(phone));
        activity.findViewById(R.id.input_phone_submit).performClick();
        // Submitting succeeds only when the screen finishes; up to 100 settles of 100 ms are
        // allowed.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            SocialTests.settle(100);
        }
    }

    @Test
    public void bindPhoneThenSetPassword() throws Exception {
        SocialTests.login("13800000002", "wang123");

        // A bare Activity launches the bind screen so its shadow can capture the intent open()
        // starts.
        Activity asking = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyIdentificationActivity.open(asking);
        Intent bind = shadowOf(asking).getNextStartedActivity();
        // The screen is built from the captured intent so its extras apply.
        verify(Robolectric.buildActivity(VerifyIdentificationActivity.class, bind).setup().get(), "13700000002");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The store keys members by Long, hence 1002L.
        assertEquals("13700000002", server.store().members.get(1002L).phone);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_account).performClick();
        Intent setPassword = shadowOf(settings).getNextStartedActivity();
        InputPhoneNumberActivity activity = Robolectric.buildActivity(InputPhoneNumberActivity.class, setPassword).setup().get();
        ((EditText) activity.findViewById(R.id.input_phone_password)).setText("newpass1");
        verify(activity, "13700000002");
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // equalsIgnoreCase, so the check holds whatever letter case each side's hash string uses.
        assertTrue(StringHashUtils.encodePassword("newpass1").equalsIgnoreCase(server.store().members.get(1002L).passwordMd5));
    }
}
