/*
 * Drives the app from sign-in to the game centre: a member logs in, the fifth tab of the main
 * screen is opened, and its game centre row is tapped. The test checks the started activity and
 * its url extra, then builds that activity from the same intent so the centre's host callbacks
 * run. It asks GameUiManager whether someone is signed in, for the member's name and for a sign-in
 * code, and checks that the server's oauthCodes map ties that code to the member's id.
 */
package cn.galbelor.zuiyouLite.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabWidget;

import com.netease.gamecenter.ui.GameCenterActivity;
import com.netease.gamecenter.ui.GameUiManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

/**
 * Job: the game centre entry of the Me tab opens the centre's page, which knows the member (and gets a sign-in code)
 * through the host callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterInitializerTest {

    /**
     * Set once by TestServer.get() before any test; the last assertion reads its store.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void meTabOpensGameCentreForTheMember() throws Exception {
        SocialTests.login("13800000001", "orange123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialTests.settle(800);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        SocialTests.settle(1000);

        main.findViewById(R.id.my_tab_gamecenter_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://open.game.163.com/dp-sdk/webview", intent.getStringExtra("url"));
        Robolectric.buildActivity(GameCenterActivity.class, intent).setup();

        // the centre asks the host who is signed in
        assertTrue(GameUiManager.getInstance().isLogin());
        assertEquals("小橘子", GameUiManager.getInstance().getUserName());

        // and for a sign-in code, which the server made for the member
        final String[] code = new String[1];
        // A one-slot array lets the anonymous callback hand back its value, since it can only
        // capture effectively final locals; a failure is stored as text so it shows in the final
        // comparison instead of as a null.
        GameUiManager.getInstance().requestCode("g37", "1", new GameUiManager.LoginCallback() {
            public void onSuccess(String c) { code[0] = c; }
            public void onFailure(String error) { code[0] = "failed: " + error; }
        });
        // Polls at most 50 times, 100 ms each, about five seconds in all, and stops once either
        // callback fills the slot; if neither does, the lookup gets a null key and the assertion
        // fails.
        for (int i = 0; i < 50 && code[0] == null; i++) {
            SocialTests.settle(100);
        }
        assertEquals(Long.valueOf(server.store().memberByPhone("13800000001").id), server.store().oauthCodes.get(code[0]));
    }
}
