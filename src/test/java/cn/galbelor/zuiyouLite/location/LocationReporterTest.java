package cn.galbelor.zuiyouLite.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job "location report for recommendations": with the permission, the last known fix goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class LocationReporterTest {

    @Test
    public void reportsLastKnownLocation() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            ApiUrls.setBaseUrl(server.baseUrl());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(39.9);
            fix.setLongitude(116.4);
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

            LocationReporter.incrementLocationCounter();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LocationReporter.requestLocationIfNeeded(activity);

            String body = null;
            for (int i = 0; i < 50 && body == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                synchronized (server.store()) {
                    for (Store.Record record : server.store().records) {
                        if (record.path.equals("/stat/report_user_info")) body = String.valueOf(record.body);
                    }
                }
            }
            assertTrue(String.valueOf(body), body != null && body.contains("116.4") && body.contains("39.9"));
        } finally {
            server.stop();
        }
    }
}
