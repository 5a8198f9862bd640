/*
 * Member-page tab listing the member's collected posts in a vertical RecyclerView with a load-more
 * footer, automatic video playback through PlayTracker, and favourite-state updates from EventBus.
 * Creating the view binds the fields, builds the adapter and playback tracker, then gets the
 * CollectionModel and reads the member id from the arguments. loadData asks for the first page
 * only while loading is false; the flag is reset by initRefreshAndEmpty, onPageSelected and each
 * FollowStateEvent, never by a response. onPageDeselected refetches from the server, while
 * onPageSelected empties the list and deletes the cache. The fragment is registered on EventBus
 * from onAttach to onDetach.
 */
package cn.galbelor.zuiyouLite.ui.user.collection;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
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
import cn.galbelor.zuiyouLite.event.FollowStateEvent;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.recommend.PlayTracker;
import cn.galbelor.zuiyouLite.ui.user.MemberTabFragment;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.headscroll.HeadScrollHelper;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentCollection extends MemberTabFragment {

    /**
     * Set once loadData has issued a request; it blocks further loadData calls until something
     * resets it.
     */
    private boolean loading;
    private long memberId;
    private CollectionModel model;
    private CollectionAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PlayTracker videoHelper;
    private Unbinder unbinder;

    @BindView(R.id.collection_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.collection_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.collection_empty)
    CustomEmptyView emptyView;
    /**
     * First visible row recorded at the last scroll idle, updated only when it changes.
     */
    private int firstVisiblePosition = 0;

    /**
     * The id stored under "param_mid" is read back in initRefreshAndEmpty when the view is
     * created.
     */
    public static FragmentCollection newInstance(long mid) {
        Bundle bundle = new Bundle();
        bundle.putLong("param_mid", mid);
        FragmentCollection collection = new FragmentCollection();
        collection.setArguments(bundle);
        return collection;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus rejects registering the same subscriber twice, so the check guards repeated
        // attaches.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_collection, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        initAdapterAndScroll();
        initRefreshAndEmpty();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields; the null checks in the load callbacks cover responses
        // that arrive after this.
        unbinder.unbind();
        if (JZMediaManager.isPlaying()) {
            JZVideoPlayerManager.completeAll();
        }
    }

    @Override
    protected void prepareData() {
        loadData(null);
    }

    /**
     * The new id is also written into the arguments so a recreated view reads it. The reload that
     * follows does nothing while loading is still true.
     */
    @Override
    public void setMemberId(long memberId) {
        this.memberId = memberId;
        if (getArguments() != null) {
            getArguments().putLong("param_mid", memberId);
        }
        loadData(null);
    }

    /**
     * Refetches the first page from the server regardless of the loading flag and replaces the
     * rows.
     */
    @Override
    public void onPageDeselected() {
        if (model == null) {
            return;
        }

        model.loadRemote(memberId, new CollectionModel.LoadCallback() {
            @Override
            public void onLoaded(List<PostItem> list, boolean hasMore) {
                if (adapter != null) {
                    adapter.setItems(list, true);
                }
                if (refreshLayout != null) {
                    if (hasMore) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

                if (emptyView != null) {
                    emptyView.hide();
                }
            }

            @Override
            public void onEmpty() {
                if (emptyView == null) {
                    return;
                }

                // The empty view appears only when there are no rows, so a failed refresh keeps
                // the existing list.
                if (adapter == null || adapter.getItemCount() <= 0) {
                    emptyView.updateContent();
                }
            }
        });
    }

    @Override
    protected void onViewShown() {
        super.onViewShown();
    }

    /**
     * Empties the rows and deletes the cache file, then resets loading so the next loadData issues
     * a fresh request; it loads nothing itself.
     */
    @Override
    public void onPageSelected() {
        if (adapter != null) {
            adapter.clearData();
        }
        if (model != null) {
            model.clearCache();
        }
        this.loading = false;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void loadData(final HeadScrollHelper.HeadScrollCallback callback) {
        if (model == null || loading) {
            return;
        }
        // For the signed-in member onLoaded can run twice, cache then server, each time replacing
        // all rows.
        model.load(memberId, new CollectionModel.LoadCallback() {
            @Override
            public void onLoaded(List<PostItem> list, boolean hasMore) {
                if (adapter != null) {
                    adapter.setItems(list, true);
                }
                if (refreshLayout != null) {
                    if (hasMore) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onEmpty() {
                // The callback is finished before the view check, so the scroll helper is released
                // even after the view is gone.
                if (callback != null) {
                    callback.onFinished();
                }
                if (emptyView == null) {
                    return;
                }
                if (adapter == null || adapter.getItemCount() <= 0) {
                    emptyView.updateContent();
                }
            }
        });
        // Set right after issuing the request; the callbacks arrive later on the main thread, so
        // they always see it true.
        loading = true;
    }

    /**
     * Appends the next page from the model's stored offset; it is not gated by the loading flag.
     */
    public void loadMore(final HeadScrollHelper.HeadScrollCallback callback) {
        if (model == null) {
            return;
        }
        model.loadMore(memberId, new CollectionModel.LoadCallback() {
            @Override
            public void onLoaded(List<PostItem> list, boolean hasMore) {
                if (adapter != null) {
                    adapter.appendItems(list);
                }
                if (refreshLayout == null) {
                    return;
                }
                // An empty page or hasMore false ends paging with the no-more-data footer.
                if (!list.isEmpty() && hasMore) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onEmpty() {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    private void initAdapterAndScroll() {
        adapter = new CollectionAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // No item animator, so notifyItemChanged and removals redraw rows in place.
        recyclerView.setItemAnimator(null);
        videoHelper = new PlayTracker();
        videoHelper.attach(recyclerView, new PlayTracker.PlayCallback() {
            @Override
            public void onPlay(PostViewHolder viewHolder) {
                if (viewHolder == null) {
                    return;
                }
                int position = viewHolder.getAdapterPosition();
                // A holder no longer bound reports a negative position, so it is skipped.
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                PostItem item = adapter.getItem(position);
                if (item != null && item instanceof PostDataBean) {
                    PostDataBean post = (PostDataBean) item;
                    viewHolder.loadMedia(post, false);
                }
                // Also starts playback on the holder one row below if it is a single-video holder;
                // any exception from that is ignored.
                if (recyclerView != null) {
                    ++position;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    try {
                        if (holder instanceof PostViewHolderOneVideo) {
                            ((PostViewHolderOneVideo) holder).startPlayback();
                        }
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onStop(PostViewHolder viewHolder) {
                if (viewHolder == null) {
                    return;
                }
                int position = viewHolder.getAdapterPosition();
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                PostItem item = adapter.getItem(position);
                if (item != null && item instanceof PostDataBean) {
                    PostDataBean post = (PostDataBean) item;
                    viewHolder.stopMedia(post);
                }
            }

            @Override
            public void onPreload(PostViewHolder viewHolder) {
                if (viewHolder instanceof PostViewHolderOneVideo) {
                    ((PostViewHolderOneVideo) viewHolder).startPlayback();
                } else {
                    if (viewHolder == null) {
                        return;
                    }
                    int startPosition = viewHolder.getAdapterPosition();
                    int endPosition = layoutManager.findLastVisibleItemPosition();
                    for (int i = startPosition; i < endPosition; i++) {
                        PostItem item = adapter.getItem(i);
                        if (item == null || !(item instanceof PostDataBean)) {
                            continue;
                        }
                        if (recyclerView == null) {
                            break;
                        }
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i + 1);
                        if (holder instanceof PostViewHolderOneVideo) {
                            ((PostViewHolderOneVideo) holder).startPlayback();
                            break;
                        }
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At idle the tracker picks what should play, then the first visible row is
                // recorded if it changed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (videoHelper != null) {
                        videoHelper.updatePlayback(false);
                    }
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePosition == FragmentCollection.this.firstVisiblePosition) {
                        return;
                    }
                    FragmentCollection.this.firstVisiblePosition = firstVisiblePosition;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Offscreen videos are stopped only while this tab is visible to the user.
                if (!getUserVisibleHint() || videoHelper == null) return;
                videoHelper.stopVideoIfOffscreen(false);
            }
        });
    }

    private void initRefreshAndEmpty() {
        // Scoped to this fragment, so the same model and its nextOffset are reused while the
        // fragment lives.
        model = ViewModelProviders.of(this).get(CollectionModel.class);
        if (getArguments() != null && !loading) {
            memberId = getArguments().getLong("param_mid", 0);
        }
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setEnableAutoLoadMore(false);
        // Pull-to-refresh is off and load-more fires only when the user pulls the footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore(null);
            }
        });
        refreshLayout.setHeaderMaxDragRate(1f);

        // Message and image the empty view shows when updateContent is called with no rows.
        emptyView.showMessage("曾经有个帖子没收藏，至今追悔莫及", R.mipmap.image_no_collect);
        emptyView.setEmptyViewType(0);
        // Reset so the first loadData after the view is created issues a request.
        loading = false;
    }

    /**
     * Compares the event's userId with each post id; only the first match is changed, its favored
     * set to 1 or 0 from following, and that row is redrawn. loading is reset first, so the next
     * loadData refetches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void collection(FollowStateEvent event) {
        if (adapter == null || event == null) {
            return;
        }
        loading = false;

        List<PostItem> list = adapter.getItems();
        for (int index = 0; index < list.size(); ++index) {
            PostItem item = list.get(index);
            if (item.getId() == event.userId) {
                if (item instanceof PostDataBean) {
                    (((PostDataBean) item)).favored = event.following ? 1 : 0;
                    adapter.notifyItemChanged(index);
                }
                return;
            }
        }
    }
}
