/*
 * Shows the followed-posts feed in a pull-to-refresh list with video autoplay, and an empty view
 * that switches between a login prompt and a no-content message. createView binds the views, then
 * builds the view model, refresh layout and recycler. loadData fills the list from the model's
 * cache and falls back to a network refresh when that fails. A pull-down calls loadMore, which
 * asks the model to refresh and replaces the list; a pull-up calls refreshPosts, which appends the
 * next page. Account changes, a follow-status event and an unfollow event update the empty view,
 * clear the model cache or start an automatic refresh, while a PlayTracker fed by scroll events
 * starts and stops media in the rows.
 */
package cn.galbelor.zuiyouLite.ui.home;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVoicePlayer;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.PostStatusEvent;
import cn.galbelor.zuiyouLite.ui.base.BaseFragment;
import cn.galbelor.zuiyouLite.ui.base.UiCacheCleaner;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.recommend.PlayTracker;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.solvevio.components.log.Logger;
import com.solvevio.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Registered as an account listener from onAttach until onDetach, so login and logout reach
 * onStateChanged.
 */
public class FragmentFollowPost extends BaseFragment implements AccountManager.AccountStateListener {
    @BindView(R.id.follow_post_refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.follow_post_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.follow_post_empty)
    CustomEmptyView emptyView;
    @BindView(R.id.iv_refresh_tip)
    TextView refreshStateText;

    /**
     * Set in initViewModel during createView, so it is still null when onAttach runs and before
     * the view exists; loadData and loadMore return early in that case.
     */
    private FollowPostModel model;
    private FollowPostAdapter adapter;
    private Unbinder unbinder;
    private LinearLayoutManager layoutManager;

    /**
     * Created in initRecyclerView; the scroll listener null-checks it.
     */
    private PlayTracker autoPlayHelper;
    /**
     * Passed to every PlayTracker call; it is forced false at the end of initRecyclerView and read
     * from AutoPlayManager on each onResume.
     */
    private boolean autoPlayEnabled;
    /**
     * Defaults to 0. onResume reads it only while JZVideoPlayerManager.refreshOnResume is set, and clears that flag after one use.
     */
    private int playingPosition;

    public static Fragment newInstance() {
        return new FragmentFollowPost();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AccountManager.getInstance().addListener(this);
        observeUnfollowEvent();
        // A follow-status change only clears the model's cache; the shown list is not reloaded
        // here.
        LiveEventBus.get().with("member_follow_status_change", PostStatusEvent.class).observe(this, new Observer<PostStatusEvent>() {
            @Override
            public void onChanged(PostStatusEvent statusEvent) {
                // The event can arrive before createView has created the model.
                if (null == statusEvent || null == model) return;
                model.clearCache();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_follow_post, container, false);
        // The Unbinder is kept so onDestroyView can null the four bound views; the null checks in
        // the async callbacks cover results that arrive after that.
        unbinder = ButterKnife.bind(this, root);
        // Must run after bind, because it configures refreshLayout and recyclerView.
        initComponents();
        return root;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaves all four bound fields null; a second unbind throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void loadData() {
        if (null == model) {
            return;
        }
        // On a cache hit the list is replaced, the empty view hidden and load-more enabled only if
        // hasMore is true.
        model.loadCache(new FollowPostModel.FollowPostCallback() {
            @Override
            public void onPostsLoaded(List<PostItem> data, boolean hasMore) {
                if (null != adapter) {
                    adapter.setItems(data, true);
                }
                if (null != emptyView) {
                    emptyView.hide();
                }
                if (null != refreshLayout) {
                    refreshLayout.setEnableLoadMore(hasMore);
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFailed() {
                // A cache miss or error falls through to a network refresh through loadMore.
                loadMore();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remember the position of the playing video so its item can be refreshed on resume
        if (JZMediaManager.isPlaying()) {
            Object current = JZVideoPlayerManager.getCurrentListener();
            if (current instanceof JZVideoPlayer) {
                playingPosition = ((JZVideoPlayer) current).positionInList;
            } else if (current instanceof JZVoicePlayer) {
                playingPosition = ((JZVoicePlayer) current).position;
            }
        }

        JZVideoPlayerManager.releaseVoicePlayer();
        onInvisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        autoPlayEnabled = AutoPlayManager.getInstance().isAutoPlayEnabled();

        // The flag is cleared even when the saved position no longer fits the list, so each
        // setting of the flag causes at most one rebind.
        if (playingPosition >= 0 && null != adapter && JZVideoPlayerManager.refreshOnResume) {
            // The list may have shrunk while paused; for example a saved position of 7 with 5
            // items skips the rebind.
            if (playingPosition < adapter.getItemCount()) {
                adapter.notifyItemChanged(playingPosition);
            }
            JZVideoPlayerManager.refreshOnResume = false;
        }

        // The login state may have changed while paused, so the empty-view text is re-evaluated.
        updateEmptyView();
        onVisible();
    }

    private void initComponents() {
        // The model is created first; initRefreshLayout also sets the empty view, and
        // initRecyclerView creates the adapter the callbacks use.
        initViewModel();
        initRefreshLayout();
        initRecyclerView();
    }

    private void initViewModel() {
        model = ViewModelProviders.of(this).get(FollowPostModel.class);
    }

    private void initRefreshLayout() {
        // The gestures cross over: pull-up runs refreshPosts, which appends a page, and pull-down
        // runs loadMore, which replaces the list.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshPosts();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        refreshLayout.setEnableScrollContentWhenLoaded(true);
        // Limits the header drag to 1.0 times its height.
        refreshLayout.setHeaderMaxDragRate(1.0f);

        updateEmptyView();
    }

    private void updateEmptyView() {
        if (null == emptyView) {
            return;
        }

        // Guests get a message with a login button that opens ActivityLogin; signed-in users get a
        // no-content message with the button hidden.
        if (CacheConfig.getAccountHelper().isGuest()) {
            emptyView.showMessage("登录查看你关注的内容", R.mipmap.image_no_chat);
            emptyView.showLogin(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLogin.start(getContext());
                }
            });
        } else {
            emptyView.showMessage("暂无内容，快去关注更多的人吧！", R.mipmap.image_no_fans);
            emptyView.showLogin(false, null);
        }
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        // Prefetches six items, and detached children are recycled into the shared pool set below.
        layoutManager.setInitialPrefetchItemCount(6);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FollowPostAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Without an item animator, notifyItemChanged in onResume rebinds the row with no change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setRecycledViewPool(UiCacheCleaner.getRecycledViewPool());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, the tracker picks what plays; during each scroll step,
                // while the fragment's user-visible hint is true, it stops video that has left the
                // screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && null != autoPlayHelper) {
                    autoPlayHelper.updatePlayback(autoPlayEnabled);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (null != autoPlayHelper && getUserVisibleHint()) {
                    autoPlayHelper.stopVideoIfOffscreen(autoPlayEnabled);
                }
            }
        });

        autoPlayHelper = new PlayTracker();
        autoPlayHelper.attach(recyclerView, new PlayTracker.PlayCallback() {
            @Override
            public void onPlay(PostViewHolder holder) {
                // The adapter is created just before this callback is attached.
                if (null == holder || null == adapter) return;
                int pos = holder.getAdapterPosition();
                // getAdapterPosition returns -1 for a holder without a bound position, so the
                // range check guards getItem.
                if (pos >= 0 && pos < adapter.getItemCount()) {
                    PostItem postItem = adapter.getItem(pos);
                    if (null != postItem && postItem instanceof PostDataBean) {
                        PostDataBean postDataBean = (PostDataBean) postItem;
                        holder.loadMedia(postDataBean, false);
                    }

                    if (null == recyclerView) {
                        return;
                    }
                    // After loading the current row's media, the next row's video is started early
                    // if it is a single-video holder; an exception there is only logged, so the
                    // current row keeps playing.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos + 1);
                    try {
                        if (viewHolder instanceof PostViewHolderOneVideo) {
                            ((PostViewHolderOneVideo) viewHolder).startPlayback();
                        }
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }
                }
            }

            @Override
            public void onStop(PostViewHolder holder) {
                if (null == holder) {
                    return;
                }

                int pos = holder.getAdapterPosition();
                // Same range check as onPlay before stopping the row's media.
                if (pos >= 0 && pos < adapter.getItemCount()) {
                    PostItem postItem = adapter.getItem(pos);
                    if (null != postItem && postItem instanceof PostDataBean) {
                        PostDataBean postDataBean = (PostDataBean) postItem;
                        holder.stopMedia(postDataBean);
                    }
                }
            }

            @Override
            public void onPreload(PostViewHolder holder) {
                // A single-video holder starts directly; otherwise the scan looks at rows after
                // pos up to the last visible row, for example pos 2 with last 5 checks rows 3, 4
                // and 5, and starts the first single-video holder whose item is a PostDataBean.
                if (holder instanceof PostViewHolderOneVideo) {
                    ((PostViewHolderOneVideo) holder).startPlayback();
                } else if (null != holder) {
                    int pos = holder.getAdapterPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    for (int i = pos; i < last; ++i) {
                        PostItem postItem = adapter.getItem(i + 1);
                        if (null == postItem || !(postItem instanceof PostDataBean)) {
                            continue;
                        }
                        if (null != recyclerView) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i + 1);
                            if (viewHolder instanceof PostViewHolderOneVideo) {
                                ((PostViewHolderOneVideo) viewHolder).startPlayback();
                                return;
                            }
                        }
                    }
                }
            }
        });

        // Autoplay stays off until onResume reads the user's setting.
        autoPlayEnabled = false;
    }

    private void loadMore() {
        if (null == model) {
            return;
        }
        // Replaces the list with the model's refreshed posts; the tip shows "updated" text when at
        // least one post came back, otherwise "no updates".
        model.refresh(new FollowPostModel.FollowPostCallback() {
            @Override
            public void onPostsLoaded(List<PostItem> data, boolean hasMore) {
                if (null != adapter) {
                    // an empty answer means nothing new: the shown posts stay
                    if (data != null && !data.isEmpty())
                        adapter.setItems(data, true);
                    if (data != null && data.size() > 0) {
                        showRefreshTip(data.size());
                    } else {
                        showRefreshTip(0);
                    }
                }
                if (null != emptyView) {
                    // The empty view is hidden whenever rows remain, including old rows kept after
                    // an empty answer.
                    if (null != adapter && adapter.getItemCount() > 0) {
                        emptyView.hide();
                    } else {
                        emptyView.updateContent();
                    }
                }
                if (null != refreshLayout) {
                    refreshLayout.setEnableLoadMore(hasMore);
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFailed() {
                // After a failed refresh, load-more is disabled until a later successful refresh
                // sets it from hasMore.
                if (null != refreshLayout) {
                    refreshLayout.finishRefresh();
                    refreshLayout.setEnableLoadMore(false);
                }
                if (null == emptyView) {
                    return;
                }

                if (null != adapter && adapter.getItemCount() > 0) {
                    emptyView.hide();
                } else {
                    emptyView.updateContent();
                }
            }
        });
    }

    private void refreshPosts() {
        // Appends the model's next page to the existing rows.
        model.loadMore(new FollowPostModel.FollowPostCallback() {
            @Override
            public void onPostsLoaded(List<PostItem> data, boolean hasMore) {
                if (null != adapter) {
                    adapter.appendItems(data);
                }

                if (null == refreshLayout) {
                    return;
                }

                // For example 10 posts with hasMore true leave load-more open; an empty page or
                // hasMore false shows the no-more-data footer.
                if (!data.isEmpty() && hasMore) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onFailed() {
                if (null != refreshLayout) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Acts only when the layout is idle or has just finished loading, so a running refresh or load
     * is not restarted; autoRefresh then runs the pull-down path, loadMore.
     */
    public void scrollToTopAndRefresh() {
        if (null == refreshLayout || null == recyclerView
                || (refreshLayout.getState() != RefreshState.LoadFinish
                && refreshLayout.getState() != RefreshState.None)) {
            return;
        }
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onStateChanged(boolean isLoggedIn) {
        updateEmptyView();

        if (null != refreshLayout) {
            refreshLayout.autoRefresh();
        }
    }

    private void showRefreshTip(int size) {
        // A size of zero or less selects the no-updates text; the tip is hidden again 1000 ms
        // later on the main thread.
        String content = size <= 0 ? "暂无更新" : "已为您更新关注列表";

        if (null == refreshStateText) {
            return;
        }
        refreshStateText.setText(content);
        refreshStateText.setVisibility(View.VISIBLE);

        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                // The views may have been unbound during the delay.
                if (null != refreshStateText) {
                    refreshStateText.setVisibility(View.GONE);
                }
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Called from onAttach, so the observer is tied to the fragment's lifecycle.
     */
    private void observeUnfollowEvent() {
        // Any "key_unfollow" post reruns refreshLayout.autoRefresh(), with the fragment as lifecycle owner.
        LiveEventBus.get().with("key_unfollow").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if (null != refreshLayout) {
                    refreshLayout.autoRefresh();
                }
            }
        });
    }
}
