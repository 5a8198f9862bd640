/*
 * Builds SettingAboutActivity and checks its version label. It also checks that the community
 * management rules row opens WebActivity with the expected URL, which travels as a serializable
 * JsBridgeParams under "key_web_params".
 */
package cn.galbelor.zuiyouLite.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;

import cn.melsania.jsbridge.JsBridgeParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "the about page": the version, and the rule pages opened in the web screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void showsVersionAndOpensRules() {
        SettingAboutActivity activity = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        // Uses contains rather than equals, so text around the version number still passes.
        assertTrue(((TextView) activity.findViewById(R.id.tvVersion)).getText().toString().contains("1.6.8"));

        activity.findViewById(R.id.tvCommunityManageRules).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        JsBridgeParams params = (JsBridgeParams) web.getSerializableExtra("key_web_params");
        // The expected value is built with ApiUrls.resolve from the same pattern, so the test
        // holds whatever host resolve produces.
        assertEquals(ApiUrls.resolve("https://$$/pp/help/rule"), params.url);
    }
}
