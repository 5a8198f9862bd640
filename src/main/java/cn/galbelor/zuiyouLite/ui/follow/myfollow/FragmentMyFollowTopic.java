/*
 * Shows the topics the user follows in a vertical list, with an empty-state view as the fallback.
 * createView binds the views, builds the adapter and then, through initEmptyView, gets the view
 * model and starts the first load, so the adapter and empty view exist before any callback
 * arrives. The fragment is registered on the default EventBus from attach until detach, and each
 * VisibilityChangeEvent reloads the list. A non-empty result replaces the adapter's rows and hides
 * the empty view. An empty or failed load refreshes the empty view and posts a DraftEvent.
 */
package cn.galbelor.zuiyouLite.ui.follow.myfollow;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.event.DraftEvent;
import cn.galbelor.zuiyouLite.event.VisibilityChangeEvent;
import cn.galbelor.zuiyouLite.ui.follow.FollowBaseFragment;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentMyFollowTopic extends FollowBaseFragment {

    public static FragmentMyFollowTopic newInstance() {
        return new FragmentMyFollowTopic();
    }

    private Unbinder unbinder;
    @BindView(R.id.my_follow_empty_view)
    CustomEmptyView emptyView;
    @BindView(R.id.my_follow_recycler_view)
    RecyclerView recyclerView;

    private MyFollowTopicModel viewModel;
    private MyFollowTopicAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The isRegistered check stops a repeated attach from registering twice. Registration
        // lasts until onDetach, which comes after onDestroyView, so a reload can finish after the
        // bound views are nulled; this is why the callbacks null-check them.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_follow, container, false);
        unbinder = ButterKnife.bind(this, root);
        initRecyclerView();
        initEmptyView();
        return root;
    }

    @Override
    public void onDestroyView() {
        // After unbind, recyclerView and emptyView are null until the next createView binds them
        // again.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    private void initRecyclerView() {
        adapter = new MyFollowTopicAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // With no item animator, the notifyItemChanged sent after a badge reset redraws the row
        // without a change animation.
        recyclerView.setItemAnimator(null);
    }

    private void initEmptyView() {
        emptyView.showMessage("啥都不关注，你也太高冷了", R.mipmap.image_no_collect);
        emptyView.setEmptyViewType(0);
        // The provider is scoped to this fragment, so a recreated view gets the same
        // MyFollowTopicModel instance.
        viewModel = ViewModelProviders.of(this).get(MyFollowTopicModel.class);
        loadTopics();
    }

    private void loadTopics() {
        viewModel.loadTopics(new MyFollowTopicModel.LoadCallback() {
            @Override
            public void onLoaded(List<TopicInfoBean> topicInfoBeans) {
                // The adapter ignores a null or empty list and keeps its old rows, so only a
                // non-empty result changes what is shown.
                if (adapter != null) {
                    adapter.updateTopics(topicInfoBeans);
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
            }

            @Override
            public void onEmpty() {
                // This path runs both for an empty list and for a failed request. The empty view
                // is refreshed, not hidden, and a DraftEvent goes to other subscribers each time.
                if (emptyView != null) {
                    emptyView.updateContent();
                }
                EventBus.getDefault().post(new DraftEvent());
            }
        });
    }

    /**
     * Runs on the main thread. Each event starts a new request, and its result replaces the
     * current list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void navRefresh(VisibilityChangeEvent event) {
        loadTopics();
    }
}
