/*
 * Renders the profile tab header and handles its taps. It shows the avatar and counts, a row of
 * epaulets with a count label, and a "length" badge with an animated logo and a number. Taps on
 * the avatar, info, fans, following and length areas lead to the matching screens. Most of these
 * paths are gated by a phone-binding check, which runs only when the context is a
 * FragmentActivity. The fields userId and lengthUrl are shared state: click handlers read them,
 * and only setPointValue writes lengthUrl.
 */
package cn.galbelor.zuiyouLite.ui.me;

import cn.galbelor.base.util.NumberFormatUtil;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.melsania.image.loader.ImageLoader;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.EpauletPP;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.me.edit.ActivityEditProfile;
import cn.galbelor.zuiyouLite.ui.user.fans.ActivityFansList;
import cn.galbelor.zuiyouLite.ui.user.follower.ActivityFollowerList;
import cn.galbelor.zuiyouLite.ui.user.member.EpauletView;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.guide.GuideUtils;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyTabHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Shows the animated logo for the length badge. It reloads only when the logo URL differs from
     * lengthLogoUrl.
     */
    private WebImageView lengthGif;
    private TextView lengthText;
    private AvatarView avatarView;
    private TextView accountText;
    private TextView nameText;
    private TextView dayText;
    private TextView fansText;
    private TextView likeText;
    private TextView attendText;
    private TextView epauletInfoText;
    private LinearLayout epauletContainer;
    private View lengthLayout;
    private View epauletLayout;
    private View epauletDivider;
    /**
     * The length entry meant for guests. setPointValue hides it and shows lengthLayout instead.
     */
    private View guestLengthView;
    private View lengthInfoView;
    private View redCircleNoLogin;
    private View redCircleLogin;
    private View loginView;
    private View arrowView;

    /**
     * The URL of the logo currently loaded into lengthGif. It is used only to skip reloading the
     * same image.
     */
    private String lengthLogoUrl;
    /**
     * The profile owner's id. It is compared with the logged-in account id to choose between
     * self-only actions and viewing another user.
     */
    private long userId;
    /**
     * The target page for the length badge. openLengthPage does nothing while it is null or empty.
     */
    private String lengthUrl;

    public MyTabHeaderView(Context context) {
        this(context, null);
    }

    public MyTabHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTabHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_tab_header_view, this);
        findViews();
        bindListeners();
        // Starts with no cached logo, so the first valid setPointValue call always loads the
        // image.
        lengthLogoUrl = null;
    }

    private void findViews() {
        avatarView = findViewById(R.id.my_header_avatar_view);
        accountText = findViewById(R.id.my_header_account);
        nameText = findViewById(R.id.my_header_name);
        dayText = findViewById(R.id.my_header_day);
        fansText = findViewById(R.id.my_header_fans);
        likeText = findViewById(R.id.my_header_like);
        attendText = findViewById(R.id.my_header_attend);
        epauletInfoText = findViewById(R.id.my_header_epaulet_info);

        epauletLayout = findViewById(R.id.my_header_epaulet_layout);
        epauletContainer = findViewById(R.id.my_header_epaulet_container);

        epauletDivider = findViewById(R.id.my_header_epaulet_divide);

        loginView = findViewById(R.id.my_header_login);
        arrowView = findViewById(R.id.my_header_arrow);

        lengthGif = findViewById(R.id.my_header_length_gif);
        lengthText = findViewById(R.id.my_header_length_text);
        lengthLayout = findViewById(R.id.my_header_length_layout);
        guestLengthView = findViewById(R.id.my_header_guest_length);
        lengthInfoView = findViewById(R.id.my_header_length_info);
        redCircleNoLogin = findViewById(R.id.my_header_red_circle_no_login);
        redCircleLogin = findViewById(R.id.my_header_red_circle_login);
    }

    /**
     * The findViews call must run first, because guestLengthView, avatarView and loginView are
     * dereferenced here.
     */
    private void bindListeners() {
        findViewById(R.id.my_header_info_layout).setOnClickListener(this);
        findViewById(R.id.my_header_fans_layout).setOnClickListener(this);
        findViewById(R.id.my_header_attend_layout).setOnClickListener(this);
        findViewById(R.id.my_header_length_layout).setOnClickListener(this);

        guestLengthView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        // Avatar taps can arrive through both the plain click listener and this avatar callback,
        // and both lead to onAvatarClick.
        avatarView.setOnAvatarClickListener(
                new AvatarView.OnAvatarClickListener() {
                    @Override
                    public void onAvatarClick(Rect itemRect) {
                        MyTabHeaderView.this.onAvatarClick();
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; an id not listed is ignored.
        switch (v.getId()) {
            case R.id.my_header_avatar_view:
                onAvatarClick();
                break;
            case R.id.my_header_info_layout:
                openMemberDetail();
                break;
            case R.id.my_header_fans_layout:
                openFansList();
                break;
            case R.id.my_header_attend_layout:
                openFollowerList();
                break;
            case R.id.my_header_guest_length:
                // Resets the guide-shown state before going on, on both length entries.
                GuideUtils.resetGuideShown();
                CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1000);
                break;
            case R.id.my_header_length_layout:
                GuideUtils.resetGuideShown();
                openLengthPage();
                break;
            case R.id.my_header_login:
                // Returns early unless the context is a FragmentActivity, which the checker
                // requires.
                if (!(getContext() instanceof FragmentActivity)) {
                    return;
                }
                CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1000);
                break;
        }
    }

    /**
     * A guest always goes to the member detail screen. A logged-in user tapping their own avatar,
     * where the account id equals userId, gets the profile editor. Anyone else's avatar leads to
     * member detail.
     */
    private void onAvatarClick() {
        if (CacheConfig.getAccountHelper().isGuest()) {
            openMemberDetail();
        } else {
            if (CacheConfig.getAccountHelper().getUserId() == userId) {
                ActivityEditProfile.start(getContext());
            } else {
                openMemberDetail();
            }
        }
    }

    private void openMemberDetail() {
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        // Launches only when the phone-binding check with request code 1012 passes.
        if (CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1012)) {
            MemberActivity.launch(getContext(), null, userId);
        }
    }

    /**
     * For the user's own profile, the following list opens only after the phone-binding check and
     * gets true as its flag. For another user's profile it opens immediately with false.
     * openFansList follows the same pattern with request code 1008.
     */
    private void openFollowerList() {
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        if (userId == CacheConfig.getAccountHelper().getUserId()) {
            if (CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1009)) {
                ActivityFollowerList.start(getContext(), userId, true);
            }
        } else {
            ActivityFollowerList.start(getContext(), userId, false);
        }
    }

    private void openFansList() {
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        if (userId == CacheConfig.getAccountHelper().getUserId()) {
            if (CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1008)) {
                ActivityFansList.start(getContext(), userId, true);
            }
        } else {
            ActivityFansList.start(getContext(), userId, false);
        }
    }

    /**
     * Silently does nothing outside a FragmentActivity or when no length URL has been set.
     */
    private void openLengthPage() {
        if (getContext() instanceof FragmentActivity) {
            if (TextUtils.isEmpty(lengthUrl)) {
                return;
            }
            if (CertifyChecker.checkPhoneBind((FragmentActivity) getContext(), "member_detail", 1011)) {
                JsBridgeParams jsBridgeParams = JsBridgeParams.create("我的长度", lengthUrl);
                WebActivity.open(getContext(), jsBridgeParams);
            }
            // Recorded whenever a URL exists, even if the binding check blocks the page.
            MobclickAgent.onEvent(getContext(), "ev_click_kun");
        }
    }

    /**
     * Shows or hides the epaulet section together with its divider. The row is rebuilt and padded
     * to four slots the same way MyTabEpauletLayout does it.
     */
    private void setEpauletValue(List<EpauletPP> epaulets) {
        if (epaulets == null || epaulets.isEmpty()) {
            epauletLayout.setVisibility(View.GONE);
            epauletDivider.setVisibility(GONE);
            return;
        }

        epauletLayout.setVisibility(View.VISIBLE);
        epauletDivider.setVisibility(VISIBLE);

        epauletContainer.removeAllViews();
        // The count label is set before the badge views are rebuilt; see formatEpauletInfo for its
        // format.
        epauletInfoText.setText(formatEpauletInfo(epaulets.size()));

        // 更新肩章
        for (EpauletPP epaulet : epaulets) {
            EpauletView view = new EpauletView(getContext(), epaulet.imgUrl, epaulet.clickUrl, false);
            epauletContainer.addView(view);
        }
        if (epaulets.size() >= 4) {
            return;
        }

        // With 1 badge, diff is 0, so the loop adds three placeholders for four slots.
        int diff = epaulets.size() - 1;
        for (int i = diff; i < 3; i++) {
            EpauletView view = new EpauletView(getContext(), false);
            epauletContainer.addView(view);
        }
    }

    /**
     * Builds the "count/total" label, zero-padding single digits, with a total of at least four.
     * For example, 3 gives "03/04", 5 gives "05/05" and 12 gives "12/12".
     */
    private String formatEpauletInfo(int epauletCount) {
        if (epauletCount >= 10) {
            return epauletCount + "/" + epauletCount;
        }
        if (epauletCount >= 4) {
            return "0" + epauletCount + "/0" + epauletCount;
        }
        return "0" + epauletCount + "/04";
    }

    /**
     * Always switches from the guest entry to the logged-in length layout. The badge content is
     * then hidden when there is no point data, no logo URL, or a point of zero or less.
     */
    public void setPointValue(MemberPoint point) {
        if (lengthLayout == null || guestLengthView == null) {
            return;
        }
        lengthLayout.setVisibility(VISIBLE);
        guestLengthView.setVisibility(GONE);
        if (point == null || TextUtils.isEmpty(point.logoUrl) || point.point <= 0) {
            // Clearing the cached logo forces a reload the next time valid data arrives. lengthUrl
            // is left unchanged on this path.
            lengthLogoUrl = null;
            if (lengthGif != null) {
                lengthGif.setVisibility(GONE);
            }
            if (lengthText != null) {
                lengthText.setVisibility(GONE);
            }
            if (lengthInfoView != null) {
                lengthInfoView.setVisibility(GONE);
            }
            return;
        }

        if (lengthGif != null) {
            lengthGif.setVisibility(VISIBLE);
            if (!point.logoUrl.equals(lengthLogoUrl)) {
                // Builds a Fresco controller that auto-plays the animated logo. The scale type is
                // applied to the view before the controller is attached.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(point.logoUrl))
                        .setAutoPlayAnimations(true).build();
                ImageLoader.with(getContext())
                        .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .into(lengthGif);
                lengthGif.setController(controller);
                // Remembered so that repeated calls with the same logo do not restart the
                // animation.
                lengthLogoUrl = point.logoUrl;
            }
        }

        if (lengthText != null && lengthInfoView != null) {
            lengthText.setVisibility(point.point > 0 ? VISIBLE : GONE);
            lengthInfoView.setVisibility(point.point > 0 ? VISIBLE : GONE);
            // The point value is shown through NumberFormatUtil.format, not as the raw number.
            lengthText.setText(NumberFormatUtil.format(point.point));
        }
        // An empty click URL is normalised to null, which disables taps on the length badge.
        lengthUrl = TextUtils.isEmpty(point.clickUrl) ? null : point.clickUrl;
    }
}
