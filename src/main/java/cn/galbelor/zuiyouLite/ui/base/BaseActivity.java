/*
 * Base for the app's activities that wires shared behavior into the lifecycle. onCreate sets
 * window and status-bar flags before super.onCreate, then sets up swipe-back and EventBus
 * registration, and onDestroy undoes the last two. A static flag shared by every activity records
 * that one was paused; the next onResume clears it and checks the clipboard for an invite code.
 * Back presses first close any open popup and then fall back to the fragment back stack.
 */
package cn.galbelor.zuiyouLite.ui.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import skin.core.ThemeManager;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.app.AppLifecycleRegistrar;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.event.ArticleRefreshEvent;
import cn.galbelor.zuiyouLite.ui.splash.HotSplashActivity;
import cn.galbelor.zuiyouLite.widget.download.DownloadProgressManager;
import cn.galbelor.zuiyouLite.widget.guide.InviteCodeDialog;
import cn.galbelor.zuiyouLite.widget.guide.SharePointGuide;
import cn.galbelor.zuiyouLite.widget.popup.CheckSheet;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog2;
import cn.galbelor.zuiyouLite.widget.popup.EditSheet;
import cn.galbelor.zuiyouLite.widget.popup.OptionSheet;
import cn.galbelor.zuiyouLite.widget.popup.PopupMenuView;

import com.solvevio.components.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    static {
        // Lets AppCompat load vector drawables from resources; this is set once for all subclasses
        // when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts true, so the first onResume after launch runs the clipboard check. The leaving
     * activity's onPause runs before the next one's onResume, so moving between activities also
     * counts as a return to the foreground.
     */
    private static AtomicBoolean sIsInBackground = new AtomicBoolean(true);
    private static long sAppEnterForegroundClockTime = 0l;
    private static long sAppEnterForegroundUnixTime = 0l;
    private static long sAppEnterBackgroundUnixTime = 0l;
    private static long sAppEnterBackgroundClockTime = 0l;

    private static Object mThreadLock = new Object();
    private static Thread mResetHttpStrategyThread = null;

    private String skin;

    protected boolean isFullScreen() {
        return true;
    }

    protected boolean enableStatusBarColor() {
        return true;
    }

    protected boolean enableSwipeBack() {
        return true;
    }

    public final boolean useSwipeBack() {
        // Swipe-back needs both the subclass opt-in and API 21 or later; onCreate, onPostCreate
        // and onDestroy all use this same test, so setup and teardown stay paired.
        return enableSwipeBack() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before super.onCreate, ahead of any content being set.
        if (enableStatusBarColor()) {
            if (isFullScreen()) {
                setFullScreenFlag(getWindow());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                com.common.ui.statusbar.StatusBarUtil.setTranslucentStatus(getWindow(), ThemeManager.getInstance().isDayMode());
            }
        }

        // Hardware acceleration is turned off below API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        super.onCreate(savedInstanceState);

        if (useSwipeBack()) {
            // The swipe layer is told not to intercept touches when Utils.canSwipeBack reports
            // that this activity cannot swipe back.
            boolean canSwipe = com.jude.swipbackhelper.Utils.canSwipeBack(this);
            com.jude.swipbackhelper.SwipeBackHelper.onCreate(this);
            com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this)
                    .setSwipeEdgePercent(0.95f)
                    .setSwipeSensitivity(1.0f)
                    .setSwipeBackEnable(true)
                    .setDisallowInterceptTouchEvent(!canSwipe);
        }

        // EventBus rejects a subscriber class that has no @Subscribe method; emptyEvent below
        // provides one.
        EventBus.getDefault().register(this);
    }

    /**
     * 让布局延伸到状态栏下方
     */
    private void setFullScreenFlag(Window window) {
        try {
            if (window != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    View decorView = window.getDecorView();
                    int option;

                    option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

                    // OR-ing with the current visibility keeps flags already set on the decor
                    // view.
                    decorView.setSystemUiVisibility(option | decorView.getSystemUiVisibility());
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (useSwipeBack()) {
            com.jude.swipbackhelper.SwipeBackHelper.onPostCreate(this);
        }
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume on every resume, so HotSplashActivity is started over this
        // activity whenever shouldShowHotSplash says so.
        if (AppLifecycleRegistrar.shouldShowHotSplash()){
            HotSplashActivity.start(this);
        }

        super.onResume();
        if (sIsInBackground.get()) {
            sIsInBackground.set(false);

            checkWordCommand();
        }

        // The download progress shown here is hidden again in onPause, so it follows whichever
        // activity is in front.
        new SharePointGuide().showSharePointGuide(this);
        DownloadProgressManager.getInstance().show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideSoftInput(this);

        //记录 从前台切换至后台活动
        if (!sIsInBackground.get()) {
            sIsInBackground.set(true);
        }

        DownloadProgressManager.getInstance().hide(this);
    }

    @Override
    protected void onDestroy() {
        if (useSwipeBack()) {
            com.jude.swipbackhelper.SwipeBackHelper.onDestroy(this);
        }
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Tries each popup type in turn and stops at the first one that reports a dismissal, so one
     * back press closes only one popup and skips the back-stack handling.
     */
    protected boolean dismissDialogIfNeeded() {

        if (ConfirmDialog2.dismissIfShowing(this)) {
            return true;
        }

        if (EditSheet.dismissIfShowing(this)) {
            return true;
        }

        if (PopupMenuView.dismissIfShowing(this)) {
            return true;
        }

        if (OptionSheet.dismiss(this)) {
            return true;
        }

        if (CheckSheet.dismissIfShowing(this)) {
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        if (dismissDialogIfNeeded()) {
            return;
        }

        // With exactly one back-stack entry the activity finishes. Otherwise it pops and, when the
        // back stack is empty, runs the default back handling, each guarded on its own so one
        // failure doesn't skip the other.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            if (!isFinishing()) {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                try {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        super.onBackPressed();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    protected void onThemeChange(boolean forceUpdate){}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the account and user stores held in CacheConfig, each only when
        // it exists.
        super.onActivityResult(requestCode, resultCode, data);
        if (CacheConfig.accountStore != null) {
            CacheConfig.accountStore.handleActivityResult(requestCode, resultCode, data);
        }
        if (CacheConfig.userStore != null) {
            CacheConfig.userStore.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void checkWordCommand() {
        String textFromClip = "";
        ClipboardManager clipboardManager = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            if (clipboardManager != null && clipboardManager.getPrimaryClip() != null
                    && clipboardManager.getPrimaryClip().getDescription() != null) {
                // Only the first clip item is read; an item without text makes getText() return
                // null, and the exception that follows is caught below.
                textFromClip = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            }
            String code = InviteCodeDialog.extractBracketText(textFromClip);
            if (!TextUtils.isEmpty(code)) {
                InviteCodeDialog.showInviteDialogWithCode(this, code);

                // Replacing the clipboard with an empty plain-text clip keeps the same code from
                // opening the dialog again on the next return to the foreground.
                ClipData phoneClip = ClipData.newPlainText("link", "");
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(phoneClip);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Does nothing when called; it exists so that the register call in onCreate finds a subscriber
     * method.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void emptyEvent(ArticleRefreshEvent event) {
    }
}
