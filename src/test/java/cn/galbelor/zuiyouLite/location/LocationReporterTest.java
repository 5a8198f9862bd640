/*
 * Checks that, with fine-location permission granted and a network provider holding a last known
 * fix, asking the location reporter from an activity sends that fix to the server's user-info
 * report. The permission and the location manager are set through Robolectric shadows. The
 * reporter's counter is bumped before the request. The test then polls the shared server's record
 * store while advancing the main looper, since the report arrives asynchronously.
 */
package cn.galbelor.zuiyouLite.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "location report for recommendations": with the permission, the last known fix goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class LocationReporterTest {
    /**
     * Shared server for the class, obtained once before any test runs; its store collects the
     * requests the app sends.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void reportsLastKnownLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        // Called before requestLocationIfNeeded, which is the order this test exercises.
        LocationReporter.incrementLocationCounter();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationReporter.requestLocationIfNeeded(activity);

        String body = null;
        // Polls up to 100 rounds, each a 100 ms real sleep plus 100 ms of looper time, so about 10
        // seconds in all, and stops at the first matching body.
        for (int i = 0; i < 100 && body == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Holds the store's lock while walking its records, so the list is not read while
            // another thread adds to it.
            synchronized (server.store()) {
                for (Store.Record record : server.store().records) {
                    // the app's start-up reports come without a location
                    if (record.path.equals("/stat/report_user_info") && String.valueOf(record.body).contains("116.4")) {
                        body = String.valueOf(record.body);
                    }
                }
            }
        }
        // Passing the body as the message shows what was received, or "null" when no record
        // matched.
        assertTrue(String.valueOf(body), body != null && body.contains("116.4") && body.contains("39.9"));
    }
}
