/*
 * Logs, once per change, whether the user granted each of three permissions, and persists the last
 * answer in common prefs. Each state starts from prefs as -1 (never seen), 0 (denied) or 1
 * (granted). After a grant, later updates for that permission are ignored. A denial is logged
 * again on every call until a grant arrives. Keys other than the three handled ones are ignored.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.report.actionlog.ActionLogEntry;
import cn.galbelor.zuiyouLite.report.actionlog.ActionLogReporter;

import com.alibaba.fastjson.JSONObject;

public class PermissionReporter {

    private int locationState = CacheConfig.getCommonPrefs().getInt("key_permission_check_location", -1);
    private int mediaState = CacheConfig.getCommonPrefs().getInt("key_permission_check_media", -1);
    private int imeiImsiState = CacheConfig.getCommonPrefs().getInt("key_permission_check_state", -1);

    public static PermissionReporter getInstance() {
        return PermissionReporter.PermissionReporterHolder.instance;
    }

    private PermissionReporter() {

    }


    public void updatePermission(String key, boolean allow) {
        switch (key) {
            case "permit_imei_imsi":
                // Once granted, the permission is neither logged nor saved again, even if a later
                // call reports a denial.
                if (imeiImsiState == 1) {
                    return;
                }
                // The event is logged before the new state is stored in memory and in prefs.
                reportPermission(key, allow);
                imeiImsiState = allow ? 1 : 0;
                CacheConfig.getCommonPrefs().edit().putInt("key_permission_check_state", imeiImsiState).apply();
                break;
            case "permit_media":
                if (mediaState == 1) {
                    return;
                }
                reportPermission(key, allow);
                mediaState = allow ? 1 : 0;
                CacheConfig.getCommonPrefs().edit().putInt("key_permission_check_media", mediaState).apply();
                break;
            case "permit_location":
                if (locationState == 1) {
                    return;
                }
                reportPermission(key, allow);
                locationState = allow ? 1 : 0;
                CacheConfig.getCommonPrefs().edit().putInt("key_permission_check_location", locationState).apply();
                break;
            default:
                break;
        }
    }

    /**
     * The payload holds one entry, the permission key mapped to 1 for allow or 0 for deny.
     */
    private void reportPermission(String key, boolean allow) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, allow ? 1 : 0);
        ActionLogEntry logEntry = new ActionLogEntry();
        logEntry.action = "user";
        logEntry.objectType = "authorize";
        logEntry.data = jsonObject;

        ActionLogReporter.getInstance().record(logEntry);
    }


    private static class PermissionReporterHolder {
        private final static PermissionReporter instance = new PermissionReporter();
    }
}
