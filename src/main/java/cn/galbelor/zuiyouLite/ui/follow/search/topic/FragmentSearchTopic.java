/*
 * Shows topic search results, or the saved topic history when the query is empty, in a
 * RecyclerView with a load-more footer driven by SearchTopicModel. createView binds the views,
 * then builds the adapter, the refresh layout and the model in that order, so later calls find
 * both views and a model. Two flags coordinate the asynchronous callbacks. isSearching keeps
 * history from replacing results. isEmptyQuery makes search and load-more callbacks that arrive
 * after the query was cleared do nothing. Tapping a topic saves it to history before opening its
 * detail screen; the clear row asks for confirmation, then empties both the adapter and the stored
 * history.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.topic;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.ui.follow.search.BaseSearchFragment;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import skin.base.res.core.SkinManager;

public class FragmentSearchTopic extends BaseSearchFragment {

    /**
     * Released in onDestroyView, after which the bound view fields are null, which is why
     * callbacks null-check each view.
     */
    private Unbinder unbinder;

    @BindView(R.id.search_fragment_refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.search_fragment_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.search_fragment_loading_view)
    CustomLoadingView loadingView;
    @BindView(R.id.search_fragment_empty_view)
    CustomEmptyView emptyView;
    @BindView(R.id.search_fragment_noting)
    View nothingView;

    private SearchTopicAdapter adapter;
    private SearchTopicModel model;
    private boolean isSearching;
    private boolean isEmptyQuery;
    /**
     * Last query sent to searchTopics; a repeat of it is skipped, and clearing the query
     * overwrites it so the same text can be searched again.
     */
    private String query;

    public static FragmentSearchTopic newInstance() {
        return new FragmentSearchTopic();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_layout, container, false);
        // Binding must come before the setup calls, which use refreshLayout, recyclerView and the
        // other bound views directly.
        unbinder = ButterKnife.bind(this, view);
        setupAdapter();
        setupRefreshLayout();
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void loadData() {
        // Loading here starts with history only; results appear once search is called with text.
        loadHistory();
    }

    @Override
    public void search(String query, int source) {
        // An empty query switches back to history mode, and the flags are reset before
        // loadHistory, which returns early while isSearching is true.
        if (TextUtils.isEmpty(query)) {
            if (nothingView != null) nothingView.setVisibility(View.VISIBLE);
            if (emptyView != null) emptyView.hide();
            if (loadingView != null) loadingView.hide(getActivity());
            isSearching = false;
            isEmptyQuery = true;
            this.query = query;
            loadHistory();
        } else if (source == 2) {
            if (nothingView != null) nothingView.setVisibility(View.GONE);
            isSearching = true;
            isEmptyQuery = false;
            searchTopics(query);
        }
    }

    private void setupAdapter() {
        adapter = new SearchTopicAdapter(((AppCompatActivity) getActivity()));
        adapter.setOnTopicClickListener(new SearchTopicAdapter.TopicClickListener() {
            @Override
            public void onTopicClick(TopicInfoBean info) {
                if (model != null) {
                    // Saved before navigating, so the tapped topic comes first on the next history
                    // load.
                    model.saveHistory(info);
                }
                if (getContext() != null) {
                    TopicDetailActivity.start(getContext(), info, info.topicID, 0L, "search");
                }
            }

            @Override
            public void onClearClick() {
                showClearHistoryDialog();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // With no item animator, notifyDataSetChanged swaps lists without change animations.
        recyclerView.setItemAnimator(null);
    }

    private void showClearHistoryDialog() {
        new ConfirmDialog.ConfirmDialogBuilder(getContext(), "提醒", "确认清空历史记录？")
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the visible list and deletes the stored file, then shows the
                        // nothing view since no history remains.
                        if (adapter != null) adapter.clearTopics();
                        if (model != null) model.clearHistory();
                        if (nothingView != null) nothingView.setVisibility(View.VISIBLE);
                    }
                })
                .setCancelButton("取消", null)
                .show();
    }

    private void setupRefreshLayout() {
        // Load-more starts disabled and only searchTopics enables it, when the server reports more
        // results; refresh stays off throughout.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        refreshLayout.setHeaderMaxDragRate(1f);
    }

    private void setupViews() {
        emptyView.showMessageWithBackground("哎呦，什么都没有找到", R.mipmap.image_no_chat, SkinManager.getInstance().getColor(R.color.CB));
        loadingView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.CB));
        // The model is scoped to this fragment, so the same instance, with its keyword and cursor,
        // is returned if the view is recreated while the fragment lives.
        model = ViewModelProviders.of(this).get(SearchTopicModel.class);
        isSearching = false;
        isEmptyQuery = true;
        query = null;
    }

    private void loadHistory() {
        // Skipped while search results are showing, so a history load cannot overwrite them.
        if (model == null || isSearching) return;
        model.loadHistory(new SearchTopicModel.Callback() {
            @Override
            public void onSuccess(List<TopicInfoBean> topics, boolean hasMore) {
                // History passes true and false here, where search results pass false and hasMore.
                if (adapter != null) adapter.setTopics(topics, true, false);
                if (nothingView != null) nothingView.setVisibility(View.GONE);
                if (loadingView != null) loadingView.hide(getActivity());
                if (emptyView != null) emptyView.hide();
            }

            @Override
            public void onError() {
                if (nothingView != null) nothingView.setVisibility(View.VISIBLE);
                if (loadingView != null) loadingView.hide(getActivity());
                if (emptyView != null) emptyView.hide();
            }
        });
        // Runs right after the request is sent, not in the callback, so load-more is off even
        // before history arrives.
        if (refreshLayout != null) refreshLayout.setEnableLoadMore(false);
    }

    private void searchTopics(String query) {
        // Example: searching the same text twice in a row sends one request; after an empty query
        // resets this.query, the same text is sent again.
        if (model == null || TextUtils.isEmpty(query) || query.equals(this.query)) return;
        if (loadingView != null) loadingView.show(getActivity());
        model.search(query, new SearchTopicModel.Callback() {
            @Override
            public void onSuccess(List<TopicInfoBean> topics, boolean hasMore) {
                // Drops results if the query was cleared while the request was in flight.
                if (isEmptyQuery) return;
                if (adapter != null) adapter.setTopics(topics, false, hasMore);
                // New results replace the list, so the view scrolls back to the top.
                if (recyclerView != null) recyclerView.scrollToPosition(0);
                if (refreshLayout != null) refreshLayout.setEnableLoadMore(hasMore);
                if (loadingView != null) loadingView.hide(getActivity());
                if (emptyView != null) emptyView.hide();
                if (nothingView != null) nothingView.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                if (isEmptyQuery) return;
                if (loadingView != null) loadingView.hide(getActivity());
                if (nothingView != null) nothingView.setVisibility(View.GONE);
                // The model reports an empty result list through onError too, so both no matches
                // and a failed request reach this branch.
                if (emptyView != null) emptyView.updateContent();
                if (refreshLayout != null) refreshLayout.setEnableLoadMore(false);
            }
        });
        // Recorded right after sending, before any response, so an identical call made while
        // waiting is skipped as well.
        this.query = query;
    }

    private void loadMore() {
        model.loadMore(new SearchTopicModel.Callback() {
            @Override
            public void onSuccess(List<TopicInfoBean> topics, boolean hasMore) {
                if (isEmptyQuery) return;
                // The adapter is told the list has ended when no more pages exist or when this
                // page came back empty.
                if (adapter != null) adapter.appendTopics(topics, hasMore && !topics.isEmpty());
                if (refreshLayout == null) return;
                // An empty page turns load-more off even if the server still reports more.
                if (topics.isEmpty() || !hasMore) refreshLayout.setEnableLoadMore(false);
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError() {
                if (isEmptyQuery) return;
                // finishLoadMore is still called on error so the footer leaves its loading state.
                if (refreshLayout != null) refreshLayout.finishLoadMore();
            }
        });
    }
}
