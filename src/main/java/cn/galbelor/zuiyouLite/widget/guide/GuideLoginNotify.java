/*
 * An in-place panel that shows a points reward: an icon loaded from a URL, a formatted value, and
 * either a login-day title, a share title or no title. Each show method fills the same child views
 * and makes the panel visible. Three of them first check the shouldRemovePoint switch and hide the
 * panel again after 3000 ms on the Android main thread through an RxJava worker. showShareNotify
 * has neither the switch check nor a timer, so the caller must hide it.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;
import cn.galbelor.base.util.NumberFormatUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.ui.me.MyTabRewardHelper;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import java.util.concurrent.TimeUnit;

public class GuideLoginNotify extends FrameLayout {
    private WebImageView pointImage;
    private View shareTitle;
    private TextView valueText;
    private View loginTitle;
    private TextView loginDayText;

    public interface LoginDismissCallback {
        void onDismiss();
    }

    public GuideLoginNotify(Context context) {
        this(context, null);
    }

    public GuideLoginNotify(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideLoginNotify(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_login_notify, this);
        this.pointImage = (WebImageView) findViewById(R.id.point_dialog_image);
        this.valueText = (TextView) findViewById(R.id.point_dialog_value);
        this.shareTitle = findViewById(R.id.point_dialog_title_share);
        this.loginTitle = findViewById(R.id.point_dialog_title_login);
        this.loginDayText = (TextView) findViewById(R.id.point_dialog_title_login_day);
        // The background is taken from the skin manager, so it matches the skin active when the
        // view is built.
        findViewById(R.id.point_dialog_root).setBackground(SkinManager.getInstance().getDrawable(R.drawable.bg_guide_login_notify));
    }

    public void showPoint(final LoginDismissCallback callback) {
        // When points are switched off this returns without calling the callback, so a caller
        // waiting on onDismiss is not notified.
        if (ConfigManager.getInstance().shouldRemovePoint()) {
            return;
        }
        MemberPoint point = CacheConfig.getAccountHelper().getMemberPoint();
        // With no reward to show, the callback fires at once so the caller can continue, and the
        // panel is never made visible.
        if (point == null || TextUtils.isEmpty(point.incUrl) || point.incPoint <= 0) {
            callback.onDismiss();
            return;
        }
        // Login days of 0 or less are shown as 1; e.g. loginDays 0 gives "1天".
        this.loginDayText.setText("" + (point.loginDays <= 0 ? 1 : point.loginDays) + "天");
        this.loginTitle.setVisibility(View.VISIBLE);
        this.shareTitle.setVisibility(View.GONE);
        this.valueText.setText(NumberFormatUtil.format(point.incPoint));
        this.pointImage.setImageURI(point.incUrl);
        setVisibility(View.VISIBLE);
        // Hide again after three seconds on the main thread
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                // Records the my-tab time, notifies the callback and then hides the panel; apart
                // from the early return above, this is the only place the callback is called.
                MyTabRewardHelper.recordMyTabTime();
                callback.onDismiss();
                GuideLoginNotify.this.setVisibility(View.GONE);
            }
        }, 3000L, TimeUnit.MILLISECONDS);
    }

    public void showLoginDays(int point, String url, int loginDays) {
        if (ConfigManager.getInstance().shouldRemovePoint()) {
            return;
        }
        // Same display as showPoint but with the values passed in and no callback; nothing is
        // shown for a zero or negative point count or an empty icon URL.
        if (point <= 0 || TextUtils.isEmpty(url)) {
            return;
        }
        this.loginDayText.setText("" + (loginDays <= 0 ? 1 : loginDays) + "天");
        this.loginTitle.setVisibility(View.VISIBLE);
        this.shareTitle.setVisibility(View.GONE);
        this.valueText.setText(NumberFormatUtil.format(point));
        this.pointImage.setImageURI(url);
        setVisibility(View.VISIBLE);
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                MyTabRewardHelper.recordMyTabTime();
                GuideLoginNotify.this.setVisibility(View.GONE);
            }
        }, 3000L, TimeUnit.MILLISECONDS);
    }

    public void showPointValue(int value) {
        if (ConfigManager.getInstance().shouldRemovePoint()) {
            return;
        }
        // This needs a cached member with an icon URL but ignores that member's point count and
        // shows the passed value instead, with no title.
        MemberPoint point = CacheConfig.getAccountHelper().getMemberPoint();
        if (point == null || TextUtils.isEmpty(point.incUrl)) {
            return;
        }
        this.valueText.setText(NumberFormatUtil.format(value));
        this.pointImage.setImageURI(point.incUrl);
        this.loginTitle.setVisibility(View.GONE);
        this.shareTitle.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        // Unlike the other two timers, this one only hides the panel and does not record the
        // my-tab time.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                GuideLoginNotify.this.setVisibility(View.GONE);
            }
        }, 3000L, TimeUnit.MILLISECONDS);
    }

    public void showShareNotify(int value, String url) {
        // Shows the share title and hides the login title; the URL goes to the image view with no
        // emptiness check.
        this.valueText.setText(NumberFormatUtil.format(value));
        this.pointImage.setImageURI(url);
        this.shareTitle.setVisibility(View.VISIBLE);
        this.loginTitle.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }
}
