/*
 * Adds app rules before FragmentTabHost's fragment switching. A guest choosing "消息" is sent to the
 * login screen, and "发现" with youth protection enabled opens the protection screen; both cases
 * revert to the previous tab. An empty or null tab id is treated as a publish action rather than a
 * tab and, depending on an A/B experiment config, either posts ShowPublishDialogEvent or opens
 * ActivityPublishNewPost. Exceptions from tab changes and attachment go to ErrorReporter.report
 * instead of propagating.
 */
package cn.galbelor.zuiyouLite.ui.main.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TabHost;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import skin.base.res.core.SkinManager;
import skin.core.view.SkinAware;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.abtest.ABTestConfig;
import cn.galbelor.zuiyouLite.api.abtest.entity.ABPublishDialog;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.event.ShowPublishDialogEvent;
import cn.galbelor.zuiyouLite.report.reporter.TabReporter;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.publish.ActivityPublishNewPost;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionActivity;
import cn.galbelor.zuiyouLite.ui.setting.protect.YouthProtectionHelper;

public class NullableFragmentTabHost extends FragmentTabHost implements SkinAware {
    /**
     * Shadows the superclass field: the setter below fills only this one, so the superclass never
     * calls it and this class calls it instead.
     */
    private TabHost.OnTabChangeListener externalTabChangeListener;

    private boolean isAttached;
    /**
     * Last non-empty tag passed on to the superclass; the publish action leaves it unchanged.
     */
    public String currentTag;//当前显示的TabId
    private ABPublishDialog publishDialogConfig;

    public NullableFragmentTabHost(Context context) {
        super(context);
    }

    public NullableFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTabChanged(String tabId) {

        try {

            // Every tab id other than "主页" reports an exit to TabReporter.
            if (tabId != null && !tabId.equals("主页")) {
                TabReporter.getInstance().exitTab(false);
            }

            if (tabId != null && tabId.equals("消息")) {
                if (CacheConfig.getAccountHelper().isGuest()) {
                    // The login screen needs getContext() to be an Activity; a failed cast ends in
                    // the catch below.
                    ActivityLogin.startForResult((Activity) this.getContext(), 1111);
                    // Reselecting the previous tab calls onTabChanged again with that tab's tag;
                    // this relies on each tab's stored position equalling its index in the
                    // TabHost.
                    setCurrentTab(getLastTabIndex());
                    return;
                }
            }

            //青少年模式
            if (tabId != null && tabId.equals("发现") && YouthProtectionHelper.isProtectionEnabled()) {
                YouthProtectionActivity.startWithType(getContext(), 2);
                setCurrentTab(getLastTabIndex());
                return;
            }

            // The external listener hears every id that passes the checks above, including the
            // empty publish id and changes made while detached.
            if (externalTabChangeListener != null) {
                externalTabChangeListener.onTabChanged(tabId);
            }

            if (!isAttached) {
                return;
            }

            // 切换到对应 Tab
            if (!TextUtils.isEmpty(tabId)) {
                currentTag = tabId;
                super.onTabChanged(tabId);
                return;
            }

            // The publish action needs a FragmentActivity context; otherwise nothing happens.
            if (!(this.getContext() instanceof FragmentActivity)) return;

            // 发动态
            if (publishDialogConfig == null) {
                // The config is fetched once and cached. showDialog == 1 posts the event; any
                // other value, or no config, opens the post page.
                publishDialogConfig = ABTestConfig.getExperiment("pipi_publish_dialog_new", ABPublishDialog.class);
            }

            if (publishDialogConfig != null && publishDialogConfig.showDialog == 1) {
                EventBus.getDefault().post(new ShowPublishDialogEvent());
            } else {
                ActivityPublishNewPost.openBlank(this.getContext());
            }


        } catch (Exception e) {
            //记录错误日志
            ErrorReporter.report(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        try {

            if (publishDialogConfig == null) {
                publishDialogConfig = ABTestConfig.getExperiment("pipi_publish_dialog_new", ABPublishDialog.class);
            }

            super.onAttachedToWindow();

            // Set only after the superclass has paired its fragments; if that throws, isAttached
            // stays false and later tab changes stop before reaching the superclass.
            isAttached = true;
        } catch (Exception e) {
            //记录错误日志
            ErrorReporter.report(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        this.externalTabChangeListener = listener;
    }

    @Override
    public void onSkinChanged() {
        // Recolors only the current tab's tab_tv_text title, using the skin's color_text.
        if (getCurrentTabView() == null) return;
        ((TextView) getCurrentTabView().findViewById(R.id.tab_tv_text)).setTextColor(SkinManager.getInstance().getColor(R.color.color_text));
    }
}
