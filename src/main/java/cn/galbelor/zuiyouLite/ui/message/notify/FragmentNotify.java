/*
 * Shows notices read from the local store for the current user, or a login prompt for guests.
 * load() runs on first load, on each resume and on each NotifyChangedEvent. It fetches a
 * NotifyGroup through XNotifyModel, hands it to the adapter on the main thread and decides the
 * empty view from the sizes of both lists. The adapter also reports count changes, which drive the
 * same empty view.
 */
package cn.galbelor.zuiyouLite.ui.message.notify;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.push.event.NotifyChangedEvent;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.message.BaseMessageFragment;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The 评论 page of the message tab: the comment and reply notices kept on this device.
 */
public class FragmentNotify extends BaseMessageFragment {

    private CustomEmptyView emptyView;
    private NotifyAdapter adapter;
    /**
     * Kept for the fragment's life; each load() call asks it for a new query.
     */
    private XNotifyModel model = new XNotifyModel();

    public static FragmentNotify newInstance() {
        return new FragmentNotify();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify, container, false);
        emptyView = view.findViewById(R.id.custom_empty_view);
        SmartRefreshLayout refreshLayout = view.findViewById(R.id.refresh);
        // Both refresh and load-more are off because the whole list comes from one query; reloads
        // come from resume and events instead.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        RecyclerView recycler = view.findViewById(R.id.recycler);
        adapter = new NotifyAdapter(getActivity());
        adapter.setListener(new NotifyAdapter.CountListener() {
            @Override
            public void onCountChanged(int count) {
                updateEmptyView(count);
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        return view;
    }

    @Override
    protected void loadData() {
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    /**
     * Delivered on the main thread by its thread mode, so load() can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyChanged(NotifyChangedEvent event) {
        load();
    }

    private void load() {
        // Null until createView has run, so events or resumes that arrive earlier do nothing.
        if (emptyView == null) {
            return;
        }
        if (CacheConfig.getAccountHelper().isGuest()) {
            emptyView.showMessage("登录后，就可以查看你的互动信息", R.mipmap.image_no_chat);
            emptyView.updateContent();
            emptyView.showLogin(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLogin.start(getContext());
                }
            });
            // Guests get no query; the prompt stays until a later load() finds a logged-in user.
            return;
        }
        model.load(CacheConfig.getAccountHelper().getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<XNotifyModel.NotifyGroup>() {
                    @Override
                    public void call(XNotifyModel.NotifyGroup group) {
                        if (adapter == null) return;
                        adapter.setData(group);
                        // The count is the sum of both lists, so 2 in one and 3 in the other gives
                        // 5 and hides the empty view.
                        updateEmptyView(group.readMessages.size() + group.unreadMessages.size());
                    }
                });
    }

    /**
     * Zero shows the no-notice message with the login button hidden; any other count hides the
     * empty view.
     */
    private void updateEmptyView(int count) {
        if (emptyView == null) return;
        if (count == 0) {
            emptyView.showMessage("暂时还没有你的提醒", R.mipmap.image_no_notify);
            emptyView.updateContent();
            emptyView.showLogin(false, null);
        } else {
            emptyView.hide();
        }
    }
}
