/*
 * Builds the "my data" entry grid on the profile tab and routes each tap to its destination
 * screen. Construction reads skin attributes, inflates the layout, attaches this view as the click
 * listener for every entry, and tints the icons. Most entries first pass a phone-binding check
 * through isLoginAllowed, then record an analytics event. When the skin changes, onSkinChanged
 * reapplies the skin attributes and tints the icons again with the new color.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import skin.base.res.core.SkinManager;
import skin.core.view.SkinAware;
import theme.core.widget.helper.SkinViewHelper;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.OpenActivityUtils;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.me.history.ActivityLocalHistoryList;
import cn.galbelor.zuiyouLite.ui.me.post.ActivityMyPostList;
import cn.galbelor.zuiyouLite.ui.me.review.ActivityMyReviewList;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 我的页面-数据条目显示
 */
public class MyTabDataLayout extends LinearLayout implements View.OnClickListener, SkinAware {

    /**
     * Created during field initialisation, so it exists before the constructor body calls
     * loadFromAttributes and before onSkinChanged can run; the null check in onSkinChanged is
     * still kept.
     */
    private SkinViewHelper skinHelper = new SkinViewHelper(this);

    public MyTabDataLayout(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors chain to the three-argument one with null attributes and a zero
     * default style, so inflation and tinting happen exactly once per instance.
     */
    public MyTabDataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTabDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Skin attributes are read before the child layout is inflated.
        skinHelper.loadFromAttributes(attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates straight into this LinearLayout. Every findViewById below depends on the ids in
        // that layout, so a missing id makes the call return null and the chained
        // setOnClickListener throws.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_tab_data_layout, this);
        findViewById(R.id.my_data_post).setOnClickListener(this);
        findViewById(R.id.my_data_comment).setOnClickListener(this);
        findViewById(R.id.my_data_like).setOnClickListener(this);
        findViewById(R.id.my_data_collect).setOnClickListener(this);
        findViewById(R.id.my_data_defeat).setOnClickListener(this);
        findViewById(R.id.my_data_history).setOnClickListener(this);
        findViewById(R.id.my_data_feedback).setOnClickListener(this);
        findViewById(R.id.my_data_black_house).setOnClickListener(this);
        // Tinting has to follow inflation because the icon views only exist after it.
        tintIcons();
    }

    /**
     * Applies the same skin color to each of the eight entry icons. The color is read from
     * SkinManager at call time, so a later skin switch needs another call.
     */
    private void tintIcons() {
        ImageView postIcon = findViewById(R.id.my_data_post_icon);
        postIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ImageView commentIcon = findViewById(R.id.my_data_comment_icon);
        commentIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ImageView likeIcon = findViewById(R.id.my_data_like_icon);
        likeIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ImageView collectIcon = findViewById(R.id.my_data_collect_icon);
        collectIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ImageView defeatIcon = findViewById(R.id.my_data_defeat_icon);
        defeatIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ImageView historyIcon = findViewById(R.id.my_data_history_icon);
        historyIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ImageView feedbackIcon = findViewById(R.id.my_data_feedback_icon);
        feedbackIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        ImageView blackHouseIcon = findViewById(R.id.my_data_black_house_icon);
        blackHouseIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.my_data_post:
                // The screen opens only when the phone-binding check passes. The request code
                // passed to the check differs per entry.
                if (isLoginAllowed(1001)) {
                    ActivityMyPostList.start(getContext(), 0);
                }
                // The analytics event is recorded even when the check fails and no screen opens.
                MobclickAgent.onEvent(getContext(), "ev_click_my_post");
                break;
            case R.id.my_data_comment:
                if (isLoginAllowed(1002)) {
                    ActivityMyReviewList.start(getContext());
                }
                MobclickAgent.onEvent(getContext(), "ev_click_my_review");
                break;
            case R.id.my_data_like:
                if (isLoginAllowed(1004)) {
                    // Reuses the post-list screen with mode 1, where the post entry uses 0 and the
                    // collect entry uses 2.
                    ActivityMyPostList.start(getContext(), 1);
                }
                MobclickAgent.onEvent(getContext(), "ev_click_my_like");
                break;
            case R.id.my_data_collect:
                if (isLoginAllowed(1003)) {
                    ActivityMyPostList.start(getContext(), 2);
                }
                MobclickAgent.onEvent(getContext(), "ev_click_my_favor");
                break;
            case R.id.my_data_defeat:
                // Opens directly with no phone-binding check.
                OpenActivityUtils.openGuardPage(getContext());
                MobclickAgent.onEvent(getContext(), "guard_from_profile");
                break;
            case R.id.my_data_history:
                if (isLoginAllowed(1001)) {
                    // Passes the same request code 1001 as the post entry.
                    ActivityLocalHistoryList.start(getContext());
                }
                MobclickAgent.onEvent(getContext(), "ev_click_history");
                break;
            case R.id.my_data_feedback:
                // Opens the feedback page in the in-app web view with no login gate; the
                // black-house entry below works the same way.
                JsBridgeParams webParams = JsBridgeParams.create("用户反馈", "https://feedback.web.example/");
                WebActivity.open(getContext(), webParams);
                MobclickAgent.onEvent(getContext(), "ev_click_feedback");
                break;
            case R.id.my_data_black_house:
                JsBridgeParams blackHouseParams = JsBridgeParams.create("小黑屋", "https://h5.web.example/pp/darkroom");
                WebActivity.open(getContext(), blackHouseParams);
                MobclickAgent.onEvent(getContext(), "ev_click_black_house");
                break;
        }
    }

    /**
     * Returns false without checking anything when the context is not a FragmentActivity, for
     * example a plain Context or null. Otherwise it returns the checker's result, so true means
     * the caller may open the screen now.
     */
    private boolean isLoginAllowed(int requestCode) {
        if (getContext() != null && getContext() instanceof FragmentActivity) {
            return CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "me_tab", requestCode);
        }
        return false;
    }

    @Override
    public void onSkinChanged() {
        if (skinHelper != null) {
            skinHelper.applySkin();
        }
        // Retints after the skin is applied, because the icon color filters are fixed values and
        // would otherwise keep the old skin's color.
        tintIcons();
    }
}
