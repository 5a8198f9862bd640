package cn.galbelor.zuiyouLite.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job "settings": auto-play switch, the about page, and log out (a new guest account from the server). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final String PHONE = "13900139000";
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

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private void login() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_way_number_edit)).setText(PHONE);
        login.findViewById(R.id.login_main_button).performClick();
        idle();
        EditText codeEdit = login.findViewById(R.id.input_code_edit);
        for (char c : server.store().codes.get(PHONE).toCharArray()) {
            codeEdit.append(String.valueOf(c));
        }
        idle();
        assertFalse(CacheConfig.getAccountHelper().isGuest());
    }

    @Test
    public void switchesAboutAndLogout() throws Exception {
        login();
        long member = CacheConfig.getAccountHelper().getUserId();
        SettingActivity.start(RuntimeEnvironment.getApplication(), -1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        boolean autoPlay = AutoPlayManager.getInstance().isAutoPlayOnWifi();
        activity.findViewById(R.id.auto_play_switch).performClick();
        assertEquals(!autoPlay, AutoPlayManager.getInstance().isAutoPlayOnWifi());
        assertEquals(!autoPlay, activity.findViewById(R.id.auto_play_switch).isSelected());

        activity.findViewById(R.id.tvAbout).performClick();
        assertEquals(SettingAboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idle();
        assertTrue(CacheConfig.getAccountHelper().isGuest());
        assertNotEquals(member, CacheConfig.getAccountHelper().getUserId());
        assertTrue(server.store().members.get(CacheConfig.getAccountHelper().getUserId()).guest);
        assertTrue(activity.isFinishing());
    }
}
