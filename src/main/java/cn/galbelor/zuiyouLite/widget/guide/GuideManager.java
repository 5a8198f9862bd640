/*
 * A singleton that decides which guide, at most one a day, to show and records what has been shown
 * in shared preferences, with every key but the dialog display time suffixed by the user id for
 * logged-in users. The in-memory shownToday flag, loaded once at construction from the last-shown
 * timestamp, blocks every try method after the day's first guide. tryShowCategoryLike falls back
 * to tryShowGuide, which falls back to tryShowPraiseGuide, and the returned code tells the caller
 * the outcome: 0 nothing, 1 category guide event posted, 2 attitude guide due, 3 praise guide path
 * taken.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.event.KeywordEvent;
import com.solvevio.liveeventbus.LiveEventBus;

import java.util.Calendar;
import java.util.Map;

import javax.annotation.Nonnull;

public class GuideManager {
    /**
     * Held while a click-like guide is showing; its dismiss callback sets it back to null.
     */
    private GuideClickLikeView guideView;
    private boolean shownToday;

    private static class InstanceHolder {
        private static final GuideManager INSTANCE = new GuideManager();
    }

    public static GuideManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GuideManager() {
        // Start of today; a guide shown after it counts as shown today
        Calendar time = Calendar.getInstance();
        // 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND.
        time.set(11, 0);
        time.set(12, 0);
        time.set(13, 0);
        // With no stored time the default equals the start of today, which is not greater than
        // itself, so a user with no record starts with shownToday false.
        long lastTime = CacheConfig.getCommonPrefs().getLong(userScopedKey("key_has_show_click_like_guide"), time.getTimeInMillis());
        // Computed once, and nothing here sets it back to false, so the flag does not reset at
        // midnight while the process lives.
        this.shownToday = lastTime > time.getTimeInMillis();
    }

    private void recordGuideShown() {
        CacheConfig.getCommonPrefs().edit().putLong(userScopedKey("key_has_show_click_like_guide"), System.currentTimeMillis()).apply();
        this.shownToday = true;
    }

    public int tryShowCategoryLike(@Nonnull Context context, String categoryName) {
        if (this.shownToday) {
            return 0;
        }
        // Returning 1 leaves shownToday and the stored time unchanged; only showClickLikeGuide and
        // the other try paths record a shown guide.
        String guideCategory = findCategoryGuide(categoryName);
        if (!TextUtils.isEmpty(guideCategory)) {
            LiveEventBus.get().with("event_click_index_like").post(new KeywordEvent(guideCategory));
            return 1;
        }
        return tryShowGuide(context);
    }

    private String findCategoryGuide(String categoryName) {
        Map<String, String> guideMap = ConfigManager.getInstance().getGuideMap();
        if (guideMap == null) {
            return null;
        }
        String guideCategory = guideMap.get(categoryName);
        // A mapped category is skipped once its per-user flag, key_category_guide plus "_" plus
        // the category, is true; showClickLikeGuide sets that flag.
        if (TextUtils.isEmpty(guideCategory) || CacheConfig.getCommonPrefs().getBoolean(userScopedKey("key_category_guide") + "_" + guideCategory, false)) {
            return null;
        }
        return guideCategory;
    }

    public int tryShowGuide(@Nonnull Context context) {
        if (this.shownToday) {
            return 0;
        }
        // The attitude guide is only reported here, not shown; it is marked as the day's guide now
        // and stops being offered once disableAttitudeGuide has written false.
        if (shouldShowAttitudeGuide()) {
            recordGuideShown();
            return 2;
        }
        return tryShowPraiseGuide(context);
    }

    private boolean shouldShowAttitudeGuide() {
        return CacheConfig.getCommonPrefs().getBoolean(userScopedKey("key_attitude_like_guide"), true);
    }

    public void disableAttitudeGuide() {
        CacheConfig.getThreadPool().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Written on a background executor, so a read made right after
                // disableAttitudeGuide returns may still see true.
                CacheConfig.getCommonPrefs().edit().putBoolean(GuideManager.this.userScopedKey("key_attitude_like_guide"), false).apply();
            }
        });
    }

    public int tryShowPraiseGuide(@Nonnull Context context) {
        if (this.shownToday) {
            return 0;
        }
        if (!shouldShowPraiseDialog()) {
            return 0;
        }
        // Records the day's guide and returns 3 even when the 24-hour gate in showDailyDialog
        // skips the dialog.
        showDailyDialog(context);
        recordGuideShown();
        return 3;
    }

    private boolean shouldShowPraiseDialog() {
        if (CacheConfig.getAccountHelper().isGuest()) {
            return false;
        }
        MemberPoint point = CacheConfig.getAccountHelper().getMemberPoint();
        int loginDays = point == null ? 0 : point.loginDays;
        // Only a logged-in member with at least 15 login days gets past this point.
        if (loginDays < 15) {
            return false;
        }
        long closeTime = CacheConfig.getCommonPrefs().getLong(userScopedKey("key_close_give_praise"), 0L);
        // A close time takes priority: closed 29 days ago gives 29 and no dialog, 30 days ago
        // shows it again. Without one, the click time needs 60 days, and with neither stored the
        // dialog shows.
        if (closeTime != 0) {
            long days = (System.currentTimeMillis() - closeTime) / 86400000;
            return days >= 30;
        }
        long clickTime = CacheConfig.getCommonPrefs().getLong(userScopedKey("key_click_next_show"), 0L);
        if (clickTime == 0) {
            return true;
        }
        long days2 = (System.currentTimeMillis() - clickTime) / 86400000;
        return days2 >= 60;
    }

    // Logged-in users get their own copy of each preference key
    private String userScopedKey(String key) {
        // E.g. user id 42 turns key_attitude_like_guide into key_attitude_like_guide_42, while
        // guests share the bare key.
        return !CacheConfig.getAccountHelper().isGuest() ? key + "_" + CacheConfig.getAccountHelper().getUserId() : key;
    }

    public void showClickLikeGuide(@Nonnull View anchorView, String categoryName, String channelName) {
        if (TextUtils.isEmpty(categoryName) || TextUtils.isEmpty(channelName)) {
            return;
        }
        if (this.guideView == null) {
            this.guideView = new GuideClickLikeView(anchorView.getContext());
        }
        // The category name is what the view puts into its text, while the done flag below is
        // keyed by channelName.
        this.guideView.show(anchorView, categoryName, new GuideClickLikeView.DismissCallback() {
            @Override
            public void onDismiss() {
                GuideManager.this.guideView = null;
            }
        });
        // Marked as shown as soon as the popup opens, not when it ends, so a guide dismissed early
        // still counts.
        CacheConfig.getCommonPrefs().edit().putBoolean(userScopedKey("key_category_guide") + "_" + channelName, true).apply();
        recordGuideShown();
    }

    public void dismissGuide() {
        // Closes the popup only; guideView is cleared by the animation-end callback, not here.
        if (this.guideView != null) {
            this.guideView.dismiss();
        }
    }

    // Shows the praise dialog at most once per 24 hours
    private void showDailyDialog(@Nonnull Context context) {
        long now = System.currentTimeMillis();
        long displayTime = CacheConfig.getCommonPrefs().getLong("key_dialog_display_time", 0L);
        // The stored time is shared by all users and is written before the dialog is built.
        if (displayTime != 0 && now - displayTime < 86400000) {
            return;
        }
        CacheConfig.getCommonPrefs().edit().putLong("key_dialog_display_time", now).apply();
        new PraiseGuideView(context).showGuide();
    }
}
