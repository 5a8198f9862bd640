/*
 * One Robolectric test opens ActivitySelectRegion and types a country name into its search box. It
 * lays out the result list by hand so the rows exist as child views, then checks the single row's
 * text. Clicking that row must finish with RESULT_OK and the dialling code in the kRegionCode
 * extra. idle() alternates short sleeps with looper time so work from other threads can land.
 */
package cn.galbelor.zuiyouLite.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "select a region code": search by name, pick it, the code comes back. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectRegionTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    private static void idle() throws InterruptedException {
        // Six rounds give about 300 ms real and 1.2 s of looper time.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void searchAndPick() throws Exception {
        ActivitySelectRegion activity = Robolectric.buildActivity(ActivitySelectRegion.class).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.region_search_edit)).setText("日本");
        idle();
        RecyclerView results = activity.findViewById(R.id.region_search_list);
        results.measure(0, 0);
        // Measuring with zero specs and laying out at 1000×2000 binds the adapter's rows as
        // children; getChildAt(0) then returns the first one.
        results.layout(0, 0, 1000, 2000);
        assertEquals(1, results.getAdapter().getItemCount());
        TextView row = (TextView) results.getChildAt(0).findViewById(R.id.region_search_name);
        assertEquals("日本 +81", row.getText().toString());
        results.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra holds the part of the row text after the name: "日本 +81" gives " +81", leading
        // space included.
        assertEquals(" +81", shadowOf(activity).getResultIntent().getStringExtra("kRegionCode"));
    }
}
