package cn.galbelor.zuiyouLite.ui.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.base.util.WebViewUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.push.PushManager2;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.base.BaseFragment;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.message.adapter.MessageAdapter;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.animators.FadeItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Third page of the message pager. Signed-in users see the chat list; guests see a login prompt in
 * the empty view.
 */
public class ChatFragment extends BaseFragment {
    @BindView(R.id.custom_empty_view)
    CustomEmptyView customEmptyView;
    @BindView(R.id.refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private Unbinder unbinder;
    private MessageAdapter adapter;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume goes through onVisible, so coming back to the screen reloads the list, but only
        // while the chat tab is the selected one.
        onVisible();
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // selectedPage is a static field shared with FragmentMessage. The pager keeps this page
        // alive offscreen, so without this check it would reload and clear unread counts while
        // another tab is shown.
        if (FragmentMessage.selectedPage != FragmentMessage.SELECT_MESSAGE_CHAT) {
            return;
        }

        updateEmptyView();
        refreshAdapter();
    }

    @Override
    protected void loadData() {
        refreshAdapter();
    }

    @Override
    public void onDestroyView() {
        // This nulls the bound views, which is why the count listener and updateEmptyView check
        // customEmptyView for null.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pooled item views while the fragment is stopped, so they are not kept in
        // memory until it starts again.
        recycler.getRecycledViewPool().clear();
    }

    private void initViews() {
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        adapter = new MessageAdapter();
        adapter.setCountListener(new MessageAdapter.OnCountChangeListener() {
            @Override
            public void onCountChanged(int count) {
                // The adapter can report a count after onDestroyView has nulled the bound views.
                if (customEmptyView == null) {
                    return;
                }
                // Zero items shows the empty view with whatever text updateEmptyView last set; any
                // other count hides it.
                if (count == 0) {
                    customEmptyView.updateContent();
                } else {
                    customEmptyView.hide();
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setInitialPrefetchItemCount(4);

        WebViewUtils.configure(recycler);
        recycler.setItemAnimator(new FadeItemAnimator());
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);

        // Runs after the adapter is set so the empty view starts with the text for the current
        // account state.
        updateEmptyView();
    }

    /**
     * Guests get an emptied list plus the empty view. Signed-in users have unread state cleared
     * and the list loaded, and both calls take the same argument 1.
     */
    private void refreshAdapter() {
        if (CacheConfig.getAccountHelper().isGuest()) {
            if (customEmptyView != null) {
                customEmptyView.updateContent();
            }
            if (adapter != null) {
                adapter.clearData();
            }
        } else {
            PushManager2.getInstance().clearUnread(1);
            if (adapter != null) {
                adapter.loadData(1);
            }
        }
    }

    /**
     * Picks the empty view's text, image and login button by account state. Whether the view is
     * actually shown is decided by the count listener.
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
                    EventReporter.reportLogin("message_tab", 1000);
                }
            });
        } else {
            customEmptyView.showMessage("你暂时没有收到私信", R.mipmap.image_no_notify);
            customEmptyView.showLogin(false, null);
        }
    }
}
