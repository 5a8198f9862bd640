/*
 * Shows the hot-topic list in a RecyclerView inside a SmartRefreshLayout, with an empty view for
 * when there is no data. createView binds the views, then sets up the list and the refresh layout
 * with both pull-to-refresh and load-more turned off. loadData asks HotTopicModel for the first
 * page and replaces the list. A page that reports more data turns load-more on, and each later
 * load-more gesture calls loadMoreTopics, which appends the next page through the same model. The
 * callbacks check the bound views for null, because onDestroyView unbinds them and sets the fields
 * to null while a request may still be running.
 */
package cn.galbelor.zuiyouLite.ui.follow.hottopic;

import android.arch.lifecycle.ViewModelProviders;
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
import cn.galbelor.zuiyouLite.ui.follow.FollowBaseFragment;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class FragmentHotTopic extends FollowBaseFragment {

    @BindView(R.id.hot_topic_refresh_layout)
    SmartRefreshLayout refreshLayoutView;

    @BindView(R.id.hot_topic_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.hot_topic_empty_view)
    CustomEmptyView emptyView;

    private Unbinder unbinder;

    private HotTopicModel viewModel;
    private HotTopicAdapter topicAdapter;

    public static FragmentHotTopic newInstance() {
        return new FragmentHotTopic();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hot_topic, container, false);
        // The Unbinder is kept so that onDestroyView can clear these bindings.
        unbinder = ButterKnife.bind(this, v);

        // Both setup steps use the views bound just above.
        setupRecyclerView();

        setupRefreshLayout();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void loadData() {
        // The model is scoped to this fragment, so the paging cursor it keeps is the same one
        // loadMoreTopics continues from.
        viewModel = ViewModelProviders.of(this).get(HotTopicModel.class);
        viewModel.loadHotTopics(new HotTopicModel.TopicLoadListener() {
            @Override
            public void onLoaded(List<TopicInfoBean> topics, boolean more) {

                if (topicAdapter != null) {
                    // Passing true replaces any earlier rows, so repeating the first-page load
                    // does not duplicate them.
                    topicAdapter.setTopics(topics, true);
                }

                if (emptyView != null) {
                    emptyView.hide();
                }

                if (refreshLayoutView == null) {
                    return;
                }

                // Load-more stays off until the first page says that more exists; otherwise the
                // footer is closed in its no-more-data state.
                if (more) {
                    refreshLayoutView.setEnableLoadMore(true);
                } else {
                    refreshLayoutView.finishLoadMoreWithNoMoreData();
                }

            }

            @Override
            public void onEmpty() {
                if (emptyView != null) {
                    // Failures also arrive here, because the model turns errors into onEmpty.
                    emptyView.updateContent();
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    private void setupRecyclerView() {
        topicAdapter = new HotTopicAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(topicAdapter);
        recyclerView.setItemAnimator(null);
    }

    private void setupRefreshLayout() {
        refreshLayoutView.setEnableScrollContentWhenLoaded(true);
        refreshLayoutView.setEnableAutoLoadMore(false);
        // Load-more starts disabled and is only enabled by a first page that reports more data.
        refreshLayoutView.setEnableLoadMore(false);
        refreshLayoutView.setEnableRefresh(false);
        refreshLayoutView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreTopics();
            }
        });

        float midRatio = 1.0f;
        refreshLayoutView.setHeaderMaxDragRate(midRatio);

        // The empty view is put in its starting state before any data arrives; a successful load
        // hides it.
        emptyView.showRepairing();
        emptyView.setEmptyViewType(0);

    }

    private void loadMoreTopics() {
        // The model is created in loadData, so a load-more gesture before that does nothing.
        if (viewModel == null) {
            return;
        }
        viewModel.loadMore(new HotTopicModel.TopicLoadListener() {
            @Override
            public void onLoaded(List<TopicInfoBean> topics, boolean more) {

                if (topicAdapter != null) {
                    // Passing false appends the page; the adapter ignores an empty page and keeps
                    // its rows as they were.
                    topicAdapter.setTopics(topics, false);
                }

                if (refreshLayoutView == null) {
                    return;
                }

                // An empty page also ends paging, because the model passes empty later pages to
                // onLoaded rather than onEmpty.
                if (topics.isEmpty() || !more) {
                    refreshLayoutView.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayoutView.finishLoadMore();
                }

            }

            @Override
            public void onEmpty() {
                // Only the spinner is stopped and the no-more-data flag is not set, so the user
                // can try loading again.
                if (refreshLayoutView != null) {
                    refreshLayoutView.finishLoadMore();
                }
            }
        });
    }

}
