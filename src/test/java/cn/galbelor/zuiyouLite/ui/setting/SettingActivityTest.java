/*
 * Exercises SettingActivity and the screens it opens against the server, whose store the tests
 * read and change. login drives ActivityLogin with a phone number, reads the sent code from the
 * store and types it in; idle and open are the shared wait and entry point. The first test logs in
 * as a member, because logout must end in a fresh guest account. The other tests check the
 * auto-refresh pref, the rules pages, push switches kept by the server, and that the update check
 * offers a version only once the server's config lists a newer one.
 */
package cn.galbelor.zuiyouLite.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheCleaner;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.VersionUpdater;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;

import cn.melsania.jsbridge.JsBridgeParams;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job "settings": cache size and clear, auto-play and auto-refresh switches, the about page, rules pages, push settings,
 * log out (a new guest account from the server) and check for update.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The store keeps the code sent to this number under this key, which login reads back.
     */
    private static final String PHONE = "13900139000";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * One idle call runs ten passes, each a 50 ms real sleep for background threads plus 200 ms of
     * main-looper time to run what they posted. That is about 0.5 s of real time in total.
     */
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
        // Waits up to 40 idle calls for the code input panel to become visible.
        for (int i = 0; i < 40 && login.findViewById(R.id.login_way_input_code).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        EditText codeEdit = login.findViewById(R.id.input_code_edit);
        // Appends the code one character at a time, as typing would. No click follows, so the loop
        // below only waits up to 40 idle calls for the login screen to finish.
        for (char c : server.store().codes.get(PHONE).toCharArray()) {
            codeEdit.append(String.valueOf(c));
        }
        for (int i = 0; i < 40 && !login.isFinishing(); i++) {
            idle();
        }
        // Confirms the account is now a member before any test step relies on it.
        assertFalse(CacheConfig.getAccountHelper().isGuest());
    }

    @Test
    public void switchesCacheAboutAndLogout() throws Exception {
        login();
        // Kept so the test can show that logout switches to a different account.
        long member = CacheConfig.getAccountHelper().getUserId();
        // the cleaner keeps the dirs of the first app of this JVM (Robolectric gives each test new ones)
        File cached = new File(CacheCleaner.getCacheDirs().get(CacheCleaner.getCacheDirs().size() - 1), "cached.tmp");
        // A 4096-byte file in that dir gives the cache size something to count and the clear
        // something to delete.
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        // start fires from the application context. The intent is taken from the application's
        // shadow, so the built screen carries whatever extras start set.
        SettingActivity.start(RuntimeEnvironment.getApplication(), -1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        // cache size, then clear
        TextView size = activity.findViewById(R.id.tvCache);
        // The size label is filled asynchronously; this waits until it is non-empty or 40 idle
        // calls pass.
        for (int i = 0; i < 40 && size.getText().length() == 0; i++) {
            idle();
        }
        assertTrue(size.getText().toString(), size.getText().length() > 0);
        activity.findViewById(R.id.tvClearCache).performClick();
        // Success is reported by the toast, so the loop polls the latest toast text. After it, the
        // file must be gone and the label emptied.
        for (int i = 0; i < 40 && !"缓存清除成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals("", size.getText().toString());

        // The current value is read first so the test holds for either default. One click must
        // flip both the manager's value and the switch's selected state.
        boolean autoPlay = AutoPlayManager.getInstance().isAutoPlayOnWifi();
        activity.findViewById(R.id.auto_play_switch).performClick();
        assertEquals(!autoPlay, AutoPlayManager.getInstance().isAutoPlayOnWifi());
        assertEquals(!autoPlay, activity.findViewById(R.id.auto_play_switch).isSelected());

        activity.findViewById(R.id.tvAbout).performClick();
        assertEquals(SettingAboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logout asks for confirmation; clicking the latest dialog's confirm button carries it
        // out.
        activity.findViewById(R.id.tvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idle();
        assertTrue(CacheConfig.getAccountHelper().isGuest());
        // After logout the account is a guest with a new id, and the store holds that id as a
        // guest member. The settings screen must also be finishing.
        assertNotEquals(member, CacheConfig.getAccountHelper().getUserId());
        assertTrue(server.store().members.get(CacheConfig.getAccountHelper().getUserId()).guest);
        assertTrue(activity.isFinishing());
    }

    /**
     * Shared entry for the later tests: starts the settings screen the way the app does and builds
     * it from the intent that was fired.
     */
    private static SettingActivity open() {
        SettingActivity.start(RuntimeEnvironment.getApplication(), -1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** Jobs "auto-refresh" and "rules pages": the switch flips the setting the recommend feed reads; each rules row opens its page. */
    @Test
    public void autoRefreshAndRulesPages() throws Exception {
        SettingActivity activity = open();
        View refresh = activity.findViewById(R.id.auto_refresh_switch);
        // The switch starts selected, matching the pref default of true read below. The click must
        // write false under key_auto_refresh_recommend.
        assertTrue(refresh.isSelected());
        refresh.performClick();
        assertFalse(refresh.isSelected());
        assertFalse(CacheConfig.getCommonPrefs().getBoolean("key_auto_refresh_recommend", true));
        // A second, freshly built settings screen must show the switch off, so the setting
        // survives into a new screen.
        assertFalse(open().findViewById(R.id.auto_refresh_switch).isSelected());

        int[] rows = {R.id.tvAgreement, R.id.tvApplyKol, R.id.tvUserRules, R.id.tvRightOfPrivacyRules};
        String[] pages = {"/pp/help/appointment", "/pp/kol/entry", "/pp/help/user", "/pp/help/private"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            idle();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            JsBridgeParams params = (JsBridgeParams) web.getSerializableExtra("key_web_params");
            assertTrue(params.url, params.url.startsWith("https://") && params.url.endsWith(pages[i]));
            if (i == 0) {
                assertEquals("皮皮社区公约", params.title);
            }
        }
    }

    /** Job "push settings": the row opens the push switches; one turned off is stored by the server; a new screen shows the server's switches. */
    @Test
    public void pushSettingsKeptByServer() throws Exception {
        SocialTests.settle(500);
        SettingActivity activity = open();
        activity.findViewById(R.id.push_setting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingPushActivity.class.getName(), intent.getComponent().getClassName());
        SettingPushActivity push = Robolectric.buildActivity(SettingPushActivity.class, intent).setup().get();
        idle();
        // The review switch starts on. After the click, the loop waits up to 40 idle calls for it
        // to turn off, and the store must then hold 0 under "review" for this user.
        View review = push.findViewById(R.id.push_setting_review);
        assertTrue(review.isSelected());
        review.performClick();
        for (int i = 0; i < 40 && review.isSelected(); i++) {
            idle();
        }
        assertFalse(review.isSelected());
        long me = CacheConfig.getAccountHelper().getUserId();
        assertEquals(Integer.valueOf(0), server.store().pushSettings.get(me).get("review"));

        // a new screen shows what the server keeps
        server.store().pushSettings.get(me).put("good", 0);
        push = Robolectric.buildActivity(SettingPushActivity.class, intent).setup().get();
        idle();
        assertFalse(push.findViewById(R.id.push_setting_review).isSelected());
        assertFalse(push.findViewById(R.id.push_setting_good).isSelected());
        assertTrue(push.findViewById(R.id.push_setting_msg).isSelected());
    }

    @Test
    public void checkForUpdateOffersOnlyANewerVersion() throws Exception {
        // the version check of the start finds nothing newer: no badge, no prompt
        VersionUpdater.getInstance().checkVersion();
        SocialTests.settle(1000);
        SettingActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.ivNew).getVisibility());
        // Remembering the latest dialog lets a click that opens nothing be told apart from one
        // that opens a dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.relaCheckUpdate).performClick();
        idle();
        // Reference comparison: the same dialog object means the click showed no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // Builds one entry with version 1.7.0, above the installed 1.6.8, puts it in the store's
        // config as "versions", then runs the check again.
        JSONObject version = new JSONObject();
        version.put("package", "com.tiantiankan.video");
        version.put("version", "1.7.0");
        version.put("version_type", "update");
        version.put("notification_type", "redone");
        version.put("url", server.baseUrl() + "apk/1.7.0.apk");
        version.put("desc", "修复了一些问题");
        JSONArray versions = new JSONArray();
        versions.add(version);
        server.store().config.put("versions", versions);
        VersionUpdater.getInstance().checkVersion();
        // Polls hasUpdate up to 100 times with 50 ms sleeps, about 5 s in total, before opening a
        // new screen.
        for (int i = 0; i < 100 && !VersionUpdater.getInstance().hasUpdate(); i++) {
            Thread.sleep(50);
        }
        // A fresh settings screen must now show the badge, and the click must open a dialog whose
        // text contains the new-version message.
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivNew).getVisibility());
        activity.findViewById(R.id.relaCheckUpdate).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(SocialTests.shows(SocialTests.texts(dialog.getWindow().getDecorView()), "发现新版本"));
    }
}
