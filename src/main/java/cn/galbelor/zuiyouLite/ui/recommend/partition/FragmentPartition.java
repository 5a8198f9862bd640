/*
 * Shows one partition's recommended feed in a pull-to-refresh list backed by PartitionModel. On
 * first load it shows a skeleton, then reads the cached response, and it falls back to a network
 * refresh when the cache yields no content and the page is visible. A pull-down refresh replaces
 * the list, and scrolling near the end appends more posts. Bus events registered in onAttach patch
 * the adapter's items in place. The first visible position and its pixel offset are shared by the
 * scroll listener, onInvisible (which saves them per partition) and loadData/restoreScrollPosition
 * (which read them back), while PlayTracker drives video playback as the list scrolls.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import skin.core.ThemeManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVoicePlayer;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.AppConfig;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.CommentIdEvent;
import cn.galbelor.zuiyouLite.event.LikeEvent;
import cn.galbelor.zuiyouLite.event.MemberIdEvent;
import cn.galbelor.zuiyouLite.event.PlayerStopEvent;
import cn.galbelor.zuiyouLite.event.PostDeleteEvent;
import cn.galbelor.zuiyouLite.event.PostPositionEvent;
import cn.galbelor.zuiyouLite.event.SyncPostDataEvent;
import cn.galbelor.zuiyouLite.json.partition.PartitionRecommendJson;
import cn.galbelor.zuiyouLite.ui.base.BaseFragment;
import cn.galbelor.zuiyouLite.ui.base.UiCacheCleaner;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.recommend.PlayTracker;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.skeleton.SkeletonBuilder;
import cn.galbelor.zuiyouLite.widget.skeleton.SkeletonScreen;

import com.solvevio.components.log.Logger;
import com.solvevio.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class FragmentPartition extends BaseFragment {

    /**
     * Created in initRecyclerView and attached to the list; the scroll listener calls it only
     * while getUserVisibleHint() is true.
     */
    private PlayTracker videoHelper;
    private PartitionAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PartitionModel viewModel;
    private NavigatorTag navigatorTag;
    /**
     * List index of the player that was current at the last onPause; onResume rebinds that row
     * once when JZVideoPlayerManager.refreshOnResume is set.
     */
    private int playingPosition;
    /**
     * Holds AutoPlayManager's auto-play flag, read in onResume and passed to the PlayTracker on
     * every scroll callback.
     */
    private boolean isNightMode = false;
    /**
     * True while a load-more request is in flight; the scroll listener skips both its near-end
     * check and its position tracking while it is set, so scrolling cannot start a second request.
     */
    private boolean isLoadingMore = false;

    /**
     * First visible adapter position and the top pixel of the first child view, updated when the
     * scroll state changes and saved under "recommend_<ename>" and "recommend_<ename>_offset".
     */
    private int firstVisiblePosition = 0;
    private int firstVisibleOffset = 0;

    private Unbinder unbinder;
    /**
     * Non-null only while the placeholder skeleton is shown; hideSkeleton hides it and clears the
     * field.
     */
    private SkeletonScreen skeletonScreen;

    @BindView(R.id.partition_no_recommend)
    EmptyRecommendView emptyRecommendView;
    @BindView(R.id.partition_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.partition_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.partition_empty)
    CustomEmptyView emptyView;
    @BindView(R.id.partition_tip)
    TextView tipText;

    /**
     * The tag is stored under "key_navigator_tag", the only argument onCreate reads, so a fragment
     * built with the bare constructor gets a null tag.
     */
    public static FragmentPartition newInstance(NavigatorTag tag){
        FragmentPartition fragment = new FragmentPartition();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigator_tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is obtained here, before onCreate, so that onCreate can hand it the tag;
        // each observer below is registered with this fragment as its lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(PartitionModel.class);
        //屏蔽话题
        LiveEventBus.get().with("event_block_topic", CommentIdEvent.class).observe(this, new Observer<CommentIdEvent>() {
            @Override
            public void onChanged(CommentIdEvent event) {
                // After the blocked topic's items are removed, the whole remaining list is
                // re-cached so that the cache matches what is shown.
                if(adapter != null && event != null){
                    adapter.blockTopic(event.commentId);
                }
                if(viewModel != null && adapter != null) {
                    viewModel.cachePosts(adapter.getItems(), true);
                }
            }
        });

        //屏蔽动态
        LiveEventBus.get().with("event_block_post", PostDeleteEvent.class).observe(this, new Observer<PostDeleteEvent>() {
            @Override
            public void onChanged(PostDeleteEvent event) {
                // Same pattern: remove the post, then re-cache the remaining list.
                if(adapter != null && event != null){
                    adapter.removePost(event.postId);
                }
                if(viewModel != null && adapter != null) {
                    viewModel.cachePosts(adapter.getItems(), true);
                }
            }
        });

        //举报动态
        LiveEventBus.get().with("event_report_operation", MemberIdEvent.class).observe(this, new Observer<MemberIdEvent>() {
            @Override
            public void onChanged(MemberIdEvent event) {
                if(adapter != null && event != null){
                    adapter.removePost(event.memberId);
                }
            }
        });

        //点赞
        LiveEventBus.get().with("event_like_function", LikeEvent.class).observe(this, new Observer<LikeEvent>() {
            @Override
            public void onChanged(LikeEvent event) {
                if(adapter != null && event != null){
                    // The last argument is true while the fragment is not visible to the user.
                    adapter.updateLike(event.postId, event.commentId, event.liked, event.likeCount,
                            event.disliked, event.dislikeCount, !isUserVisible());
                }
            }
        });

        //分享动态
        LiveEventBus.get().with("event_share_post", PostPositionEvent.class).observe(this, new Observer<PostPositionEvent>() {
            @Override
            public void onChanged(PostPositionEvent event) {
                if(adapter != null && event != null){
                    adapter.updatePostPosition(event.postId, event.position);
                }
            }
        });

        //同步动态数据
        LiveEventBus.get().with("event_sync_post_data", SyncPostDataEvent.class).observe(this, new Observer<SyncPostDataEvent>() {
            @Override
            public void onChanged(SyncPostDataEvent event) {
                if(adapter != null && event != null){
                    adapter.updatePostData(event.postId, event.likeCount, event.dislikeCount, event.likeState,
                            event.reviewCount, event.shareCount, event.favorCount, event.playCount);
                }
            }
        });

        //取消屏蔽话题
        LiveEventBus.get().with("event_un_block_topic", PlayerStopEvent.class).observe(this, new Observer<PlayerStopEvent>() {
            @Override
            public void onChanged(PlayerStopEvent event) {
                // Starts a refresh through the layout, which reaches refreshData through the
                // OnRefreshListener set in initRefreshLayout.
                if(refreshLayout != null && event != null){
                    refreshLayout.autoRefresh();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the tag stays null; several later steps check for that.
        navigatorTag = getArguments() == null ? null : (NavigatorTag) getArguments().getParcelable("key_navigator_tag");
        if(viewModel != null){
            viewModel.setTag(navigatorTag);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partition, container, false);
        // Binding must come before the init calls, because they use the bound refreshLayout,
        // recyclerView and emptyView fields.
        unbinder = ButterKnife.bind(this, view);
        initRefreshLayout();
        initRecyclerView();
        // Runs last because it needs the adapter created in initRecyclerView.
        showSkeleton();
        return view;
    }

    @Override
    protected void loadData() {
        // The saved scroll point is read before the cache loads, so handleRecommendData can jump
        // to it when it shows cached posts.
        firstVisiblePosition = CacheConfig.getCommonPrefs()
                .getInt("recommend_" + navigatorTag.ename, 0);
        firstVisibleOffset = CacheConfig.getCommonPrefs()
                .getInt("recommend_" + navigatorTag.ename + "_offset", 0);
        if(viewModel != null ){ //加载缓存
            viewModel.loadCache()
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PartitionRecommendJson>() {
                        @Override
                        public void call(PartitionRecommendJson partitionRecommendJson) {
                            // A null cache, or cached data with no posts, banner or category
                            // (handleRecommendData returns false), triggers a network refresh, but
                            // only while the page is visible; a cache read error does the same.
                            if ((partitionRecommendJson == null
                                    || !handleRecommendData(partitionRecommendJson, false)) && isUserVisible()) {
                                refreshData();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (isUserVisible()) {
                                refreshData();
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isNightMode = AutoPlayManager.getInstance().isAutoPlayEnabled();
        // Rebinds the row that was playing at pause when the player library asks for a refresh on
        // resume. The flag is cleared even when the position is out of range, so this happens
        // once.
        if (playingPosition >= 0 && adapter != null && JZVideoPlayerManager.refreshOnResume) {
            if (playingPosition < adapter.getItemCount()) {
                adapter.notifyItemChanged(playingPosition);
            }
            JZVideoPlayerManager.refreshOnResume = false;
        }
        // Besides scrolling back, this may jump to the top and auto-refresh when the last refresh
        // is an hour old.
        restoreScrollPosition();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the list index from whichever player type is current, video or voice, so that
        // onResume can rebind it.
        if (JZMediaManager.isPlaying() && JZVideoPlayerManager.getCurrentListener() != null) {
            Object jzvd = JZVideoPlayerManager.getCurrentListener();
            if(jzvd instanceof JZVideoPlayer){
                playingPosition = ((JZVideoPlayer) jzvd).positionInList;
            } else if(jzvd instanceof JZVoicePlayer){
                playingPosition = ((JZVoicePlayer) jzvd).position;
            }
        }

        if(viewModel != null && adapter != null){
            // Saves the items now shown so that the next loadData can show them from cache.
            viewModel.cachePosts(adapter.getItems(), true);
        }

        // Pausing is treated as becoming invisible, which saves the scroll point and stops all
        // players.
        onInvisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null){
            unbinder.unbind();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        restoreScrollPosition();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Keys include the partition's ename, so each partition keeps its own scroll point.
        if (navigatorTag != null) {
            SharedPreferences.Editor editor = CacheConfig.getCommonPrefs().edit();
            editor.putInt("recommend_" + navigatorTag.ename, firstVisiblePosition);
            editor.putInt("recommend_" + navigatorTag.ename + "_offset", firstVisibleOffset);
            editor.apply();
        }

        // Stops every player, so nothing keeps playing from a page that is no longer shown.
        JZVideoPlayerManager.completeAll();
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadMore();
            }
        });

        refreshLayout.setHeaderMaxDragRate(1.0f);
        // The empty view gets its message once here; showEmptyState later only calls hide or
        // updateContent.
        emptyView.showMessage("暂无推荐", R.mipmap.image_no_fans);
    }

    private void initRecyclerView() {
        adapter = new PartitionAdapter(getActivity(), navigatorTag);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, rebinding a row such as the notifyItemChanged in onResume redraws
        // it without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAnimation(null);

        // The pool is taken from UiCacheCleaner rather than created per list. View type -10 is
        // capped at one recycled holder, and three off-screen views are kept in this list's own
        // cache.
        RecyclerView.RecycledViewPool recycledViewPool = UiCacheCleaner.getRecycledViewPool();
        recycledViewPool.setMaxRecycledViews(-10, 1);
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setItemViewCacheSize(3);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (videoHelper != null && getUserVisibleHint()) {
                    videoHelper.updatePlayback(isNightMode);
                }

                if (layoutManager != null && adapter != null && !isLoadingMore) {
                    // Load-more fires when seven or fewer items remain from the first visible one:
                    // with 30 items and first visible position 24, 30 - 24 = 6, so loadMore runs.
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    firstVisiblePosition = firstPos;
                    int itemCount = adapter.getItemCount();
                    int lastPos = itemCount - firstPos;
                    if (lastPos <= 7) {
                        loadMore();
                    }

                    // The top child's getTop() is stored so that scrollToPositionWithOffset can
                    // later restore the same pixel position, not just the item.
                    View topView = layoutManager.getChildAt(0);
                    if (topView != null) {
                        firstVisibleOffset = topView.getTop();
                    } else {
                        firstVisibleOffset = 0;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (videoHelper != null && getUserVisibleHint()) {
                    // On every scroll step the tracker may stop a video that has left the screen.
                    videoHelper.stopVideoIfOffscreen(isNightMode);
                }
            }
        });

        //视频播放帮助类
        videoHelper = new PlayTracker();
        if (navigatorTag != null) {
            videoHelper.setFeedTag(navigatorTag.ename);
        }
        videoHelper.attach(recyclerView, new PlayTracker.PlayCallback() {
            @Override
            public void onPlay(PostViewHolder viewHolder) {
                // getAdapterPosition is negative for a holder with no position, so the range check
                // below also covers detached holders.
                if(viewHolder == null || adapter == null){
                    return;
                }

                int adapterPosition = viewHolder.getAdapterPosition();
                if(adapterPosition < 0 || adapterPosition >= adapter.getItemCount()){
                    return;
                }

                // Only PostDataBean items carry media; other PostItem kinds are skipped.
                PostItem data = adapter.getItem(adapterPosition);
                if(data != null && data instanceof PostDataBean){
                    viewHolder.loadMedia((PostDataBean)data, false);
                }

                if(recyclerView != null){
                    // After the current post's media is loaded, the next row is started if it
                    // holds a single video, so it is ready before the user reaches it; errors from
                    // that step are only logged.
                    RecyclerView.ViewHolder currentViewHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition + 1);
                    try{
                        if(currentViewHolder instanceof PostViewHolderOneVideo){
                            ((PostViewHolderOneVideo)currentViewHolder).startPlayback();
                        }
                    }catch (Exception e){
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onStop(PostViewHolder viewHolder) {
                //停止的时候，清空缓存池
                recyclerView.getRecycledViewPool().clear();
                if(viewHolder == null){
                    return;
                }

                int adapterPosition = viewHolder.getAdapterPosition();
                if(adapterPosition < 0 || adapterPosition >= adapter.getItemCount()){
                    return;
                }

                PostItem data = adapter.getItem(adapterPosition);
                if(data != null && data instanceof PostDataBean){
                    viewHolder.stopMedia((PostDataBean) data);
                }
            }

            @Override
            public void onPreload(PostViewHolder viewHolder) {
                // A single-video holder is started directly. Otherwise the loop walks from the
                // holder's row up to the last visible one and, for each PostDataBean at i, checks
                // the holder at i + 1, starting only the first single-video holder found. Example:
                // holder at 4 and last visible 7 checks rows 5, 6 and 7.
                if (viewHolder instanceof PostViewHolderOneVideo) {
                    ((PostViewHolderOneVideo) viewHolder).startPlayback();
                } else if (viewHolder != null) {
                    final int pos = viewHolder.getAdapterPosition();
                    final int lastPos = layoutManager.findLastVisibleItemPosition();
                    for (int i = pos; i < lastPos; i++) {
                        PostItem data = adapter.getItem(i);
                        if (data != null && data instanceof PostDataBean) {
                            if(recyclerView != null) {
                                RecyclerView.ViewHolder currentViewHolder = recyclerView.findViewHolderForAdapterPosition(i + 1);
                                if (currentViewHolder instanceof PostViewHolderOneVideo) {
                                    ((PostViewHolderOneVideo) currentViewHolder).startPlayback();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void showSkeleton() {
        // The skeleton only covers an empty list; with items already present it is skipped.
        if(adapter != null && adapter.getItemCount() > 0){
            return;
        }
        if(refreshLayout != null){
            // Header and footer heights are zeroed while the skeleton shows, and hideSkeleton sets
            // them back to 80.
            refreshLayout.setHeaderHeight(0);
            refreshLayout.setFooterHeight(0);
        }

        if(recyclerView != null && adapter != null){
            // Shows one row of layout_partition_list_skeleton, animated over 2000 ms, in the night
            // or day colour of the current theme.
            skeletonScreen = SkeletonBuilder.bind(recyclerView)
                    .adapter(adapter)
                    .duration(2000)
                    .count(1)
                    .color(ThemeManager.getInstance().isNightMode() ? R.color.skeleton_change_color_night : R.color.skeleton_change_color)
                    .layout(R.layout.layout_partition_list_skeleton)
                    .show();
        }
    }

    public void hideSkeleton() {
        if(refreshLayout != null){
            refreshLayout.setHeaderHeight(80);
            refreshLayout.setFooterHeight(80);
        }
        if (skeletonScreen != null) {
            skeletonScreen.hide();
            skeletonScreen = null;
        }
    }

    private void refreshData() {
        if(viewModel == null){
            return;
        }

        try {
            //下拉刷新时间
            if (navigatorTag != null) {
                // The time of every network refresh is stored per partition; restoreScrollPosition
                // measures the one-hour rule against it.
                CacheConfig.getCommonPrefs()
                        .edit()
                        .putLong(AppConfig.getRefreshRecommendKey(navigatorTag.ename), System.currentTimeMillis())
                        .apply();

            }

            viewModel.refreshPartition()
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PartitionRecommendJson>() {
                        @Override
                        public void call(PartitionRecommendJson partitionRecommendJson) {
                            if(refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }
                            // There are three outcomes. A null response keeps the current list and
                            // shows the empty view only if the list is empty. A blocked response
                            // shows the no-recommend view and is neither cached nor shown.
                            // Anything else hides that view, is saved as the new cache and
                            // replaces the list.
                            if (partitionRecommendJson == null) {
                                if (adapter == null || adapter.getItemCount() <= 0) {
                                    if(refreshLayout != null) {
                                        refreshLayout.setEnableLoadMore(false);
                                        refreshLayout.setEnableOverScrollDrag(false);
                                    }
                                    showEmptyState(false);
                                }
                                return;
                            } else if (partitionRecommendJson.blocked) {
                                if(emptyRecommendView != null) {
                                    emptyRecommendView.setVisibility(View.VISIBLE);
                                }
                                if(refreshLayout != null) {
                                    refreshLayout.finishRefresh();
                                }
                                return;
                            } else {
                                if(emptyRecommendView != null) {
                                    emptyRecommendView.setVisibility(View.GONE);
                                }
                            }

                            if(viewModel != null) {
                                viewModel.saveCache(partitionRecommendJson);
                            }
                            handleRecommendData(partitionRecommendJson, true);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are reported and then handled like a null response.
                            ErrorReporter.report(throwable);
                            if(refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }
                            if (adapter == null || adapter.getItemCount() <= 0) {
                                if(refreshLayout != null) {
                                    refreshLayout.setEnableLoadMore(false);
                                    refreshLayout.setEnableOverScrollDrag(false);
                                }
                                showEmptyState(false);
                            }
                        }
                    });
        } catch (Throwable e) {
            // Covers exceptions thrown while building or subscribing to the request, which the
            // subscriber's error callback would not receive.
            if(refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            Logger.e(e.getMessage());
            if (adapter == null || adapter.getItemCount() <= 0) {
                if(refreshLayout != null) {
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.setEnableOverScrollDrag(false);
                }
                showEmptyState(false);
            }
        }
    }

    /**
     * Replaces the adapter's data with the response and returns whether the page has anything to
     * show. refreshList is true for network data, which shows the count tip, and false for cached
     * data, which restores the saved scroll point instead.
     */
    private boolean handleRecommendData(@Nonnull PartitionRecommendJson json,
                                        boolean refreshList) {
        List<PostDataBean> posts = json.postVisitableList();
        boolean hasPosts = posts != null && !posts.isEmpty();
        if (adapter != null) {
            // Players are stopped before the rows they belong to are replaced.
            JZVideoPlayerManager.completeAll();
            adapter.replaceData(posts, json.partitionConfigJson);

            //展示缓存数据时，恢复上次的滚动位置
            if (hasPosts
                    && layoutManager != null
                    && !refreshList
                    && firstVisiblePosition > 0
                    && firstVisiblePosition < adapter.getItemCount()) {
                // Position 0 is skipped because a fresh list already starts there, and the bound
                // check keeps the saved position inside the new data.
                layoutManager.scrollToPositionWithOffset(firstVisiblePosition, firstVisibleOffset);
            }
        }
        if (refreshList) {
            showTip(hasPosts ? posts.size() : 0);
        }
        if(refreshLayout != null) {
            // Load-more and over-scroll depend only on posts, not on banner or category.
            refreshLayout.setEnableLoadMore(hasPosts);
            refreshLayout.setEnableOverScrollDrag(hasPosts);
        }

        if (json.partitionConfigJson == null) {
            // Without partition config, only posts count as content.
            showEmptyState(hasPosts);
            return hasPosts;
        }

        // Example: zero posts but a banner gives hasContent true, so the empty view hides and
        // loadData does not force a network refresh.
        boolean hasContent = hasPosts;
        //有 banner 或者 分类 也算有内容
        hasContent |= json.partitionConfigJson.hasBanner();
        hasContent |= json.partitionConfigJson.hasCategory();
        showEmptyState(hasContent);
        return hasContent;
    }

    private void loadMore() {
        if(viewModel == null){
            return;
        }
        try {
            // Set before subscribing and cleared in onNext, in onError, or when subscribing
            // throws.
            isLoadingMore = true;
            viewModel.loadMorePosts().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ErrorReporter.report(e);
                    if(refreshLayout != null) {
                        refreshLayout.finishLoadMore();
                    }
                    isLoadingMore = false;
                }

                @Override
                public void onNext(Object o) {
                    // The emitted value is cast to a list of posts.
                    onMoreLoaded((List<PostDataBean>) o);
                }

                private void onMoreLoaded(List<PostDataBean> data) {
                    if(adapter != null) {
                        // A copy of the new page is appended to the adapter, and another copy is
                        // cached with false as the second argument, where the other cachePosts
                        // calls pass the whole list with true.
                        adapter.appendItems(new ArrayList(data));
                    }
                    if(viewModel != null) {
                        viewModel.cachePosts(new ArrayList(data), false);
                    }
                    if(refreshLayout != null) {
                        refreshLayout.finishLoadMore();
                    }
                    isLoadingMore = false;
                }
            });
        } catch (Throwable e) {
            Logger.e(e.getMessage());
            isLoadingMore = false;
        }

    }

    private void showEmptyState(boolean hasContent) {
        if(refreshLayout != null) {
            // Ends any refresh animation first, even when the views are no longer bound.
            refreshLayout.finishRefresh();
        }
        if (emptyView == null) {
            return;
        }

        if(hasContent) {
            emptyView.hide();
        } else {
            emptyView.updateContent();
        }

        // Any outcome that reaches here, content or empty, removes the skeleton and restores the
        // header and footer heights.
        hideSkeleton();
    }

    public void scrollToTop() {
        // Acts only when the layout is idle or has just finished loading more, so it never starts
        // over a refresh in progress; it then jumps to the top and starts a refresh.
        if(refreshLayout != null && (refreshLayout.getState() == RefreshState.LoadFinish || refreshLayout.getState() == RefreshState.None)) {
            if(layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
            if(refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        } else {
            return;
        }
    }

    private void showTip(int count) {
        // The count is the number of posts in the refreshed response; zero shows the
        // no-recommendation text instead.
        String text = count <= 0 ? "暂无推荐，请稍后" : "已为您吐出" + count + "条内容";
        if (tipText == null) {
            return;
        }
        tipText.setText(text);
        tipText.setVisibility(View.VISIBLE);
        // The tip is hidden 2000 ms later on the main thread; the null check covers views unbound
        // in the meantime.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                if (tipText != null) {
                    tipText.setVisibility(View.GONE);
                }
            }
        }, 2000, TimeUnit.MILLISECONDS);
    }

    private void restoreScrollPosition() {
        // Position 0 needs no scrolling.
        if (firstVisiblePosition > 0 && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(firstVisiblePosition, firstVisibleOffset);
        }

        if (navigatorTag == null) {
            return;
        }

        long refreshTime = CacheConfig.getCommonPrefs()
                .getLong(AppConfig.getRefreshRecommendKey(navigatorTag.ename), 0);

        if (refreshTime == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        long offset = now - refreshTime;
        // One hour is 1000 * 60 * 60 = 3,600,000 ms. If the last refresh is at least that old and
        // the page is visible, the list jumps to the top and refreshes, and that refresh stores a
        // new time.
        if (offset >= 1000 * 60 * 60 && isUserVisible()) {
            scrollToTop();
        }
    }
}
