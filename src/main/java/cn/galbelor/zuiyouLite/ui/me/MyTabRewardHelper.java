/*
 * Decides when the "me" tab shows its daily coin reward and hint markers, and reports them over
 * EventBus as MemberPointEvent objects. "First open today" means no tab visit has been stored for
 * the current member since local midnight; recordMyTabTime stores that visit. postTabState packs
 * the hint conditions into a bit mask. requestMemberPoint fetches the reward off the main thread
 * and posts it on the main thread after a random delay.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.content.SharedPreferences;

import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.api.account.AccountApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.event.MemberPointEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/*
 * "我的" Tab 金币奖励帮助类
 */
public class MyTabRewardHelper {

    public interface PointCallback {
        void onPointGot(MemberPoint point);

        void onEmpty();
    }

    /**
     * 请求到用户的奖励金币，会通过 EventBus 发送出去
     */
    public static void requestMemberPoint() {
        // A config switch turns the whole reward off before any preference read or network call.
        if (CacheConfig.getConfigManager().shouldRemovePoint()) {
            return;
        }

        if (isFirstOpenToday()) {
            // 请求用户的奖励金币
            fetchMemberPoint(new PointCallback() {
                @Override
                public void onPointGot(MemberPoint point) {
                    // State 2 is the same first-open-today bit that postTabState sets, here
                    // carrying the fetched point.
                    MemberPointEvent event = new MemberPointEvent(2);
                    event.memberPoint = point;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onEmpty() {
                    // do nothing
                }
            });
        }
    }

    /**
     * 通过 EventBus 发送"我的"Tab 的提示状态（位标记）
     */
    public static void postTabState() {
        // Bit mask: 1 means the publish hint is due and 2 means the first tab open today. Both
        // together give 3, neither gives 0.
        int showTip = 0;
        if (hasNewPublishHint()) {
            showTip += 1;
        }
        if (isFirstOpenToday()) {
            showTip += 2;
        }

        MemberPointEvent tipEvent = new MemberPointEvent(showTip);
        EventBus.getDefault().post(tipEvent);
    }

    public static void recordMyTabTime() {
        saveTimestamp(buildTodayKey());
    }

    private static String buildTodayKey() {
        // The key includes the member id, so each account on the device keeps its own last visit
        // time.
        return "key_last_my_tab_time_" + CacheConfig.getAccountHelper().getMemberId();
    }

    private static void saveTimestamp(String key) {
        SharedPreferences prefs = CacheConfig.getCommonPrefs();
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private static boolean isFirstOpenToday() {
        Calendar calendar = Calendar.getInstance();
        // Moves the calendar to midnight of the current local day so that todayStart marks the
        // boundary for "today".
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long todayStart = calendar.getTimeInMillis();

        SharedPreferences prefs = CacheConfig.getCommonPrefs();
        // With no stored visit the default equals todayStart, and the <= test below returns true,
        // so a member who has never opened the tab counts as opening it for the first time today.
        long lastMyTabTime = prefs.getLong(buildTodayKey(), todayStart);

        // Example: a visit stored yesterday at 22:00 is before midnight, so this returns true. A
        // visit stored today at 08:00 returns false until the next day.
        return lastMyTabTime <= todayStart;
    }

    private static boolean hasNewPublishHint() {
        SharedPreferences prefs = CacheConfig.getCommonPrefs();
        String key = "key_publish_post_show_time";
        // Defaults to 0 when the hint was never shown, so the elapsed time is always over a day
        // and only the config switch decides.
        long lastTime = prefs.getLong(key, 0);
        long currentTime = System.currentTimeMillis();
        // 24 * 3600 * 1000 is 86,400,000 ms, which still fits in an int.
        boolean intervalMoreThanDay = (currentTime - lastTime) >= 24 * 3600 * 1000;
        return intervalMoreThanDay && CacheConfig.getConfigManager().isPublishHintEnabled();
    }

    /**
     * 获取用户每日奖励金币
     */
    private static void fetchMemberPoint(final PointCallback callback) {
        final AccountApi accountApi = new AccountApi();
        accountApi.getMemberPoint(CacheConfig.getAccountHelper().getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .delay((int) (Math.random() * 30), TimeUnit.SECONDS, AndroidSchedulers.mainThread()) // 0~30秒内
                .subscribe(new Action1<MemberPoint>() {
                    @Override
                    public void call(MemberPoint point) {
                        // A null response is treated the same as no reward.
                        if (point == null) {
                            callback.onEmpty();
                        } else {
                            callback.onPointGot(point);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are reported and then handled like an empty result, so callers
                        // only ever see the two callback outcomes.
                        ErrorReporter.report(throwable);
                        callback.onEmpty();
                    }
                });
    }
}
