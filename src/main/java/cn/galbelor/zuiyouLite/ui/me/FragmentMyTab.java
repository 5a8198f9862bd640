/*
 * Builds the profile tab screen from cached account data, then refreshes it from the network.
 * onCreate reads member info, like count and banner list from the cached account. onViewCreated
 * paints the header, banner and feature rows from that snapshot. Each onResume syncs the day/night
 * switch, the settings badge and the youth-protection label, then calls loadAccount. loadAccount
 * registers the fragment as an account-state listener and either shows the logged-out header or
 * draws the cached logged-in header and starts a fetch. The single click handler event routes taps
 * on eight rows to their screens, and the bound views are usable only between onCreateView and
 * onDestroyView.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import skin.core.ThemeManager;

import skin.base.res.core.SkinManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.melsania.util.DeviceUtils;
import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.abtest.ABTestConfig;
import cn.galbelor.zuiyouLite.api.abtest.entity.PlaceholderEntity;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.setting.SettingActivity;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionActivity;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionHelper;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.guide.InviteCodeDialog;
import cn.galbelor.zuiyouLite.widget.skin.DayNightSwitch;
import cn.galbelor.zuiyouLite.widget.skin.SkinSwitchListener;

import com.common.ui.statusbar.StatusBarUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.WebViewUrl;
import com.netease.gamecenter.ui.GameCenterActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Implements the account-state listener so that a login or logout calls loadAccount(false), which
 * redraws the header without posting the reward tab state.
 */
public class FragmentMyTab extends Fragment implements AccountManager.AccountStateListener {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, after which
     * every bound view field is null.
     */
    private Unbinder unbinder;

    @BindView(R.id.my_tab_new_header)
    MyTabNewHeader headerView;

    @BindView(R.id.my_tab_login_header)
    MyTabLoginHeader loginHeader;

    @BindView(R.id.my_tab_data_layout)
    MyTabDataLayout dataLayout;

    @BindView(R.id.my_tab_epaulet_Layout)
    MyTabEpauletLayout epauletLayout;

    @BindView(R.id.my_tab_banner_view)
    MyTabBannerView bannerView;

    @BindView(R.id.my_tab_night_model)
    DayNightSwitch nightSwitch;

    @BindView(R.id.my_tab_epaulet_divide)
    View divideEpaulet;

    /**
     * Badge driven by the SETTING_BADGE_KEY preference: onResume shows it when the flag is true,
     * and tapping the settings row clears the flag.
     */
    @BindView(R.id.my_tab_setting_warn)
    View settingWarn;

    @BindView(R.id.my_tab_input_layout)
    View inputLayout;

    @BindView(R.id.my_tab_input_tip)
    TextView inviteTipText;

    @BindView(R.id.my_tab_input_img)
    SimpleDraweeView inviteTipImage;

    @BindView(R.id.my_tab_welfare_layout)
    View welfareLayout;

    @BindView(R.id.my_tab_gamecenter_layout)
    View gamecenterLayout;

    @BindView(R.id.my_tab_switch)
    View nightSwitchLayout;

    @BindView(R.id.my_tab_young_status)
    TextView youngStatus;


    @BindView(R.id.my_tab_arrow_one)
    ImageView arrowOne;
    @BindView(R.id.my_tab_arrow_two)
    ImageView arrowTwo;
    @BindView(R.id.my_tab_arrow_three)
    ImageView arrowThree;
    @BindView(R.id.my_tab_arrow_four)
    ImageView arrowFour;


    /**
     * Profile snapshot taken in onCreate and replaced by each successful fetch, so the header and
     * the stored counts stay in step.
     */
    private MemberInfoBean memberInfo;
    /**
     * headerView.bindMemberInfo receives this field rather than the account's own count, so it
     * must be updated before updateLoggedInHeader runs, as onSuccess does.
     */
    private int likeCount;
    private List<ActivityConfigInfo> activityConfigs;
    /**
     * Filled from the experiment config in initContent.
     */
    private PlaceholderEntity nightModeTest;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);

        // Read before any view exists, so initContent can paint the header and banner from cache
        // at once, ahead of the fetch started in onResume.
        memberInfo = CacheConfig.getAccountHelper().getMemberInfo();
        likeCount = CacheConfig.getAccountHelper().getLikeCount();
        activityConfigs = CacheConfig.getAccountHelper().getBannerList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mRootView = inflater.inflate(R.layout.fragment_my_tab_new, container, false);
        // Fills every @BindView field and attaches the @OnClick handler. It must run before any
        // bound field is used, and that use starts in onViewCreated.
        unbinder = ButterKnife.bind(this, mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initContent runs here, after binding, because it touches the bound views.
        initContent();
        initBannerForeground();

        // This runs after initContent, so on devices matched by isTargetDevice the game center row
        // is hidden even when the config flag enabled it.
        if (DeviceUtils.isTargetDevice()) {
            View gamecenterLayout = view.findViewById(R.id.my_tab_gamecenter_layout);
            gamecenterLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the switch with the current theme on each resume, so a theme change made on
        // another screen shows here.
        nightSwitch.setNightMode(ThemeManager.getInstance().isNightMode(), false);
        // true makes a successful fetch also post the reward tab state. Account-state callbacks
        // pass false instead.
        loadAccount(true);

        SharedPreferences preferences = CacheConfig.getCommonPrefs();
        // A key that was never written reads as false, so the badge stays hidden.
        boolean showSettingWarn = preferences.getBoolean("SETTING_BADGE_KEY", false);
        if (showSettingWarn) {
            settingWarn.setVisibility(View.VISIBLE);
        } else {
            settingWarn.setVisibility(View.GONE);
        }

        nightSwitchLayout.setVisibility(View.VISIBLE);
        // Read again on each resume, so the label reflects any change made in
        // YouthProtectionActivity.
        youngStatus.setText(YouthProtectionHelper.isProtectionEnabled() ? "已开启" : "未开启");
    }

    @Override
    public void onDestroyView() {
        // Clears the bound fields and click listeners. The header methods null-check each view, so
        // a fetch callback arriving after this point leaves the views alone.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStateChanged(boolean isLogin) {
        // isLogin is ignored. The method rereads the cached account, so both login and logout land
        // on the matching header.
        loadAccount(false);
    }

    /**
     * All eight row ids route to this one handler. The switch on the view id picks the action, and
     * an id with no case does nothing.
     */
    @OnClick({R.id.my_tab_setting_layout,
            R.id.my_tab_honor_layout,
            R.id.my_tab_download_layout,
            R.id.my_tab_input_layout,
            R.id.my_tab_novel,
            R.id.my_tab_welfare_layout,
            R.id.my_tab_young_layout,
            R.id.my_tab_gamecenter_layout})
    public void event(View view) {
        switch (view.getId()) {
            case R.id.my_tab_setting_layout: {
                SettingActivity.start(getContext(), -1);
                // Clears the badge flag so the next onResume hides settingWarn. apply writes the
                // preference asynchronously.
                SharedPreferences preferences = CacheConfig.getCommonPrefs();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("SETTING_BADGE_KEY", false);
                editor.apply();
                MobclickAgent.onEvent(getContext(), "ev_click_setting");
            }
            break;
            case R.id.my_tab_input_layout: {
                InviteCodeDialog.showInviteDialog(getContext());
            }
            break;
            case R.id.my_tab_download_layout: {
                MydownloadActivity.start(getContext());
            }
            break;
            case R.id.my_tab_novel: {
                // The page address carries the device id from AppController as a query value.
                JsBridgeParams param = JsBridgeParams.create("小说推荐",
                        "http://pub.ibreader.com/?cid=YOUR_CHANNEL_ID&did=" + AppController.instance().deviceID());
                WebActivity.open(getContext(), param);
                MobclickAgent.onEvent(getContext(), "ev_click_novel");
            }
            break;
            case R.id.my_tab_honor_layout: {
                // The template is passed through ApiUrls.resolve before WebActivity opens it under
                // the honor string title.
                String keyword = ApiUrls.resolve("https://$$/pp/honorlist");
                JsBridgeParams params = JsBridgeParams.create(getResources().getString(R.string.honor), keyword);
                WebActivity.open(getContext(), params);
                MobclickAgent.onEvent(getContext(), "ev_click_honor");
            }
            break;
            case R.id.my_tab_welfare_layout: {
                // A configured market card url is used when present. A null or empty value falls
                // back to the fixed address, and ACTION_VIEW hands the result to whatever activity
                // handles that Uri.
                String url = CacheConfig.getConfigManager().getMarketCardUrl();
                String welfareUrl = TextUtils.isEmpty(url) ?
                        "https://welfare.example/case/mould/prerelease/landing.html?scId=tdScanCode&merc_uid=MERCHANT_UID&chnl_uid=CHANNEL_UID&dev_uid=DEVICE_UID" : url;
                Uri url_p = Uri.parse(welfareUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, url_p);
                startActivity(intent);
            }
            break;
            case R.id.my_tab_young_layout: {
                // Guests are sent to login first, and only a non-guest account reaches the
                // youth-protection screen.
                if (AccountManager.getInstance().isGuest()) {
                    ActivityLogin.start(getContext());
                } else {
                    YouthProtectionActivity.start(getContext());
                }
            }
            break;
            case R.id.my_tab_gamecenter_layout: {
                MobclickAgent.onEvent(getContext(), "ev_163_game");

                // The game center activity receives its page address through the url extra.
                Intent intent = new Intent(getContext(), GameCenterActivity.class);
                intent.putExtra("url", WebViewUrl.getWebViewUrl());
                getContext().startActivity(intent);
            }
            break;
        }
    }

    /**
     * Sets the day-mode cover from the skin manager at startup. The night switch listener later
     * replaces it with a plain color for the chosen mode.
     */
    private void initBannerForeground() {
        bannerView.setForeground(SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model));
    }

    private void initContent() {

        // Draws from the snapshot cached in onCreate. A null or empty banner list hides bannerView
        // inside setBannerStructList.
        headerView.bindMemberInfo(memberInfo, likeCount);
        bannerView.setBannerStructList(activityConfigs);

        nightModeTest = ABTestConfig.getExperiment("pipi_night_mode", PlaceholderEntity.class);

        // Both rows follow config flags. onViewCreated may still hide the game center row after
        // this.
        welfareLayout.setVisibility(CacheConfig.getConfigManager().isMarketPhoneCardEnabled() ? View.VISIBLE : View.GONE);
        gamecenterLayout.setVisibility(CacheConfig.getConfigManager().isGamecenterEnabled() ? View.VISIBLE : View.GONE);

        // On each toggle the theme is first applied to the window and then flipped. The status bar
        // mode is set only on Android M and later, and the banner cover switches to the color
        // resource for the new mode.
        nightSwitch.setListener(new SkinSwitchListener() {
            @Override
            public void onSwitched(boolean nightMode) {
                ThemeManager.getInstance().applyToWindow(getActivity().getWindow());
                if (nightMode) {
                    ThemeManager.enableNightMode();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        StatusBarUtil.setStatusBarDarkMode(getActivity().getWindow(), false);
                    }
                    bannerView.setForeground(new ColorDrawable(
                            getActivity().getResources().
                                    getColor(R.color.layer_cover_skin_model_night)));

                } else {
                    ThemeManager.disableNightMode();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        StatusBarUtil.setStatusBarDarkMode(getActivity().getWindow(), true);
                    }
                    bannerView.setForeground(new ColorDrawable(
                            getActivity().getResources().
                                    getColor(R.color.layer_cover_skin_model)));
                }
            }
        });
    }

    /**
     * Registers the listener and branches on the cached account. A null or guest account gets the
     * logged-out header. Any other account is drawn from cache at once and then redrawn when the
     * fetch returns.
     */
    private void loadAccount(final boolean refreshReward) {
        AccountManager.getInstance().addListener(this);
        Account account = CacheConfig.getAccountHelper();
        if (account == null || account.isGuest()) {
            showLoggedOutHeader(account);
        } else {
            updateLoggedInHeader(account);
            AccountManager.getInstance().fetchAccountInfo(new AccountManager.LoginCallback() {
                @Override
                public void onSuccess(Account data) {
                    // A null result leaves the drawn header and the stored counts untouched.
                    if (data == null) {
                        return;
                    }
                    // Fields are updated first because updateLoggedInHeader reads likeCount from
                    // the field.
                    likeCount = data.getLikeCount();
                    memberInfo = data.getMemberInfo();
                    updateLoggedInHeader(data);
                    if (refreshReward) {
                        MyTabRewardHelper.postTabState();
                    }
                    // Stores the fresh like and fans counts in the common preferences.
                    SharedPreferences preferences = CacheConfig.getCommonPrefs();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("kMemberLikeKey", likeCount);
                    editor.putInt("kMemberFansKey", memberInfo.fansCount);
                    editor.apply();
                }

                @Override
                public void onError(Throwable error) {
                    // Failures are only reported, and the header keeps the cached data drawn
                    // before the fetch.
                    ErrorReporter.report(error);
                }
            });
        }
    }

    /**
     * Switches to the logged-in layout: the member header, epaulet row and divider are shown,
     * loginHeader is hidden, the banners are reloaded, and the invite row follows the account
     * flag. Each view is null-checked, so a call after onDestroyView changes nothing.
     */
    private void updateLoggedInHeader(Account account) {
        if (account == null) {
            return;
        }

        if (headerView != null) {
            // likeCount comes from the field, not from the account passed in.
            headerView.bindMemberInfo(account.getMemberInfo(), likeCount);
            headerView.setPointValue(account.getPointValue());
            headerView.setVisibility(View.VISIBLE);
        }

        if (loginHeader != null) {
            loginHeader.setVisibility(View.GONE);
        }
        if (epauletLayout != null) {
            epauletLayout.setEpauletValue(account.getMemberInfo().epauletPPList);
            epauletLayout.setVisibility(View.VISIBLE);
        }
        if (divideEpaulet != null) {
            divideEpaulet.setVisibility(View.VISIBLE);
        }
        if (bannerView != null) {
            // A non-empty list makes the banner visible again after showLoggedOutHeader hid it. A
            // null or empty list hides it.
            bannerView.setBannerStructList(account.getBannerList());
        }

        if (inputLayout != null) {
            inputLayout.setVisibility(account.isInviteEnabled() ? View.VISIBLE : View.GONE);
        }

        // The tip text and image keep their previous content when the account gives an empty
        // value.
        if (inviteTipText != null && !TextUtils.isEmpty(account.getInviteTipText())) {
            inviteTipText.setText(account.getInviteTipText());
        }

        if (inviteTipImage != null && !TextUtils.isEmpty(account.getInviteTipImageUrl())) {
            inviteTipImage.setImageURI(account.getInviteTipImageUrl());
        }

    }

    /**
     * Shows loginHeader and hides the member header, epaulet row, divider and banner. account may
     * be null.
     */
    private void showLoggedOutHeader(Account account) {

        if (loginHeader != null) {
            loginHeader.setVisibility(View.VISIBLE);
        }
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        if (epauletLayout != null) {
            epauletLayout.setVisibility(View.GONE);
        }
        if (divideEpaulet != null) {
            divideEpaulet.setVisibility(View.GONE);
        }
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }

        if (inputLayout != null) {

            // A guest account whose invite flag is set still shows the invite row. A null account
            // hides it.
            inputLayout.setVisibility(account != null && account.isInviteEnabled() ? View.VISIBLE : View.GONE);
        }
    }
}
