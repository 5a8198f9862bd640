/*
 * Main screen that hosts five bottom tabs: home (youth or normal variant), follow, a post icon
 * built without a fragment class, messages and me. onCreate must run initTabs before setupTabHost
 * and setupPublishDialog, because both read the MainTab list by fixed index. After that it
 * requests permissions, routes the launch intent and queues the update dialog and ad-config check
 * through MainHandler. Badge and alert counts arrive through EventBus subscribers and LiveEventBus
 * observers, which funnel into updateBadge or AlertCountLayout. onResume re-queues delayed work
 * and swaps the home fragment if youth mode changed; onPause drops every pending handler message.
 */
package cn.galbelor.zuiyouLite.ui.main;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.aop.permission.PermissionCallback;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionManager;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.MessageToast;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.OpenActivityUtils;
import cn.galbelor.zuiyouLite.common.cache.CacheCleaner;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.common.cache.VersionUpdater;
import cn.galbelor.zuiyouLite.common.network.NetworkMonitor;
import cn.galbelor.zuiyouLite.download.ApkInstallReceiver;
import cn.galbelor.zuiyouLite.event.EnabledChangeEvent;
import cn.galbelor.zuiyouLite.event.FollowChangeEvent;
import cn.galbelor.zuiyouLite.event.MemberPointEvent;
import cn.galbelor.zuiyouLite.event.ShowPublishDialogEvent;
import cn.galbelor.zuiyouLite.event.PageReloadEvent;
import cn.galbelor.zuiyouLite.event.PositionEvent;
import cn.galbelor.zuiyouLite.event.RefreshEvent;
import cn.galbelor.zuiyouLite.push.event.MeFragmentCountEvent;
import cn.galbelor.zuiyouLite.push.event.PushBadgeEvent;
import cn.galbelor.zuiyouLite.push.permission.PushNotifyPermissionManager;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.report.reporter.PermissionReporter;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.follow.FragmentTopic;
import cn.galbelor.zuiyouLite.ui.home.FragmentHome;
import cn.galbelor.zuiyouLite.ui.home.HomeRefreshEvent;
import cn.galbelor.zuiyouLite.ui.home.YouthFragmentHome;
import cn.galbelor.zuiyouLite.ui.main.widget.AlertCountLayout;
import cn.galbelor.zuiyouLite.ui.main.widget.MainTab;
import cn.galbelor.zuiyouLite.ui.main.widget.NullableFragmentTabHost;
import cn.galbelor.zuiyouLite.ui.me.FragmentMyTab;
import cn.galbelor.zuiyouLite.ui.message.FragmentMessage;
import cn.galbelor.zuiyouLite.ui.publish.FragmentPublishDialog;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionHelper;
import cn.galbelor.zuiyouLite.ui.splash.SplashActivity;
import cn.galbelor.zuiyouLite.widget.checkable.BackInterceptHelper;
import cn.galbelor.zuiyouLite.widget.guide.GuideBottomAnimHint;
import cn.galbelor.zuiyouLite.widget.guide.GuideLoginNotify;

import com.solvevio.liveeventbus.LiveEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class MainActivity extends BaseActivity {

    /**
     * Assigned in setupTabHost; the null checks elsewhere cover callbacks that could arrive before
     * it is set.
     */
    NullableFragmentTabHost tabHost;
    /**
     * Youth-mode setting that was in force when the home fragment was chosen; refreshHomeTab
     * compares it with the live setting to decide whether tab 0 must be swapped.
     */
    boolean protectMode;
    ApkInstallReceiver installReceiver;
    /**
     * Message 105 is re-sent on every onResume, so this flag limits checkNewAdCfg to one call per
     * activity instance.
     */
    private boolean adCfgChecked;

    /**
     * Plain launch from the splash screen; no extras, so handleIntent finds no url to open.
     */
    public static void start(SplashActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * NEW_TASK lets a non-activity context start this screen; the url extra is later consumed by
     * handleIntent, from onCreate or onNewIntent.
     */
    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_url_string", url);
        context.startActivity(intent);

        DataManager.getInstance().setEnterType(5);
    }

    /**
     * Starting at 0 means the first back press is always more than 3000 ms after it, so it only
     * shows the exit toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Created on the main thread with the activity, so its messages run on the main looper.
     */
    private Handler handler = new MainHandler();

    private GuideLoginNotify loginNotify;
    private GuideBottomAnimHint bottomAnimHint;

    private FragmentPublishDialog publishDialog;
    private AlertCountLayout alertCountLayout;

    /**
     * Handles two message codes: 101 is sent once, 1 s after onCreate, and 105 is sent 4 s after
     * each onResume; onPause cancels both.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                VersionUpdater.getInstance().showUpdateDialog(MainActivity.this);
            } else if (msg.what == 105) {
                if (!adCfgChecked) {
                    // Passing true and then setting the flag means later 105 messages from further
                    // resumes do nothing.
                    AdConfigManager.getInstance().checkNewAdCfg(true);
                    adCfgChecked = true;
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called before any tab or permission setup, so app-level initialisation precedes the tab
        // fragments being created.
        AppController.instance().initWhenEnterApp();


        //当前是否是青少年模式
        protectMode = YouthProtectionHelper.isProtectionEnabled();

        //初始化tabs
        initTabs();
        //初始化hostTab
        setupTabHost();
        //获取SD的写入权限
        PermissionItem item = new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .deniedMessage("开启以下权限才能更方便的试用软件")
                .needGotoSetting(true)
                .rationalButton("确定")
                .rationalMessage("下载图片视频文件，需要读写权限")
                .runIgnorePermission(true)
                .settingText("前往");
        // Both callbacks write key_permission_has_check as true, so the flag records that the
        // storage prompt was answered, whatever the outcome; only the reported value differs.
        PermissionManager.with(this).request(item, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                CacheConfig.getCommonPrefs().edit().putBoolean("key_permission_has_check", true).apply();
                PermissionReporter.getInstance().updatePermission("permit_media", true);
            }

            @Override
            public void permissionDenied() {
                CacheConfig.getCommonPrefs().edit().putBoolean("key_permission_has_check", true).apply();
                PermissionReporter.getInstance().updatePermission("permit_media", false);
            }
        });
        //获取手机的IMEI和IMSI
        if (CacheConfig.getCommonPrefs() != null &&
                !CacheConfig.getCommonPrefs().getBoolean("permission_phone_state", false)) {
            // Phone-state permission is asked for at most once per install: the
            // permission_phone_state flag is written right after the request, not inside the
            // callbacks, so an unanswered prompt is not repeated.
            PermissionItem item2 = new PermissionItem(Manifest.permission.READ_PHONE_STATE)
                    .deniedMessage("开启以下权限为您更精准的推荐")
                    .needGotoSetting(true)
                    .rationalButton("确定")
                    .rationalMessage("读取手机唯一标识码，为您推荐不重复的内容")
                    .runIgnorePermission(true);
            PermissionManager.with(this).request(item2, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    PermissionReporter.getInstance().updatePermission("permit_imei_imsi", true);
                }

                @Override
                public void permissionDenied() {
                    PermissionReporter.getInstance().updatePermission("permit_imei_imsi", false);
                }
            });
            CacheConfig.getCommonPrefs().edit().putBoolean("permission_phone_state", true).apply();
        }

        // Appending "" turns the user id into a String whatever its type, e.g. 0 becomes "0".
        CrashReport.setUserId(CacheConfig.getAccountHelper().getUserId() + "");
        // When the activity is recreated from saved state the launch intent is not routed again,
        // so its url is not reopened.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        VersionUpdater.getInstance().checkVersion();
        // The version check starts now and its dialog is shown 1 s later via message 101; a pause
        // within that second drops the message, and nothing re-sends it.
        handler.sendEmptyMessageDelayed(101, 1000);

        loginNotify = (GuideLoginNotify) findViewById(R.id.day_login_dialog);
        bottomAnimHint = (GuideBottomAnimHint) findViewById(R.id.bottom_anim_hint);

        //初始化发布弹框
        setupPublishDialog();
        //设置提醒的数量
        setupAlertCount();

        // Observers are bound to this activity's lifecycle, so they need no manual removal in
        // onDestroy.
        observeLiveEvents();

        PushNotifyPermissionManager.getInstance().tryShowPermission(this, 1);
        CacheCleaner.trimCacheAsync();

        if (installReceiver == null) {
            installReceiver = new ApkInstallReceiver();
        }
        // ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so without the data scheme
        // the filter would match nothing.
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_PACKAGE_ADDED);
        f.addDataScheme("package");
        // A registration failure is swallowed; onDestroy guards its unregister call the same way.
        try {
            registerReceiver(installReceiver, f);
        } catch (Exception e) {
        }
        YouthProtectionHelper.showDangerHint(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        NetworkMonitor.refreshNetworkState();
        //获取"我"的消息推送
        int count = CacheConfig.getCommonPrefs().getInt("key_me_fragment_count", 0);
        // A stored nonzero count is reposted as a dot-only event; message(MeFragmentCountEvent)
        // turns it into a dot on tab 4 unless that tab is showing.
        if (count != 0) {
            MeFragmentCountEvent event = new MeFragmentCountEvent(count);
            event.showDotOnly = true;
            EventBus.getDefault().post(event);
        }

        // cmwap代理提示
        if (handler != null) {
            // After 3 s, a network diagnostic utility checks for a WAP connection on one
            // particular mobile operator and suggests switching APN; any exception from the lookup
            // is ignored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ("WAP".equalsIgnoreCase(com.netease.LDNetDiagnoUtils.LDNetUtil.getNetWorkType(BaseApplication.getAppContext()))
                                && "中国移动".equals(com.netease.LDNetDiagnoUtils.LDNetUtil.getMobileOperator(BaseApplication.getAppContext()))) {
                            ToastUtil.show("当前使用的是中国移动cmwap网，建议到apn设置里切换成cmnet网");
                        }
                    } catch (Exception ex) {

                    }
                }
            }, 3000);
            // Because onPause clears the handler, the ad-config message only fires if the screen
            // stays resumed for 4 s.
            handler.sendEmptyMessageDelayed(105, 4000);
        }

        // Runs on each resume so that toggling youth mode on another screen swaps the home
        // fragment on return.
        refreshHomeTab();
        YouthProtectionHelper.showUsageLimitDialog(this);
        YouthProtectionHelper.checkCurfew(this);
    }

    @Override
    protected void onPause() {
        // A fullscreen or second-floor video player is closed first, then any playback controller
        // is released, so video does not keep playing behind other screens.
        if (JZVideoPlayerManager.getSecondFloor() != null) {
            JZVideoPlayer.backPress();
        }
        if (JZVideoPlayerManager.getPlaybackController() != null) {
            JZVideoPlayerManager.getPlaybackController().release();
        }
        if (handler != null) {
            // A null token removes every pending message and runnable, including the delayed WAP
            // check and messages 101 and 105.
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent delivered to a running instance goes through the same routing as the launch
        // intent.
        handleIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The result is forwarded to the account and user stores when they exist, then two request
     * codes are handled here: 274 posts a page reload and 1111 switches to the messages tab (index
     * 3), each only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (CacheConfig.accountStore != null) {
            CacheConfig.accountStore.handleActivityResult(requestCode, resultCode, data);
        }

        if (CacheConfig.userStore != null) {
            CacheConfig.userStore.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK && requestCode == 274) {
            EventBus.getDefault().post(new PageReloadEvent());
        }
        if (resultCode == RESULT_OK && requestCode == 1111) {
            if (tabHost != null) {
                tabHost.setCurrentTab(3);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Priority order: registered back interceptors, then the video player, then returning to
        // the home tab, and only on the home tab the double-press exit check.
        if (BackInterceptHelper.handleBackPressed(this)) {
            return;
        } else if (JZVideoPlayer.backPress()) {
            return;
        } else if (tabHost != null && tabHost.getCurrentTab() != 0) {
            tabHost.setCurrentTab(0);
            return;
        }

        long thisTime = System.currentTimeMillis();
        // Example: a press at t=10000 shows the toast and records 10000; a press at 11500 is 1500
        // ms later, under 3000, so the activity finishes.
        if (thisTime - lastBackPressTime < 3000) {
            super.onBackPressed();

        } else {
            MessageToast.makeText(this, "再按一次返回键，退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = thisTime;
        }
    }

    @Override
    protected boolean enableSwipeBack() {
        // Swipe-back is turned off for the root screen, so back navigation goes only through
        // onBackPressed.
        return false;
    }

    /**
     * List order defines tab positions: 0 home, 1 follow, 2 post, 3 messages, 4 me; updateBadge,
     * onActivityResult and the listeners all rely on these indexes.
     */
    private ArrayList<MainTab> tabItems;

    /**
     * Last tab id passed to the change listener; starts empty and is compared with the me tab's
     * title before a dot is shown.
     */
    private String currentTabTag;
    //初始化tabs
    private void initTabs() {
        tabItems = new ArrayList<>();
        //首页图标和文字
        tabItems.add(new MainTab(this, R.drawable.tab_selector_home, R.string.tab_home,
                protectMode ? YouthFragmentHome.class : FragmentHome.class));
        //关注图标文字
        tabItems.add(new MainTab(this, R.drawable.tab_selector_topic, R.string.tab_follow,
                FragmentTopic.class));
        //发帖图标
        tabItems.add(new MainTab(this, R.drawable.icon_tab_post, 0));
        //消息图标文字
        tabItems.add(new MainTab(this, R.drawable.tab_selector_message, R.string.tab_message,
                FragmentMessage.class));
        //我的图标文字
        tabItems.add(new MainTab(this, R.drawable.tab_selector_me, R.string.tab_me,
                FragmentMyTab.class));

        // The follow tab is marked active only when an activity url is configured and the festival
        // flag is set; the show_festival_web event can change this later.
        if (!TextUtils.isEmpty(CacheConfig.getConfigManager().getActivityUrl()) && FragmentTopic.festivalVisible) {
            tabItems.get(1).setActive(true);
        }

        currentTabTag = "";
    }

    @Override
    protected void onDestroy() {
        // Unregistering is wrapped in try because registration in onCreate may have failed
        // silently.
        super.onDestroy();
        try {
            if (installReceiver != null) {
                unregisterReceiver(installReceiver);
            }
        } catch (Exception e) {
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 切换青少年模式
     */
    private void refreshHomeTab() {

        // Only when the live setting differs from protectMode is tab 0 rebuilt with the same title
        // and indicator and replaced in place with the matching home fragment class; updating
        // protectMode afterwards stops the swap from repeating on every resume.
        if (YouthProtectionHelper.isProtectionEnabled() != protectMode) {
            if (YouthProtectionHelper.isProtectionEnabled()) {
                MainTab item = tabItems.get(0);
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(item.getTitle()).setIndicator(item.getTabView());
                tabHost.replaceFragmentTab(tabSpec, YouthFragmentHome.class, null, 0, android.R.id.tabcontent);
            } else {
                MainTab item = tabItems.get(0);
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(item.getTitle()).setIndicator(item.getTabView());
                tabHost.replaceFragmentTab(tabSpec, FragmentHome.class, null, 0, android.R.id.tabcontent);
            }
            protectMode = YouthProtectionHelper.isProtectionEnabled();
        }
    }

    /**
     * 初始化tabs
     */
    private void setupTabHost() {
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setupWithFragments(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        // Each MainTab is added with its list index, so tab-host positions equal list indexes; tab
        // titles serve as tab ids.
        for (int i = 0; i < tabItems.size(); i++) {
            MainTab item = tabItems.get(i);
            TabHost.TabSpec tabSpec = tabHost
                    .newTabSpec(item.getTitle())
                    .setIndicator(item.getTabView());

            tabHost.addFragmentTab(tabSpec, item.getFragmentClass(), null, i);

            // Only the first tab is marked selected here; later selection changes are applied by
            // the change listener.
            if (i == 0) {
                item.setSelected(true);
            }
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // 空的tabId时恢复到记录的tab
                if (TextUtils.isEmpty(tabId)) {
                    if (TextUtils.isEmpty(tabHost.currentTag)) {
                        tabHost.currentTag = tabItems.get(0).getTitle();
                    }
                    tabHost.setCurrentTabByTag(tabHost.currentTag);
                } else {
                    // 设置状态
                    for (int i = 0; i < tabItems.size(); i++) {
                        MainTab tab = tabItems.get(i);
                        if (tabId.equals(tab.getTitle())) {
                            tab.setSelected(true);
                            // 设置"我"为已读
                            if (tabId.equals(getString(R.string.tab_me))) {
                                if (CacheConfig.getCommonPrefs().getInt("key_me_fragment_count", 0) != 0) {
                                    EventBus.getDefault().post(new MeFragmentCountEvent(0));
                                    SharedPreferences.Editor editor = CacheConfig.getCommonPrefs().edit();
                                    editor.putInt("key_me_fragment_count", 0);
                                    editor.apply();
                                }
                            }
                        } else {
                            tab.setSelected(false);
                        }
                    }
                }
                EventReporter.reportTabClick(tabId);
                currentTabTag = tabId;
            }
        });

        // 设置首页tab的连续点击监听
        tabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping home while already on it posts a refresh request to the home feed
                // instead of switching tabs.
                if (tabHost.getCurrentTab() != 0) {
                    tabHost.setCurrentTab(0);
                } else {
                    LiveEventBus.get().with("event_refresh").post(new HomeRefreshEvent());
                }
            }
        });

        // Seeds the messages-tab badge from the cached count before any push event arrives.
        final int pmCount = DataManager.getInstance().getMessageCount();
        if (pmCount > 0) {
            updateBadge(3, pmCount);
        }
    }
    /**
     * 初始化发布的界面
     */
    private void setupPublishDialog() {
        publishDialog = new FragmentPublishDialog();
        // The size check guards the get(2) lookup; the post tab's image view is passed to the
        // dialog as its extra view, or null if the tab has no view.
        if (tabItems != null && tabItems.size() > 3 && tabItems.get(2) != null) {
            View tabView = tabItems.get(2).getTabView();
            View extraView = tabView == null ? null : tabView.findViewById(R.id.tab_iv_image);
            publishDialog.setExtraView(extraView);
        }
    }

    /**
     * 设置提醒的数量
     */
    private void setupAlertCount() {
        alertCountLayout = findViewById(R.id.main_alert_count);
        alertCountLayout.setCountClickListener(new AlertCountLayout.OnCountClickListener() {
            @Override
            public void onCountClick() {
                // Clicking the count layout jumps to the messages tab unless it is already shown.
                if (tabHost != null && tabHost.getCurrentTab() != 3) {
                    tabHost.setCurrentTab(3);
                }

            }
        });
        // After 400 ms on the main thread the cached like, comment and fan counts are shown, then
        // a refresh of unread counts is requested.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                alertCountLayout.showCounts(DataManager.getInstance().getLikeCount(),
                        DataManager.getInstance().getCommentCount(), DataManager.getInstance().getFansCount());
                DataManager.getInstance().refreshUnreadCounts();
            }
        }, 400, TimeUnit.MILLISECONDS);
    }

    /**
     * 注册各种消息监听器
     */
    private void observeLiveEvents() {
        // tab 的状态变化
        LiveEventBus.get().with("show_festival_web", EnabledChangeEvent.class)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        // The raw observer casts the payload to the event type before handling it.
                        onEventChanged((EnabledChangeEvent) o);
                    }

                    public void onEventChanged(EnabledChangeEvent event) {
                        // Tab 1 must exist before its active state is changed, so fewer than two
                        // tabs, or a null event, means nothing to do.
                        if (event == null || tabItems == null || tabItems.isEmpty() || tabItems.size() < 2) {
                            return;
                        }
                        tabItems.get(1).setActive(event.enabled);
                    }
                });
        // 首页发布刷新消息监听
        LiveEventBus.get().with("publish_new_post_pass", FollowChangeEvent.class)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        onEventChanged((FollowChangeEvent) o);
                    }

                    public void onEventChanged(FollowChangeEvent event) {
                        // When a newly published post passes, the user is taken to home and the
                        // home pager is asked to move to position 1; if home is already showing,
                        // nothing happens.
                        if (tabHost != null && tabHost.getCurrentTab() != 0) {
                            tabHost.setCurrentTab(0);
                            LiveEventBus.get().with("home_pager_move").post(new PositionEvent(1));
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(PushBadgeEvent event) {
        if (event == null) {
            return;
        }

        updateBadge(3, event.count);
        alertCountLayout.showCounts(DataManager.getInstance().getLikeCount(),
                DataManager.getInstance().getCommentCount(), DataManager.getInstance().getFansCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(MeFragmentCountEvent event) {
        // A dot-only event shows a bare badge on tab 4 unless the current tab id is the me title;
        // otherwise the event's count is shown as a number, and 0 hides it.
        if (event.showDotOnly) {
            if (!"我的".equals(currentTabTag)) {
                if (tabItems != null && tabItems.get(4) != null) {
                    tabItems.get(4).showBadge();
                }
            }
        } else {
            updateBadge(4, event.count);
        }
    }

    /**
     * 在tab上面设置提醒数量
     *
     * @param position tab的位置
     * @param count    消息数量
     */
    private void updateBadge(int position, int count) {
        // Counts above 99 are clamped, e.g. 150 is shown as "99"; zero or negative counts hide the
        // badge.
        if (count > 99) {
            count = 99;
        }
        MainTab tab = null;
        // Positions 0, 1, 3 and 4 map to the same list index; any other value, including 2, falls
        // to the messages tab.
        switch (position) {
            case 0:
                tab = tabItems.get(0);
                break;
            case 1:
                tab = tabItems.get(1);
                break;
            case 3: {
                tab = tabItems.get(3);
            }
            break;
            case 4: {
                tab = tabItems.get(4);
            }
            break;
            default:
                tab = tabItems.get(3);
                break;
        }

        if (tab != null) {
            if (count > 0) {
                tab.badgeNew.setText(String.valueOf(count));
                tab.badgeNew.setVisibility(View.VISIBLE);
            } else {
                tab.badgeNew.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showListener(MemberPointEvent event) {

        // Only point-change type 2 is handled: with no point data, a point notice is shown with an
        // empty dismiss callback; otherwise the increment, its url and the login-day count are
        // shown.
        if (event != null && loginNotify != null && event.pointChange == 2) {
            if (event.memberPoint == null) {
                loginNotify.showPoint(new GuideLoginNotify.LoginDismissCallback() {
                    @Override
                    public void onDismiss() {
                    }
                });
            } else {

                loginNotify.showLoginDays(event.memberPoint.incPoint,
                        event.memberPoint.incUrl, event.memberPoint.loginDays);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publishListener(ShowPublishDialogEvent event) {
        if (event != null && publishDialog != null) {
            // The isAdded check stops a second event from showing the same dialog instance while
            // it is already attached.
            if (!publishDialog.isAdded()) {
                publishDialog.show(getFragmentManager(), "publishDialog");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resumeListener(RefreshEvent event) {
        if (event != null && alertCountLayout != null) {
            // A refresh event hides the alert count layout until counts are shown again.
            alertCountLayout.hide();
        }
    }

    /**
     * 处理推送 消息类型等
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // OpenActivityUtils gets the first chance to route the intent; the url extras are read
        // only when it returns false.
        if (!OpenActivityUtils.openFromIntent(intent)) {
            String url = intent.getStringExtra("key_url_string");
            if (!TextUtils.isEmpty(url)) {
                // Extras are removed before opening, so the same intent does not reopen the url if
                // it is handled again.
                intent.removeExtra("key_url_string");
                Uri uri = Uri.parse(url);
                String string = intent.getStringExtra("key_json_string");
                if (TextUtils.isEmpty(string)) {
                    OpenActivityUtils.openUri(this, uri);
                } else {
                    intent.removeExtra("key_json_string");
                    OpenActivityUtils.openUri(this, uri, string);
                }
            }
        }
        // The MsgTabLike extra switches to the messages tab whether or not a url was opened.
        if (intent.hasExtra("MsgTabLike")) {
            tabHost.setCurrentTab(3);
        }
    }
}
