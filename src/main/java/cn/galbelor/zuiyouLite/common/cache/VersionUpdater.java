/*
 * Asks a remote config service whether a newer build exists, stores the matching response entry in
 * the common preferences, and later decides from that entry whether to show an update dialog, set
 * a badge, or do nothing. checkVersion sends the fixed package and base version, then saves or
 * removes the entry and posts a ScrollTopEvent. loadVersionData reads the entry back and discards
 * it when it was saved under another base version or lacks required fields. hasUpdate and
 * showUpdateDialog both build on loadVersionData. Preference keys carry the beta flag, so beta and
 * regular data never mix.
 */
package cn.galbelor.zuiyouLite.common.cache;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.api.config.ConfigService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.download.DownloadHelper;
import cn.galbelor.zuiyouLite.event.ScrollTopEvent;
import cn.galbelor.zuiyouLite.push.event.MeFragmentCountEvent;
import cn.galbelor.zuiyouLite.widget.UpdateDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.beta.Beta;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;

public class VersionUpdater {

    /**
     * Plain holder filled by loadVersionData from the stored JSON fields of the same meaning.
     */
    public static class VersionData {
        public String packageName;
        public String desc;
        public String url;
        public String version;
        public String versionType;
        public String dt;
        public String notificationType;
        public String ct;
        public String ut;
        public String valid;
    }

    /**
     * These are matched against notification_type in showUpdateDialog. "alert" shows the dialog on
     * every call, "alertone" shows it once per version with a 24-hour gap, and "redone" sets a
     * badge instead.
     */
    private static String alertType = "alert"; // 弹框
    private static String alertOneType = "alertone"; // 弹框, 只弹 1 次
    private static String redOneType = "redone"; //小红点

    private static String basePackageName = "com.tiantiankan.video"; // 包名

        /**
         * Sent to the server as the current version, and stamped into saved data as k_base_version
         * so entries saved by a different build are discarded.
         */
        private static String baseVersion = "1.6.8"; // 基础版本

    private static VersionUpdater instance;

    private VersionUpdater() {
    }

    public boolean isBetaChannel() {
        // Because this is constant false, every key ends in "_false" and every request asks for
        // version_type "update".
        return false;
    }

    public static synchronized VersionUpdater getInstance() {
        if (instance == null) {
            instance = new VersionUpdater();
        }

        return instance;
    }

    /**
     * 版本更新
     */
    public void checkVersion() {
        // The request body is {"list":[{"package":..., "version":..., "version_type":"update",
        // "dt":"0"}]}.
        JSONObject data = new JSONObject();
        JSONArray list = new JSONArray();
        JSONObject dict = new JSONObject();
        dict.put("package", basePackageName);
        dict.put("version", baseVersion);
        dict.put("version_type", isBetaChannel() ? "beta" : "update");
        dict.put("dt", String.valueOf(0));
        list.add(dict);
        data.put("list", list);

        ConfigService configService = RetrofitClient.createServiceProxy(ConfigService.class);
        configService.versionUpdate(data)
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        JSONArray versions = jsonObject.getJSONArray("list");
                        boolean hasUpdate = false;
                        if (versions.size() != 0) {
                            // Entries are read in order until the first one whose package or type
                            // does not match. Every later matching entry that is newer overwrites
                            // the saved data, so the last one wins.
                            for (int i = 0; i < versions.size(); ++i) {
                                JSONObject version = versions.getJSONObject(i);
                                String packageName = version.getString("package");
                                String versionType = version.getString("version_type");
                                // 遇到不匹配的包名或版本类型即停止
                                if (!basePackageName.equals(packageName) || !versionType.equals(isBetaChannel() ? "beta" : "update")) {
                                    break;
                                }
                                String versionString = version.getString("version");
                                if (isUpdateAvailable(packageName, versionString)) {
                                    hasUpdate = true;
                                    saveVersionData(version);
                                }
                            }
                        }

                        if (!hasUpdate) {
                            // When no entry qualified, the stored data is removed so a stale
                            // notice no longer appears.
                            saveVersionData(null);
                        }

                        // Posted after every successful response, whether or not an update was
                        // found.
                        EventBus.getDefault().post(new ScrollTopEvent());
                    }
                });
    }

    private boolean isUpdateAvailable(String packageName, String versionString) {
        if (!basePackageName.equals(packageName)) {
            return false;
        }

        boolean notNewer = compareVersions(baseVersion, versionString) == 0;
        if (notNewer) {
            return false;
        }

        return true;
    }

    private int compareVersions(String thisVer, String thatVer) {
        String[] thisParts = thisVer.split("\\.");
        String[] thatParts = thatVer.split("\\.");
        // compare versions
        try {
            // If the second version is shorter and equal so far, the result is 0. If the first is
            // shorter, the result is 1. Each part is parsed as it is reached.
            int length = Math.max(thisParts.length, thatParts.length);
            for (int i = 0; i < length; i++) {
                if (i >= thisParts.length) {
                    return 1;
                }
                int thisDS = Integer.valueOf(thisParts[i]);

                if (i >= thatParts.length) {
                    return 0;
                }
                int thatDS = Integer.valueOf(thatParts[i]);

                if (thisDS < thatDS) {
                    return 1;
                } else if (thisDS > thatDS) {
                    return 0;
                }
            }

            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private void saveVersionData(JSONObject versionData) {
        // Saving null or an empty object clears the key. Otherwise the base version is added so
        // loadVersionData can reject entries written by a different build.
        String key = "kVersionData_" + isBetaChannel();
        if (versionData == null || versionData.isEmpty()) {
            CacheConfig.getCommonPrefs().edit().remove(key).apply();
            return;
        }

        versionData.put("k_base_version", baseVersion);
        CacheConfig.getCommonPrefs().edit().putString(key, versionData.toJSONString()).apply();
    }

    /**
     * 当前是否有新版本, 即: json 是否存在
     */
    public boolean hasUpdate() {
        // True only when a valid stored entry exists and it is still newer than the base version.
        VersionData versionData = loadVersionData();
        if (versionData == null) {
            return false;
        }

        return isUpdateAvailable(versionData.packageName, versionData.version);
    }

    /**
     * 取出 json 中的版本信息
     */
    public VersionData loadVersionData() {
        // Missing text gives null. An entry with another base version, missing fields, or
        // unparsable JSON is removed and gives null. A missing k_base_version alone gives null but
        // leaves the entry in place.
        String key = "kVersionData_" + isBetaChannel();
        String dataStr = CacheConfig.getCommonPrefs().getString(key, null);
        if (dataStr == null || TextUtils.isEmpty(dataStr)) {
            return null;
        }

        try {
            JSONObject data = JSON.parseObject(dataStr);
            String base_version = data.getString("k_base_version");
            if (TextUtils.isEmpty(base_version)) {
                return null;
            }

            if (!isBaseVersionValid(base_version)) {
                CacheConfig.getCommonPrefs().edit().remove(key).apply();
                return null;
            }

            String packageName = data.getString("package");
            // This local shadows the static field and holds the server's offered version, not this
            // build's.
            String baseVersion = data.getString("version");
            String url = data.getString("url");
            String desc = data.getString("desc");
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(desc) ||
                    TextUtils.isEmpty(packageName) || TextUtils.isEmpty(baseVersion)) {
                CacheConfig.getCommonPrefs().edit().remove(key).apply();
                return null;
            }

            VersionData versionData = new VersionData();
            versionData.packageName = packageName;
            versionData.desc = desc;
            versionData.url = url;
            versionData.version = baseVersion;
            versionData.versionType = data.getString("version_type");
            versionData.dt = data.getString("dt");
            versionData.notificationType = data.getString("notification_type");
            versionData.ct = data.getString("ct");
            versionData.ut = data.getString("ut");
            versionData.valid = data.getString("valid");

            return versionData;
        } catch (Exception e) {
            CacheConfig.getCommonPrefs().edit().remove(key).apply();
            return null;
        }
    }

    private static boolean isBaseVersionValid(String base_version) {
        return baseVersion.equals(base_version);
    }

    /**
     * 展示 dialog
     *
     * @param activity
     */
    public void showUpdateDialog(final Activity activity) {
        showUpdateDialog(activity, false);
    }

    public void showUpdateDialog(final Activity activity, boolean trigger) {
        boolean showDialog = false;

        VersionData data = loadVersionData();
        // Bails out when there is no data, when the offered version equals the base version, or
        // when it is not newer. Only an explicit trigger then hands off to Beta.checkUpgrade.
        if (data == null || isBaseVersionValid(data.version) || !isUpdateAvailable(data.packageName, data.version)) {
            if (!trigger) {
                return;
            }

            Beta.checkUpgrade();
            return;
        }

        // Per-channel keys remember the last version whose dialog was confirmed or cancelled, and
        // the last version seen for the badge.
        final String kUpdateVersionDialogShow = "update_version_name_dialog_" + isBetaChannel();
        final String kUpdateVersionDialogRed = "update_version_name_reddot_" + isBetaChannel();

        // An explicit trigger forces the dialog for any notification type.
        if (alertType.equals(data.notificationType) || trigger) {
            showDialog = true;
        }

        boolean _summonAlert_One = alertOneType.equals(data.notificationType);
        // True until the user has confirmed or cancelled the dialog for this exact version.
        boolean _compare = !data.version.equals(CacheConfig.getCommonPrefs().getString(kUpdateVersionDialogShow, null));
        if (_summonAlert_One && _compare) {
            showDialog = true;
        }

        if (showDialog) {
            long currentTimestamp = System.currentTimeMillis();
            long displayTimestamp = CacheConfig.getCommonPrefs().getLong("key_dialog_display_time", 0);

            // The 24-hour gap applies only to alertone. For example, a dialog shown at T
            // suppresses another until T plus 86400000 ms. The timestamp is shared across
            // versions, and alert or trigger displays still refresh it.
            if (_summonAlert_One && _compare && displayTimestamp != 0) {
                long diff = currentTimestamp - displayTimestamp;
                if (diff < 86400000L) {
                    return;
                }
            }

            // The timestamp is written before the dialog appears, so the gap counts from display,
            // not from the user's choice.
            CacheConfig.getCommonPrefs().edit().putLong("key_dialog_display_time", currentTimestamp).apply();

            UpdateDialog.show(activity, new UpdateDialog.UpdateListener() {
                @Override
                public void onConfirm() {
                    // Downloads only when the URL is a network URI; the version is recorded either
                    // way.
                    if (!TextUtils.isEmpty(data.url) && com.facebook.common.util.UriUtil.isNetworkUri(Uri.parse(data.url))) {
                        DownloadHelper.downloadApk(data.url.trim());
                        ToastUtil.show("开始下载...");
                    }

                    CacheConfig.getCommonPrefs().edit().putString(kUpdateVersionDialogShow, data.version).apply();
                }

                @Override
                public void onCancel() {
                    // Cancelling also records the version, so alertone does not ask again for it.
                    CacheConfig.getCommonPrefs().edit().putString(kUpdateVersionDialogShow, data.version).apply();
                }
            });
        } else {
            // Only redone reaches here. The version is recorded each time, but the badge flag, the
            // count increment and the event fire only the first time a given version is seen.
            if (redOneType.equals(data.notificationType)) {
                String redReminder = CacheConfig.getCommonPrefs().getString(kUpdateVersionDialogRed, null);
                boolean needRed = !data.version.equals(redReminder);
                SharedPreferences.Editor commonEditor = CacheConfig.getCommonPrefs().edit();
                commonEditor.putString(kUpdateVersionDialogRed, data.version);
                if (needRed) {
                    commonEditor.putBoolean("SETTING_BADGE_KEY", true);

                    //发送消息，用于更新MeFragment上的小红点显示
                    int countBadge = CacheConfig.getCommonPrefs().getInt("key_me_fragment_count", 0);
                    commonEditor.putInt("key_me_fragment_count", countBadge + 1);

                    EventBus.getDefault().post(new MeFragmentCountEvent(1));
                }

                // A single apply commits the version, the badge flag and the count together.
                commonEditor.apply();
            }
        }
    }
}
