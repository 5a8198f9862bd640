/*
 * Starts DiagnoseActivity, taps the check button, and polls the result text until it mentions the
 * recommend result or 40 rounds pass. It then asserts that both the recommend-test start line and
 * the result line appeared.
 */
package cn.galbelor.zuiyouLite.ui.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "network diagnosis": the diagnosis of the API host runs, then the recommend request answers from the server. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void diagnoseThenRecommend() throws Exception {
        DiagnoseActivity activity = Robolectric.buildActivity(DiagnoseActivity.class).setup().get();
        activity.findViewById(R.id.btn_check).performClick();
        // The button must be gone right after the click is handled, before any network result
        // arrives.
        assertTrue(activity.findViewById(R.id.btn_check).getVisibility() == View.GONE);
        String text = "";
        // Each round sleeps 100 ms of real time for background threads and advances the main
        // looper 200 ms to run posted updates. The 40 rounds cap the real sleep at about 4 s.
        for (int i = 0; i < 40 && !text.contains("推荐结果"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            text = ((TextView) activity.findViewById(R.id.tv_diagnose_result)).getText().toString();
        }
        // Passing text as the message prints the whole diagnosis output when an assertion fails.
        assertTrue(text, text.contains("开始测试推荐接口"));
        assertTrue(text, text.contains("推荐结果："));
    }
}
