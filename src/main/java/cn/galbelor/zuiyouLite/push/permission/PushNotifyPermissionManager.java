/*
 * Decides when to ask the user to enable notifications, for three prompt types whose counters live
 * in the push permission prefs. Once per calendar day, resetDailyIfFirst raises every type's miss
 * count. While notifications are off, tryShowPermission checks canShow, which needs the miss count
 * to exceed the type's interval and the open count to be under its max. Types 1 and 2 then show
 * PushNotifyPermissionDialog, limited to one per 24 hours through the common prefs. Type 3 only
 * sets the message_suspend_close flag. Turning notifications off after they were on resets all
 * counters.
 */
package cn.galbelor.zuiyouLite.push.permission;

import android.content.Context;

import cn.melsania.push.notification.NotificationHelper;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.PushSettingsUtils;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushNotifyPermissionManager implements PushNotifyPermissionDialog.ActionListener{

    /**
     * The pattern gives an eight-digit year-month-day string, so daily keys change at local
     * midnight.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private static PushNotifyPermissionManager instance;

    public static PushNotifyPermissionManager getInstance() {
        if (instance == null) {
            instance = new PushNotifyPermissionManager();
        }
        return instance;
    }


    /**
     * Types 2 and any unlisted type use the default pair. Type 3 uses the message pair, and type 1
     * reads its values from remote config.
     */
    private static int defaultMaxTimes = 3;
    private static int defaultIntervalDays = 3;
    private static int messageMaxTimes = 5;
    private static int messageIntervalDays = 5;


    /**
     * Returns false only when showDialogIfNeeded picked this type to prompt, even if the 24-hour
     * check then hides the dialog or the type is 3. It returns true when notifications are on or
     * no prompt was due.
     */
    public boolean tryShowPermission(Context activity, int type) {

        // Runs before the checks so the miss counts measure days elapsed, including on days when
        // notifications are on.
        resetDailyIfFirst();

        if (!NotificationHelper.isNotificationEnabled(activity)) {

            boolean openNotificationBefore = CacheConfig.getPushPermissionPrefs().getBoolean("push_notification_open", false);

            if (openNotificationBefore) {//从打开到关闭
                resetCounters();
            }
            CacheConfig.getPushPermissionPrefs().edit().putBoolean("push_notification_open", false).apply();

            return showDialogIfNeeded(activity, type);
        } else {
            CacheConfig.getPushPermissionPrefs().edit().putBoolean("push_notification_open", true).apply();
        }

        return true;
    }

    private void increaseMissTimes(int type) {
        int times = CacheConfig.getPushPermissionPrefs().getInt(missTimesKey(type), 0);
        CacheConfig.getPushPermissionPrefs().edit().putInt(missTimesKey(type), times + 1).apply();
    }

    /**
     * Zeroing the miss count means the next prompt of this type needs more than the interval in
     * new days. The first type-1 prompt is not counted, and flipping global_dialog_first_open also
     * switches getIntervalDays from the first-days config to the interval-days config.
     */
    private void onDialogShown(int type) {

        CacheConfig.getPushPermissionPrefs().edit().putInt(missTimesKey(type), 0).apply();

        // the first global dialog is not counted
        if (type == 1 && CacheConfig.getPushPermissionPrefs().getBoolean("global_dialog_first_open", true)) {
            CacheConfig.getPushPermissionPrefs().edit().putBoolean("global_dialog_first_open", false).apply();
            return;
        }

        // A type-3 prompt reached through the message_suspend_close bypass in canShow is not
        // counted.
        if ((type == 3) && !CacheConfig.getPushPermissionPrefs().getBoolean("message_suspend_close", true)) {
            return;
        }

        int times = CacheConfig.getPushPermissionPrefs().getInt(openTimesKey(type), 0);
        CacheConfig.getPushPermissionPrefs().edit().putInt(openTimesKey(type), times + 1).apply();

    }

    /**
     * Type 3 passes on its first ever check and whenever message_suspend_close is false. Otherwise
     * a type passes only under its open limit and over its interval. For example, type 2 (interval
     * 3, max 3) with 4 misses and 2 opens passes, but with 3 misses it does not.
     */
    private boolean canShow(Context activity, int type) {

        if (type == 3) {
            if (CacheConfig.getPushPermissionPrefs().getBoolean("message_suspend_first_open", true)) {
                CacheConfig.getPushPermissionPrefs().edit().putBoolean("message_suspend_first_open", false).apply();
                return true;
            }
            if (!CacheConfig.getPushPermissionPrefs().getBoolean("message_suspend_close", true)) {
                return true;
            }
        }

        if (isOpenLimitReached(type)) {
            return false;
        }

        if (!isMissOverLimit(type)) {
            return false;
        }

        return true;
    }

    /**
     * The comparison is strict, so an interval of 3 needs four daily increments after the last
     * reset.
     */
    private boolean isMissOverLimit(int type) {
        int times = CacheConfig.getPushPermissionPrefs().getInt(missTimesKey(type), 0);
        int days = getIntervalDays(type);
        return times > days;
    }

    /**
     * If reading the config throws, type 1 gets a max of 0, and 0 >= 0 then blocks type 1 every
     * time.
     */
    private boolean isOpenLimitReached(int type) {
        int times = CacheConfig.getPushPermissionPrefs().getInt(openTimesKey(type), 0);
        int time = getMaxTimes(type);
        return times >= time;
    }

    private String buildDailyKey(String suffix) {
        Date date = new Date(System.currentTimeMillis());
        return suffix + dateFormat.format(date);
    }

    /**
     * onDialogShown runs before showDialog's 24-hour check, so counters change even when that
     * check suppresses the dialog.
     */
    private boolean showDialogIfNeeded(Context activity, int type) {

        if (!canShow(activity, type)) {
            return true;
        }

        onDialogShown(type);

        switch (type) {

            case 1:
                showDialog(activity, "随时获取搞笑内容","打开消息通知，皮皮搞笑将为你推送每日精选内容");
                break;

            case 2:
                showDialog(activity, "及时查看消息提醒","打开消息通知，不错过皮友对你的点赞，评论和私信哦~");
                break;

            case 3:
                // Type 3 shows nothing here. With the flag false, canShow passes type 3 on every
                // later call until suspendMessageDialog or resetCounters sets it back to true.
                CacheConfig.getPushPermissionPrefs().edit().putBoolean("message_suspend_close",false).apply();
                break;
        }

        return false;
    }

    public void suspendMessageDialog() {
        CacheConfig.getPushPermissionPrefs().edit().putBoolean("message_suspend_close",true).apply();
    }

    /**
     * The 24-hour gate uses one common-prefs key for every type that reaches this method, and 0
     * means never shown. A dialog shown at time T blocks both types 1 and 2 until T plus 24 hours.
     */
    private void showDialog(Context activity, String title, String desc) {

        long current = System.currentTimeMillis();
        long time = CacheConfig.getCommonPrefs().getLong("key_dialog_display_time", 0);

        if (time != 0 && current - time < 24 * 60 * 60 * 1000) {
            return;
        }

        CacheConfig.getCommonPrefs().edit().putLong("key_dialog_display_time", current).apply();

        PushNotifyPermissionDialog pushNotifyPermissionDialog = new PushNotifyPermissionDialog(activity,this);
        pushNotifyPermissionDialog.setTitle(title);
        pushNotifyPermissionDialog.setDesc(desc);
        pushNotifyPermissionDialog.show();
    }


    @Override
    public void onClose() {

    }

    @Override
    public void onConfirm() {
        // Settings open from the application context rather than the activity that showed the
        // dialog.
        PushSettingsUtils.openPushSettings(BaseApplication.getAppContext());
    }

    /**
     * Clears the open and miss counts of all three types and restores both message flags to their
     * defaults. global_dialog_first_open is left as it is.
     */
    private void resetCounters() {
        CacheConfig.getPushPermissionPrefs().edit()
                .putInt(openTimesKey(1), 0)
                .putInt(openTimesKey(2), 0)
                .putInt(openTimesKey(3), 0)

                .putInt(missTimesKey(1), 0)
                .putInt(missTimesKey(2), 0)
                .putInt(missTimesKey(3), 0)
                .putBoolean("message_suspend_first_open",true)
                .putBoolean("message_suspend_close",true)
                .apply();
    }

    /**
     * The marker key includes today's date, so this increment happens at most once per calendar
     * day, on the first call of that day.
     */
    public void resetDailyIfFirst() {

        boolean firstComeToday = CacheConfig.getPushPermissionPrefs().getBoolean(buildDailyKey("permmisson_is_first_comming_today"), true);

        if (firstComeToday) {
            increaseMissTimes(2);
            increaseMissTimes(1);
            increaseMissTimes(3);
            CacheConfig.getPushPermissionPrefs().edit().putBoolean(buildDailyKey("permmisson_is_first_comming_today"), false).apply();
        }
    }


    /**
     * For type 1, the config value depends on whether the first global prompt has been shown. A
     * config read that throws leaves 0, and then any positive miss count is over the interval.
     */
    public int getIntervalDays(int type) {
        switch (type) {
            case 1:
                int exp = 0;
                try {
                    boolean firstDay = CacheConfig.getPushPermissionPrefs().getBoolean("global_dialog_first_open", true);

                    if (firstDay) {
                        exp = CacheConfig.getConfigManager().appConfig.config.pushGlobalDialogFirstDays;
                    } else {
                        exp = CacheConfig.getConfigManager().appConfig.config.pushGlobalDialogIntervalDays;
                    }

                } catch (Exception ignored) {
                }
                return exp;

            case 3:
                return  messageIntervalDays;

            default:
                return defaultIntervalDays;
        }
    }

    public int getMaxTimes(int type) {
        switch (type) {
            case 1:
                int exp = 0;
                try {
                    exp = CacheConfig.getConfigManager().appConfig.config.pushGlobalDialogMaxTimes;
                } catch (Exception ignored) {
                }
                return exp;

            case 3:
                return messageMaxTimes;
            default:
                return defaultMaxTimes;
        }
    }


    public String openTimesKey(int type) {


        switch (type) {
            case 1:
                return "global_dialog_open_times";

            case 2:
                return "publish_dialog_open_times";

            case 3:
                return "message_suspend_open_times";
        }

        return "";

    }

    public String missTimesKey(int type) {

        switch (type) {
            case 1:
                return "global_dialog_miss_times";

            case 2:
                return "publish_dialog_miss_times";

            case 3:
                return "message_suspend_miss_times";
        }

        return "";

    }
}
