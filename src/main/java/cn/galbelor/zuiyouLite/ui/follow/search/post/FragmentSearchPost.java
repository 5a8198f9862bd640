/*
 * Shows the post tab of a search screen: with no keyword it lists locally saved history posts, and
 * with a keyword it lists server results that can page further by pulling up. Two flags,
 * historyMode and searching, decide which mode is active, and the history and search callbacks
 * both check them so that a late answer from the other mode is dropped rather than overwriting the
 * list. search() is the entry point: loadHistory and searchPosts ask SearchPostModel for data, and
 * its callbacks fill SearchPostAdapter and toggle the loading, empty and nothing views. A
 * PlayTracker attached to the RecyclerView plays or stops video in visible holders as scrolling
 * changes, and posts that are tapped, or opened elsewhere and found in the list, are written back
 * to the history.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.post;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.DataBeanEvent;
import cn.galbelor.zuiyouLite.ui.follow.search.BaseSearchFragment;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.recommend.PlayTracker;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import com.solvevio.components.log.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentSearchPost extends BaseSearchFragment {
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
    /**
     * Returned by ButterKnife.bind in createView and released in onDestroyView; after that the
     * bound view fields are null, which is why the asynchronous callbacks below null-check each
     * view.
     */
    private Unbinder unbinder;

    /**
     * True while the list shows saved history; set in initViews and on an empty keyword, cleared
     * when a type 1 search starts. Search callbacks return early while it is true.
     */
    private boolean historyMode;
    /**
     * True once a keyword search has started; while it is set, loadHistory refuses to run and its
     * callback discards results. Only an empty keyword resets it.
     */
    private boolean searching;
    private SearchPostAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PlayTracker playHelper;
    private SearchPostModel searchModel;

    /**
     * Keyword of the last search that was sent and has not failed; searchPosts skips a repeat of
     * it. It is reset to null on failure so the same word can be retried.
     */
    private String lastKeyword;

    /**
     * First visible adapter position, refreshed each time scrolling goes idle.
     */
    private int firstVisiblePosition;

    public static FragmentSearchPost newInstance() {
        return new FragmentSearchPost();
    }

    @Override
    protected View createView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_search_layout, container, false);
        // Binding must come before the init calls, which all use the bound views; initViews also
        // creates searchModel, without which loadHistory and searchPosts do nothing.
        unbinder = ButterKnife.bind(this, view);

        initRecyclerView();
        initRefreshLayout();
        initViews();
        return view;
    }

    @Override
    public void onInvisible() {
        // Stops every video player when the fragment becomes invisible, but only if something is
        // playing.
        if (JZMediaManager.isPlaying()) {
            JZVideoPlayerManager.completeAll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void loadData() {
        // The first data shown is the saved history; loadHistory returns early if a search is
        // already running.
        loadHistory();
    }

    @Override
    public void search(String keyword, int type) {
        // An empty or null keyword switches back to history mode, shows the nothing view and
        // reloads history, which hides that view again if posts load. Only type 1 starts a post
        // search; a non-empty keyword with any other type leaves the fragment unchanged.
        if (TextUtils.isEmpty(keyword)) {
            if (null != nothingView) {
                nothingView.setVisibility(View.VISIBLE);
            }

            if (null != emptyView) {
                emptyView.hide();
            }

            if (null != loadingView) {
                loadingView.hide(getActivity());
            }

            searching = false;
            historyMode = true;
            // Storing the empty keyword means the next non-empty keyword never equals lastKeyword,
            // so it is always searched.
            lastKeyword = keyword;
            loadHistory();

        } else if (type == 1) {
            if (null != nothingView) {
                nothingView.setVisibility(View.GONE);
            }
            // The flags change before searchPosts, so a history callback still pending is
            // discarded when it arrives.
            historyMode = false;
            searching = true;
            searchPosts(keyword);
        }
    }

    private void initRecyclerView() {
        adapter = new SearchPostAdapter(getActivity());
        adapter.setListener(new SearchPostAdapter.Listener() {
            @Override
            public void onItemClick(PostItem item) {
                // A tapped post is recorded in history before it is opened; the record is written
                // even when the context is already gone.
                if (null != searchModel) {
                    searchModel.addHistory(item);
                }
                if (null == getContext()) {
                    return;
                }

                if (item instanceof PostDataBean) {
                    // Only PostDataBean items can be opened in the slide detail screen, with
                    // "search" passed as the source.
                    ActivitySlideDetail.open(getContext(), (PostDataBean) item, item.getId(), "search");
                }
            }

            @Override
            public void onFooterClick() {
                showClearHistoryDialog();
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        // The pool keeps up to 16 recycled holders of view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 16);

        playHelper = new PlayTracker();
        playHelper.attach(recyclerView, new PlayTracker.PlayCallback() {
            @Override
            public void onPlay(PostViewHolder holder) {
                if (holder == null) {
                    return;
                }

                // getAdapterPosition is negative for a holder that is not bound to a current
                // position, and the upper bound guards against a position from before the list
                // shrank.
                int index = holder.getAdapterPosition();
                if (index < 0 || index >= adapter.getItemCount()) {
                    return;
                }

                PostItem item = adapter.getItem(index);
                if (null != item && item instanceof PostDataBean) {
                    holder.loadMedia((PostDataBean) item, false);
                }
                // After the current post loads, the next row is started too if it is already laid
                // out as a single-video holder. For example, playing row 3 checks row 4, and
                // findViewByPosition returns null when row 4 is off screen, so nothing more
                // starts.
                int nextIndex = index + 1;
                View view = layoutManager.findViewByPosition(nextIndex);
                if (view == null || recyclerView == null) {
                    return;
                }
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                // A failure while starting the next row is logged, not thrown, so it cannot break
                // playback of the current row.
                try {
                    if (viewHolder instanceof PostViewHolderOneVideo) {
                        PostViewHolderOneVideo holderOneVideo = (PostViewHolderOneVideo) viewHolder;
                        holderOneVideo.startPlayback();
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }

            }

            @Override
            public void onStop(PostViewHolder holder) {
                if (holder == null) {
                    return;
                }

                int index = holder.getAdapterPosition();
                if (index < 0 || index >= adapter.getItemCount()) {
                    return;
                }

                // Mirrors onPlay, with the same position checks before the holder's media is
                // stopped.
                PostItem item = adapter.getItem(index);
                if (null != item && item instanceof PostDataBean) {
                    holder.stopMedia((PostDataBean) item);
                }
            }

            @Override
            public void onPreload(PostViewHolder holder) {
                // Preloading only applies to single-video holders; other holder types are ignored.
                if (holder != null && holder instanceof PostViewHolderOneVideo) {
                    ((PostViewHolderOneVideo) holder).startPlayback();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the tracker re-evaluates playback and the first visible
                // row is remembered.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (null != playHelper) {
                        playHelper.updatePlayback(false);
                    }

                    int pos = layoutManager.findFirstVisibleItemPosition();
                    if (pos != firstVisiblePosition) {
                        firstVisiblePosition = pos;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While scrolling, video that leaves the screen is stopped only when the fragment
                // is visible to the user.
                if (getUserVisibleHint() && null != playHelper) {
                    playHelper.stopVideoIfOffscreen(false);
                }
            }
        });
    }

    private void showClearHistoryDialog() {
        new ConfirmDialog.ConfirmDialogBuilder(getContext(), "提醒", "确认清空历史记录？")
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming clears the list in memory, deletes the history file and shows
                        // the nothing view; cancelling does nothing.
                        if (null != adapter) {
                            adapter.clear();
                        }

                        if (null != searchModel) {
                            searchModel.clearHistory();
                        }

                        if (null != nothingView) {
                            nothingView.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setCancelButton("取消", null)
                .show();
    }

    private void initRefreshLayout() {
        // Load-more starts disabled and pull-to-refresh stays disabled. A search enables load-more
        // only when the server reports more results, and a failure or an exhausted page disables
        // it again.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMorePosts();
            }
        });
        refreshLayout.setHeaderMaxDragRate(1.0f);
    }

    private void initViews() {
        // The empty view text and the loading background both use the current skin's CB colour.
        emptyView.showMessageWithBackground("哎呦，什么都没找到", R.mipmap.image_no_chat, skin.base.res.core.SkinManager.getInstance().getColor(R.color.CB));
        loadingView.setBackgroundColor(skin.base.res.core.SkinManager.getInstance().getColor(R.color.CB));

        // ViewModelProviders ties the model to this fragment, so the same model, with its keyword
        // and paging cursor, is returned while the fragment lives.
        searchModel = ViewModelProviders.of(this).get(SearchPostModel.class);
        historyMode = true;
        searching = false;
        lastKeyword = null;
    }

    private void loadHistory() {
        // Skipped while a search is running, so history never replaces search results.
        if (null == searchModel || searching) {
            return;
        }

        searchModel.loadHistory(
                new SearchPostModel.ResultCallback() {
                    @Override
                    public void onSuccess(List<PostItem> items, boolean hasMore) {
                        // A search may have started while the file was being read; the history is
                        // dropped in that case.
                        if (!historyMode || searching) {
                            return;
                        }

                        if (null != adapter) {
                            // History replaces the whole list, and a successful load hides the
                            // nothing view.
                            adapter.setItems(items, true, false);
                        }

                        if (null != nothingView) {
                            nothingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A missing, empty or unreadable history file is reported as failure, and
                        // the nothing view is shown.
                        if (null != nothingView) {
                            nothingView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void searchPosts(String keyword) {
        if (null == searchModel || TextUtils.isEmpty(keyword)) {
            return;
        }

        // A repeated keyword is ignored, for example the same word submitted twice while the first
        // request is pending or after it succeeded.
        if (keyword.equals(lastKeyword)) {
            return;
        }

        if (null != loadingView) {
            loadingView.show(getActivity());
        }


        // Results are delivered on the main thread after this method has returned, so lastKeyword
        // is already set by the time onFailure resets it to null.
        searchModel.search(keyword, new SearchPostModel.ResultCallback() {
            @Override
            public void onSuccess(List<PostItem> items, boolean hasMore) {
                // An empty keyword arrived in the meantime, so these stale results are dropped.
                if (historyMode) {
                    return;
                }

                if (null != adapter) {
                    // The results replace the list, and the view scrolls back to the top so a new
                    // keyword starts at its first post.
                    adapter.setItems(items, false, hasMore);
                }

                if (null != refreshLayout) {
                    refreshLayout.setEnableLoadMore(hasMore);
                }

                if (null != recyclerView) {
                    recyclerView.scrollToPosition(0);
                }
                if (null != loadingView) {
                    loadingView.hide(getActivity());
                }
                if (null != emptyView) {
                    emptyView.hide();
                }
                if (null != nothingView) {
                    nothingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure() {
                // The model reports an empty first page as failure too, so "nothing found" and
                // network errors share this path.
                if (historyMode) {
                    return;
                }

                lastKeyword = null;

                if (null != loadingView) {
                    loadingView.hide(getActivity());
                }

                if (null != nothingView) {
                    nothingView.setVisibility(View.GONE);
                }

                if (null != emptyView) {
                    emptyView.updateContent();
                }

                if (null != refreshLayout) {
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });
        lastKeyword = keyword;
    }

    private void loadMorePosts() {
        // Uses the keyword and cursor the model kept from the previous page; this is reached only
        // after a search has enabled load-more.
        searchModel.loadMore(new SearchPostModel.ResultCallback() {
            @Override
            public void onSuccess(List<PostItem> items, boolean hasMore) {
                if (null != adapter) {
                    // A page with no items ends paging even when the server reports more: hasMore
                    // true with 0 items becomes false, and load-more is disabled below.
                    hasMore = hasMore && items.isEmpty() == false;
                    adapter.appendItems(items, hasMore);
                }

                if (null == refreshLayout) {
                    return;
                }

                if (items.isEmpty() || hasMore == false) {
                    refreshLayout.setEnableLoadMore(false);
                }

                // Both callbacks end the footer's loading state, whatever the outcome.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure() {
                if (null != refreshLayout) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. A post opened elsewhere is added to history only
     * if its id is in the current list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void postClick(DataBeanEvent event) {
        if (null == event || null == event.dataBean) {
            return;
        }

        if (null == searchModel) {
            return;
        }

        if (null == adapter) {
            return;
        }

        if (adapter.containsId(event.dataBean.getId())) {
            searchModel.addHistory(event.dataBean);
        }
    }
}
