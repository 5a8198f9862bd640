/*
 * Asks eligible signed-in users to rate the app, showing itself inside a bottom dialog. showGuide
 * gates display on shouldShowPraise and on a one-day throttle. onClick stores timestamps under
 * per-user preference keys that shouldShowPraise reads on later calls: the close key for feedback,
 * background and five-star taps, and the next key for the "next" button. Each click ends by
 * dismissing the dialog.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.message.manager.ChatLauncher;
import cn.galbelor.zuiyouLite.widget.popup.BottomDialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PraiseGuideView extends LinearLayout implements View.OnClickListener {

    /**
     * Created in initViews and recreated in showGuide if it is null; the view itself becomes its
     * content on show.
     */
    private BottomDialog.BottomDialogBuilder dialog;

    public PraiseGuideView(Context context) {
        this(context, null);
    }

    public PraiseGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_praise, this);
        findViewById(R.id.praise_five_star).setOnClickListener(this);
        findViewById(R.id.praise_feedback).setOnClickListener(this);
        findViewById(R.id.praise_root).setOnClickListener(this);
        findViewById(R.id.praise_next).setOnClickListener(this);

        dialog = new BottomDialog.BottomDialogBuilder(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.praise_feedback:
                // Opens a chat with the cached member info when there is one. Either way the close
                // timestamp is stored, which holds the prompt back for 30 days.
                MemberInfoBean member = CacheConfig.getAccountHelper().getMemberInfo();
                if (member == null) {
                    markPraiseDismissed();
                    break;
                }
                ChatLauncher.openChat(getContext(), member, true);
                markPraiseDismissed();
            case R.id.praise_root:
                markPraiseDismissed();
                break;
            case R.id.praise_five_star:
                openMarket();
                markPraiseDismissed();
                break;
            // This timestamp is only consulted while no close timestamp exists, and it delays the
            // next prompt by 60 days.
            case R.id.praise_next:
                CacheConfig.getCommonPrefs().edit().putLong(userScopedKey("key_click_next_show"), System.currentTimeMillis()).apply();
                break;
        }

        hideGuide();
    }

    private void markPraiseDismissed() {
        CacheConfig.getCommonPrefs().edit().putLong(userScopedKey("key_close_give_praise"), System.currentTimeMillis()).apply();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. Failures, such as no
     * installed app handling market links, are caught and only logged.
     */
    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + BaseApplication.getAppContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Appends the user id with no separator for signed-in users, so the key
     * "key_close_give_praise" for user 42 becomes "key_close_give_praise42". Guests share the bare
     * key.
     */
    private String userScopedKey(String initKey) {
        String result;
        if (!CacheConfig.getAccountHelper().isGuest()) {
            result = initKey + String.valueOf(CacheConfig.getAccountHelper().getUserId());
        } else {
            result = initKey;
        }
        return result;
    }

    /**
     * 是否满足好评提示
     */
    private boolean shouldShowPraise() {
        // 条件:
        // 1. 登录天数不少于15天
        // 2. 用户点击取消后，30天后再次出现
        // 3. 未点击取消时，点击下一步，60天后出现
        MemberPoint memberPoint = CacheConfig.getAccountHelper().getMemberPoint();
        // A missing member point counts as zero login days, so the prompt stays hidden.
        int loginDays = memberPoint == null ? 0 : memberPoint.loginDays;
        if (loginDays < 15) return false;

        // A close timestamp takes priority; once it is set, the "next" timestamp is never checked.
        long leaveTime = CacheConfig.getCommonPrefs().getLong(userScopedKey("key_close_give_praise"), 0);
        // 检测取消时间
        if (leaveTime != 0) {
            // Whole days truncated toward zero: 29.9 days elapsed gives 29, which is still below
            // 30.
            long days = (System.currentTimeMillis() - leaveTime) / (1000 * 3600 * 24);
            return days >= 30;
        } else {
            // 点击下一步的时间/60天
            long nextTime = CacheConfig.getCommonPrefs().getLong(userScopedKey("key_click_next_show"), 0);
            // Never closed and never postponed, so the prompt is due as soon as the 15-day rule is
            // met.
            if (nextTime == 0) return true;
            long days = (System.currentTimeMillis() - nextTime) / (1000 * 3600 * 24);
            return days >= 60;
        }
    }

    /**
     * 显示引导界面
     */
    public void showGuide() {
        if (CacheConfig.getAccountHelper().isGuest() || !shouldShowPraise()) {
            return;
        }
        // 距上次弹出不足一天则不再弹出
        long nowTime = System.currentTimeMillis();
        // This throttle key is not user-scoped, so a display for one account also blocks other
        // accounts on the device for a day. 24 * 3600 * 1000 is 86,400,000 ms, which fits in an
        // int.
        long displayTime = CacheConfig.getCommonPrefs().getLong("key_dialog_display_time", 0);
        if (displayTime != 0 && nowTime - displayTime < 24 * 3600 * 1000) {
            return;
        }
        // 记录弹出时间
        CacheConfig.getCommonPrefs().edit().putLong("key_dialog_display_time", nowTime).apply();

        if (dialog == null) {
            dialog = new BottomDialog.BottomDialogBuilder(getContext());
        }
        dialog.show(this);
    }

    public void hideGuide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
