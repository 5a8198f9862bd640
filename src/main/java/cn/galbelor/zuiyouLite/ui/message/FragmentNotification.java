package cn.galbelor.zuiyouLite.ui.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.push.event.NotifyChangedEvent;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.message.adapter.NotificationAdapter;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.animators.FadeItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Alert list page. It loads only for signed-in users and shows a login prompt to guests.
 */
public class FragmentNotification extends BaseMessageFragment {

    private NotificationAdapter adapter;

    @BindView(R.id.custom_empty_view)
    CustomEmptyView customEmptyView;
    @BindView(R.id.refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notify, container, false);
        // The returned Unbinder is not kept, so these fields stay set after the view is destroyed.
        ButterKnife.bind(this, view);

        initViews();
        return view;
    }

    /**
     * This only installs the state listener: onHide hides the empty view and onShow shows it.
     * onResume does not call it for guests.
     */
    @Override
    protected void loadData() {
        //状态监听
        if (adapter != null) {
            adapter.setStateChangeListener(new NotificationAdapter.OnStateChangeListener() {
                @Override
                public void onHide() {
                    if (customEmptyView != null) {
                        customEmptyView.hide();
                    }
                }

                @Override
                public void onShow() {
                    if (customEmptyView != null) {
                        customEmptyView.updateContent();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty view text is set first, so the updateContent that follows shows the text for
        // the current account.
        updateEmptyView();
        if (CacheConfig.getAccountHelper().isGuest()) {
            if (customEmptyView != null) customEmptyView.updateContent();
        } else {
            loadData();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyEvent(NotifyChangedEvent event) {
        // While the list is on screen, the state listener is installed again. Otherwise a
        // "_need_refresh" flag is stored in the arguments for later, and without an arguments
        // bundle the event is dropped.
        if (isRecyclerShown() && adapter != null) {
            //状态监听
            adapter.setStateChangeListener(new NotificationAdapter.OnStateChangeListener() {
                @Override
                public void onHide() {
                    if (customEmptyView != null) {
                        customEmptyView.hide();
                    }
                }

                @Override
                public void onShow() {
                    if (customEmptyView != null) {
                        customEmptyView.updateContent();
                    }
                }
            });
        } else {
            Bundle arguments = getArguments();
            if (arguments == null) {
                return;
            }
            arguments.putBoolean("_need_refresh", true);
        }

    }

    /**
     * 消息提醒列表是否已经显示了
     */
    public boolean isRecyclerShown() {
        // True only while the fragment is visible and its list is attached to a window.
        return this.isVisible() && recycler != null && recycler.isAttachedToWindow();
    }

    private void initViews() {
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadMore(false);

        updateEmptyView();

        recycler.setHasFixedSize(true);
        recycler.setItemAnimator(new FadeItemAnimator());

        adapter = new NotificationAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setInitialPrefetchItemCount(4);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);
    }

    /**
     * Guests get the same text and image as ChatFragment, but this login click sends no report
     * event.
     */
    private void updateEmptyView() {
        if (customEmptyView == null) {
            return;
        }

        if (CacheConfig.getAccountHelper().isGuest()) {
            customEmptyView.showMessage("登录后，就可以查看你的互动信息", R.mipmap.image_no_chat);
            customEmptyView.showLogin(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLogin.start(getContext());
                }
            });
        } else {
            customEmptyView.showMessage("暂时还没有你的提醒", R.mipmap.image_no_notify);
            customEmptyView.showLogin(false, null);
        }
    }
}
