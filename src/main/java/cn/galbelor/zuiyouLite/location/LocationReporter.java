/*
 * Asks for fine location once and sends the device's last known position to the server a single
 * time per process. A counter in default shared preferences gates the request.
 * incrementLocationCounter arms it, and requestLocationIfNeeded acts only when it is armed. The
 * permission outcome then either resets it or disables it for good. fetchLastKnownLocation tries
 * providers in turn and hands the first fix to reportLocation. reportLocation stores the
 * coordinates in static fields and posts them once.
 */
package cn.galbelor.zuiyouLite.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import cn.galbelor.aop.permission.PermissionCallback;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionManager;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.api.log.LogService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.report.reporter.PermissionReporter;

import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;

import rx.Observer;

public class LocationReporter {
    /**
     * Set from the last reported fix. They are overwritten even when the report is then skipped
     * because a coordinate is zero.
     */
    public static double longitude;
    public static double latitude;
    private static LocationManager locationManager;
    /**
     * Becomes true only after the server call emits a value. A failed call leaves it false, so a
     * later fetch can try again.
     */
    public static boolean locationReported = false;

    public static void incrementLocationCounter() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        int num = shared.getInt("location_counter2", 0);
        // The counter only moves from 0 to 1. A value of 2, written on denial, is never raised, so
        // a denied user is not asked again.
        if (num < 1) {
            shared.edit().putInt("location_counter2", ++num).apply();
        }
    }

    public static void requestLocationIfNeeded(final Activity activity) {
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        int num = shared.getInt("location_counter2", 0);
        // Acts only in the armed state 1: state 0 has not been armed yet, and state 2 means
        // permission was denied.
        if (num == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Marshmallow and later, fine location is a runtime permission. Denial offers a
                // route to the system settings.
                PermissionItem item = new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION)
                        .settingText("去设置")
                        .deniedMessage("开启定位推荐更精准")
                        .runIgnorePermission(false)
                        .needGotoSetting(true);
                PermissionManager.with(activity)
                        .request(item, new PermissionCallback() {

                            @Override
                            public void permissionGranted() {
                                fetchLastKnownLocation();
                                // Resetting to 0 means a later incrementLocationCounter must arm
                                // it again before another request.
                                shared.edit().putInt("location_counter2", 0).apply();
                                PermissionReporter.getInstance().updatePermission("permit_location", true);
                            }

                            @Override
                            public void permissionDenied() {
                                // State 2 blocks both incrementLocationCounter and this method
                                // from ever asking again.
                                shared.edit().putInt("location_counter2", 2).apply();
                                PermissionReporter.getInstance().updatePermission("permit_location", false);
                            }
                        });

            } else {
                // Before Marshmallow the manifest grant is enough, so the fix is read directly and
                // the counter is reset.
                fetchLastKnownLocation();
                shared.edit().putInt("location_counter2", 0).apply();
            }
        }
    }

    /**
     * Picks the first non-null cached fix in this order: passive, network, GPS. No fresh location
     * update is requested. When all three providers give nothing, nothing is reported.
     */
    private static void fetchLastKnownLocation() {
        try {
            if (ActivityCompat.checkSelfPermission(BaseApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // The LocationManager is cached in a static field after the first successful
                // lookup.
                if (locationManager == null) {
                    locationManager = (LocationManager) BaseApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                }
                if (locationManager == null) {
                    Logger.info("LocationProvider", "No LocationManager Support");
                    return;
                }
                Location location = null;
                // A disabled provider is skipped, leaving location null so the next provider is
                // tried.
                if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
                if (location == null) {
                    Logger.info("LocationProvider", "passive location is null, start fetch network location");
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (location == null) {
                        Logger.info("LocationProvider", "network location is null, start fetch gps location");
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                        if (location == null) {
                            Logger.info("LocationProvider", "gps location is null, ignore location report");
                        } else {
                            reportLocation(location);
                        }
                    } else {
                        reportLocation(location);
                    }
                } else {
                    reportLocation(location);
                }
            } else {
                Logger.info("LocationProvider", "No Location Permission Support");
            }
        } catch (Exception e) {
            // Any exception, including a SecurityException from the provider calls, is only
            // logged.
            Logger.info("LocationProvider", "Unknown Exception:" + e);
        }
    }

    private static void reportLocation(Location lastKnownLocation) {
        if (lastKnownLocation == null) {
            Logger.info("LocationProvider", "No Location info");
            return;
        }

        // Stops after one successful report, even if a later fix differs.
        if (locationReported) return;
        longitude = lastKnownLocation.getLongitude();
        latitude = lastKnownLocation.getLatitude();

        // A coordinate of exactly 0 is treated as no fix. For example, latitude 0.0 with longitude
        // 116.4 is not sent.
        if (longitude == 0 || latitude == 0) return;

        JSONObject jsonObject = new JSONObject();
        JSONObject location = new JSONObject();
        location.put("latitude", latitude);
        location.put("longitude", longitude);
        jsonObject.put("location", location);
        // The body is {"location":{"latitude":…,"longitude":…}}. Responses are observed on an IO
        // thread.
        RetrofitClient.createServiceProxy(LogService.class).reportUserInfo(jsonObject)
                .observeOn(rx.schedulers.Schedulers.io()).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            // Errors are ignored and locationReported stays false.
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Void aVoid) {
                locationReported = true;
            }
        });
    }
}
