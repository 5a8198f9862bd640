/*
 * Shows one feed tab of recommended posts in a RecyclerView inside a pull-to-refresh layout,
 * chosen by the NavigatorTag passed in the arguments. Data comes from RecommendListModel. loadData
 * restores cached items and the saved scroll spot, pull-to-refresh calls loadPosts with "down",
 * and scrolling near the end calls loadMore with "up". Each change to the list is written back
 * through saveCache. PlayTracker, attached in setupRecyclerView, starts, stops and preloads videos
 * as the list scrolls, while stopAdVideo and updateAdHolder drive the ad row at the index AdLoader
 * gives. Bus events patch the adapter in place, and checkAutoRefresh reapplies the saved position
 * and may trigger a timed or push-driven refresh.
 */
package cn.galbelor.zuiyouLite.ui.recommend;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ad.AdLoader;
import cn.galbelor.zuiyouLite.ad.newTTAd.AdVisitableInfo;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.common.AppConfig;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.location.LocationReporter;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.EventPublishNewPost;
import cn.galbelor.zuiyouLite.event.PostTimeEvent;
import cn.galbelor.zuiyouLite.event.LogoutEvent;
import cn.galbelor.zuiyouLite.event.MemberIdEvent;
import cn.galbelor.zuiyouLite.event.PostPositionEvent;
import cn.galbelor.zuiyouLite.event.SyncPostDataEvent;
import cn.galbelor.zuiyouLite.event.SlideEvent;
import cn.galbelor.zuiyouLite.event.LikeEvent;
import cn.galbelor.zuiyouLite.event.AvatarChangeEvent;
import cn.galbelor.zuiyouLite.event.CommentIdEvent;
import cn.galbelor.zuiyouLite.event.PostDeleteEvent;
import cn.galbelor.zuiyouLite.event.MidEvent;
import cn.galbelor.zuiyouLite.push.localpush.LocalPushManager;
import cn.galbelor.zuiyouLite.push.permission.PushNotifyPermissionManager;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.base.BaseFragment;
import cn.galbelor.zuiyouLite.ui.base.UiCacheCleaner;
import cn.galbelor.zuiyouLite.ui.home.FragmentHome;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.postlist.holder.SelfNewAdItemHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.TXNewAdItemHolder;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.skeleton.SkeletonBuilder;
import cn.galbelor.zuiyouLite.widget.skeleton.SkeletonScreen;
import cn.galbelor.zuiyouLite.widget.guide.GuideRefreshNotify;

import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.gdt.feed.implGDT.GDTNativeAdWrap;
import com.solvevio.components.log.Logger;
import com.solvevio.components.log.Logger;
import com.solvevio.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * 首页推荐 Fragment
 */
public class FragmentRecommend extends BaseFragment implements AccountManager.AccountStateListener {

    /**
     * Read from the arguments in onCreate. Its ename picks the adapter class, keys the
     * shared-preference entries for scroll state and the refresh timestamp, and filters several
     * events to the "all" tab.
     */
    private NavigatorTag navigatorTag;
    /**
     * Declared as RecommendAdapter2, but setupRecyclerView assigns a RecommendAdapter for the
     * "all" tab, and stopAdVideo tests for that subclass with instanceof.
     */
    private RecommendAdapter2 adapter;
    /**
     * Obtained in createView, before the list and refresh layout are set up, so every load and
     * cache callback can reach it.
     */
    private RecommendListModel viewModel;
    private LinearLayoutManager layoutManager;
    /**
     * Decides which holder should play, stop or preload as the list moves. Its callbacks are wired
     * in setupRecyclerView, and the scroll listener feeds it the auto-play flag.
     */
    private PlayTracker exposureHelper;
    private Unbinder unbinder;

    /**
     * Consumed once by checkAutoRefresh, and only on the "all" tab, where it forces a jump to row
     * 0 after the saved position has been restored, then clears itself.
     */
    boolean pendingScrollToTop;

    /**
     * Non-null only while the placeholder is on screen; hideSkeleton nulls it after hiding, so a
     * second hide call does nothing.
     */
    private SkeletonScreen skeletonScreen;

    /**
     * Created lazily by reportCommentsExposed and kept for the fragment's lifetime, so each
     * god-review comment id is reported at most once per instance.
     */
    private List<Long> reportedCommentIds;
    /**
     * When set before a refresh, the next onRefresh uses its cacheKey and refresh flag instead of
     * the default "down"/false, then clears it so the override applies once.
     */
    private RecommendOptions pendingRefreshArgs;

    //当前正在播放的 item 的位置
    //用于复原播放状态使用
    private int playingPosition;
    /**
     * Updated when scrolling goes idle, written per tab in onInvisible and read back in loadData;
     * 0 means no restore scroll is done.
     */
    private int savedPosition = 0;//记录当前 item 位置

    /**
     * Counts successful load-more pages. When it equals 2 at the start of a load, i.e. before the
     * third page, refreshNotify is asked to show its first-time hint.
     */
    private int refreshCount = 0;
    /**
     * Pixel top of the first attached child at scroll idle. It is paired with savedPosition in
     * scrollToPositionWithOffset, and is negative when that row is partly scrolled off.
     */
    private int savedOffset = 0;
    /**
     * Captured when a drag starts; with lastVisiblePosition it bounds the range scanned for god
     * reviews to report.
     */
    private int firstVisiblePosition;
    /**
     * Only ever raised, in onScrolled, to the furthest completely visible row, so the reported
     * range reaches the deepest row the user fully saw.
     */
    private int lastVisiblePosition;
    /**
     * Synced from AutoPlayManager in each onResume and handed to PlayTracker on every scroll.
     */
    private boolean autoPlayEnabled = false;
    /**
     * Guards against overlapping load-more requests from the scroll listener and the refresh
     * layout; both callbacks of the request reset it.
     */
    private boolean loadingMore = false;
    /**
     * True between onResume and onPause; the like handler uses it to choose its last argument.
     */
    private boolean resumed = false;

    /**
     * ButterKnife fills these views in createView, and unbind in onDestroy clears them, which is
     * why later callbacks test them for null before use.
     */
    @BindView(R.id.recommend_refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recommend_post_list)
    RecyclerView recyclerView;
    @BindView(R.id.recommend_refresh_notify)
    GuideRefreshNotify refreshNotify;
    @BindView(R.id.iv_refresh_tip)
    TextView refreshStateText;
    @BindView(R.id.recommend_empty_view)
    CustomEmptyView emptyView;

    /**
     * Stores the tag in the arguments under "key_navigator_tag", the key onCreate reads back, so
     * the tag survives when the framework recreates the fragment.
     */
    public static FragmentRecommend newInstance(NavigatorTag tag) {
        FragmentRecommend fragment = new FragmentRecommend();
        Bundle args = new Bundle();
        args.putParcelable("key_navigator_tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers this fragment for account state changes, matched by removeListener in
        // onDestroy. The LiveEventBus observers below are bound to this fragment as their
        // lifecycle owner.
        AccountManager.getInstance().addListener(this);
        LiveEventBus.get().with("publish_new_post", EventPublishNewPost.class).observe(this,
                new Observer<EventPublishNewPost>() {
                    @Override
                    public void onChanged(@Nullable EventPublishNewPost event) {
                        handleNewPost(event);
                    }

                    private void handleNewPost(EventPublishNewPost event) {
                        // A newly published post is inserted only into the "all" tab and only when
                        // its c_type is not 102; after inserting, the push-permission prompt may
                        // be shown.
                        if (adapter != null && event != null && event.postDataBean != null) {
                            if (event.postDataBean.c_type != 102 && navigatorTag != null &&
                                    navigatorTag.ename.equals("all")) {
                                adapter.insertPost(event.postDataBean, true);
                                PushNotifyPermissionManager.getInstance().tryShowPermission(getActivity(), 2);
                            }
                        }
                    }
                });

        LiveEventBus.get().with(SlideEvent.EVENT, SlideEvent.class).observe(this, new Observer<SlideEvent>() {
            @Override
            public void onChanged(@Nullable SlideEvent slideEvent) {
                handleSlide(slideEvent);
            }

            private void handleSlide(SlideEvent slideEvent) {
                // Digit-only slide sources are ignored. A named source equal to this tab's ename
                // reloads from the local cache through loadData rather than fetching from the
                // network.
                if (slideEvent != null && navigatorTag != null) {
                    // 页面刷新响应
                    if (!TextUtils.isDigitsOnly(slideEvent.slideSource)) {
                        if (slideEvent.slideSource.equals(navigatorTag.ename)) {
                            loadData();
                        }
                    }
                }
            }
        });

        LiveEventBus.get().with("event_block_topic", CommentIdEvent.class).observe(this, new Observer<CommentIdEvent>() {
            @Override
            public void onChanged(@Nullable CommentIdEvent commentIdEvent) {
                handleBlockTopic(commentIdEvent);
            }

            private void handleBlockTopic(CommentIdEvent commentIdEvent) {
                if (adapter != null && commentIdEvent != null) {
                    adapter.blockTopic(commentIdEvent.commentId);
                }
            }
        });
        LiveEventBus.get().with("event_block_post", PostDeleteEvent.class).observe(this, new Observer<PostDeleteEvent>() {
            @Override
            public void onChanged(@Nullable PostDeleteEvent postDeleteEvent) {
                handleBlockPost(postDeleteEvent);
            }

            private void handleBlockPost(PostDeleteEvent postDeleteEvent) {
                // Removes the post and then saves the list, so the next loadData from cache does
                // not bring the blocked post back.
                if (adapter != null && postDeleteEvent != null) {
                    adapter.removePost(postDeleteEvent.postId);
                    if (viewModel != null) {
                        viewModel.saveCache(adapter.getItems());
                    }
                }
            }
        });
        LiveEventBus.get().with("event_report_operation", MemberIdEvent.class).observe(this, new Observer<MemberIdEvent>() {
            @Override
            public void onChanged(@Nullable MemberIdEvent memberIdEvent) {
                handleReportOperation(memberIdEvent);
            }

            private void handleReportOperation(MemberIdEvent memberIdEvent) {
                if (adapter != null && memberIdEvent != null) {
                    // Passes the member id to the adapter's removePost; unlike the block handler,
                    // the cache is not rewritten here.
                    adapter.removePost(memberIdEvent.memberId);
                }
            }
        });
        LiveEventBus.get().with("event_share_post", PostPositionEvent.class).observe(this, new Observer<PostPositionEvent>() {
            @Override
            public void onChanged(@Nullable PostPositionEvent postPositionEvent) {
                handleSharePost(postPositionEvent);
            }

            private void handleSharePost(PostPositionEvent postPositionEvent) {
                if (adapter != null && postPositionEvent != null) {
                    // Moves the shared post inside the adapter to the position carried by the
                    // event.
                    adapter.updatePostPosition(postPositionEvent.postId, postPositionEvent.position);
                }
            }
        });
        LiveEventBus.get().with("event_like_function", LikeEvent.class).observe(this, new Observer<LikeEvent>() {
            @Override
            public void onChanged(@Nullable LikeEvent likeEvent) {
                handleLike(likeEvent);
            }

            private void handleLike(LikeEvent likeEvent) {
                if (adapter != null && likeEvent != null) {
                    // The last argument is false whenever the fragment is user-visible; otherwise
                    // it is the negation of resumed. Hidden and paused gives true; hidden but
                    // resumed gives false.
                    adapter.updateLike(likeEvent.postId, likeEvent.commentId, likeEvent.liked, likeEvent.likeCount,
                            likeEvent.disliked, likeEvent.dislikeCount, isUserVisible() ? false : !resumed);

                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取 tag 信息
        navigatorTag = getArguments() == null ? null : (NavigatorTag) getArguments().getParcelable("key_navigator_tag");
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        // Views are bound first because setupRecyclerView and setupRefreshLayout use the bound
        // fields directly.
        unbinder = ButterKnife.bind(this, view);
        
        // ViewModelProviders.of(this) scopes the model to this fragment, so the same model
        // instance is returned after a configuration change.
        viewModel = ViewModelProviders.of(this).get(RecommendListModel.class);
        viewModel.setNavigatorTag(navigatorTag);

        setupRecyclerView();
        setupRefreshLayout();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the row of the active player, a video player's positionInList or a voice
        // player's position, so onResume can redraw that row.
        if (JZMediaManager.isPlaying()) {
            Object currentJzvd = JZVideoPlayerManager.getCurrentListener();
            if (currentJzvd instanceof JZVideoPlayer) {
                playingPosition = ((JZVideoPlayer) currentJzvd).positionInList;
            } else if (currentJzvd instanceof cn.jzvd.JZVoicePlayer) {
                playingPosition = ((cn.jzvd.JZVoicePlayer) currentJzvd).position;
            }
        }
        if (viewModel != null) {
            // Saves the current list on every pause, then onInvisible persists the scroll state
            // and stops playback.
            viewModel.saveCache(adapter.getItems());
        }
        resumed = false;
        onInvisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Empties the recycled view pool so holders for media rows are not kept while the page is
        // stopped.
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        autoPlayEnabled = AutoPlayManager.getInstance().isAutoPlayEnabled();// 同步自动播放状态
        //页面暂停滑动到小窗模式，恢复时显示消失的playingPosition
        if (playingPosition >= 0 && adapter != null) {
            if (JZVideoPlayerManager.refreshOnResume && adapter != null) {
                // The list may have shrunk since the pause, so the row is redrawn only if it still
                // exists. JZVideoPlayerManager.refreshOnResume is reset so that the redraw happens once.
                if (playingPosition < adapter.getItemCount())
                    adapter.notifyItemChanged(playingPosition);
                JZVideoPlayerManager.refreshOnResume = false;
            }
        }

        // Runs before resumed becomes true; it reapplies the saved scroll spot and may start a
        // refresh.
        checkAutoRefresh();
        resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the account listener added in onAttach; unbind then clears the bound views.
        AccountManager.getInstance().removeListener(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void loadData() {
        // Reads the keys "recommend_<ename>" and "recommend_<ename>_offset" that onInvisible
        // writes, before the cache load so the callback can scroll to them.
        savedPosition = CacheConfig.getCommonPrefs().getInt("recommend_" + navigatorTag.ename, 0);
        savedOffset = CacheConfig.getCommonPrefs().getInt("recommend_" + navigatorTag.ename + "_offset", 0);
        viewModel.loadCache(new RecommendListModel.LoadCallback() {
            @Override
            public void onLoaded(List<PostDataBean> beans) {
                if (adapter != null && beans != null) {
                    // An empty cache starts an auto refresh only when the adapter has no rows and
                    // the page is visible; if rows are already present, checkAutoRefresh decides
                    // instead.
                    if (beans.size() == 0) {
                        if ((adapter != null && adapter.getItemCount() == 0) && refreshLayout != null) {
                            if (isUserVisible()) {
                                refreshLayout.autoRefresh();
                            }
                        } else {
                            if (isUserVisible()) {
                                checkAutoRefresh();
                            }
                        }
                    } else {
                        // A non-empty cache replaces all rows, then the ad holder is refreshed.
                        adapter.setItems(new ArrayList<PostItem>(beans), true);

                        updateAdHolder();

                        // 跳转到指定位置
                        if (savedPosition > 0 && savedPosition < adapter.getItemCount() && layoutManager != null) {
                            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
                        }
                    }
                }
                // Runs for every onLoaded call, even when beans is null, so the placeholder does
                // not stay up.
                hideSkeleton();
            }

            @Override
            public void onEmpty() {
                // Same empty-adapter rule as the empty-list branch, but without checkAutoRefresh
                // and without hiding the skeleton.
                if ((adapter != null && adapter.getItemCount() == 0) && refreshLayout != null) {
                    if (isUserVisible()) {
                        refreshLayout.autoRefresh();
                    }
                }
            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Restarts the ad row's video if this tab is the current one, then reapplies position and
        // auto-refresh rules.
        updateAdHolder();
        checkAutoRefresh();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Persists the scroll spot per tab with apply, which writes asynchronously, then completes
        // all players and forces the ad video to stop.
        SharedPreferences.Editor editor = CacheConfig.getCommonPrefs().edit();
        editor.putInt("recommend_" + navigatorTag.ename, savedPosition);
        editor.putInt("recommend_" + navigatorTag.ename + "_offset", savedOffset);
        editor.apply();
        JZVideoPlayerManager.completeAll();
        stopAdVideo(true);
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        // Lets the layout manager prefetch six rows ahead when this list is nested.
        layoutManager.setInitialPrefetchItemCount(6);//预加载6条
        // Returns child views to the pool when the RecyclerView is detached from its window.
        layoutManager.setRecycleChildrenOnDetach(true);

        // The "all" tab gets RecommendAdapter, which must be assignable to the RecommendAdapter2
        // field; other tabs get RecommendAdapter2 itself.
        if (navigatorTag != null && !TextUtils.isEmpty(navigatorTag.ename) && navigatorTag.ename.equals("all")) {
            adapter = new RecommendAdapter(getActivity(), navigatorTag);
        } else {
            adapter = new RecommendAdapter2(getActivity(), navigatorTag);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, inserts, removals and changes are applied immediately without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAnimation(null);
        // Runs after the adapter is attached, because the skeleton binds to this RecyclerView and
        // adapter and returns early if rows already exist.
        showSkeleton();

        recyclerView.setRecycledViewPool(UiCacheCleaner.getRecycledViewPool());
        // A view cache size of 0 sends off-screen holders straight to the pool instead of keeping
        // them bound for quick reuse.
        recyclerView.setItemViewCacheSize(0);//禁用缓存池

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (exposureHelper != null) {
                        // When scrolling stops, PlayTracker re-evaluates which visible holder
                        // should play.
                        exposureHelper.updatePlayback(autoPlayEnabled);
                    }
                    int index = layoutManager.findFirstVisibleItemPosition();
                    // Load-more is checked only when the first visible row changed. The remaining
                    // count is itemCount minus the first visible position: with 30 rows, a first
                    // row of 23 leaves 7 and loads, while 22 leaves 8 and does not.
                    if (index != savedPosition) {
                        savedPosition = index;
                        int itemCount = adapter.getItemCount();
                        int lastVisibleIndex = itemCount - savedPosition;
                        if (lastVisibleIndex <= 7) {
                            loadMore();
                        }
                    }

                    // The offset is taken from the first attached child, so a partly hidden first
                    // row gives a negative top.
                    if (layoutManager.getChildAt(0) != null) {
                        savedOffset = layoutManager.getChildAt(0).getTop();
                    } else {
                        savedOffset = 0;
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (layoutManager != null) {
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    }
                }

                // On settling or idle, god reviews from the drag-start row up to the furthest
                // fully seen row are reported; reportCommentsExposed drops ids already sent.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisiblePosition > firstVisiblePosition) {
                        reportCommentsExposed(adapter.collectGodReviews(firstVisiblePosition, lastVisiblePosition));
                    }
                }
                // Runs on every scroll state change; without force, the ad video stops only when
                // its row has left the visible range.
                stopAdVideo(false);
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //检测视频是否移出界面
                if (exposureHelper != null && FragmentRecommend.this.getUserVisibleHint())
                    exposureHelper.stopVideoIfOffscreen(autoPlayEnabled);

                if (layoutManager != null) {
                    int position = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (position > lastVisiblePosition) {
                        lastVisiblePosition = position;
                    }
                }
            }
        });

        exposureHelper = new PlayTracker();
        if (navigatorTag != null) {
            // The feed tag is set before attach so PlayTracker has it from the first callback.
            exposureHelper.setFeedTag(navigatorTag.ename);
        }
        exposureHelper.attach(recyclerView, new PlayTracker.PlayCallback() {
            public void onPlay(PostViewHolder holder) {
                if (holder == null || adapter == null) {
                    return;
                }
                // The adapter position is checked against the item count because a holder that is
                // being removed reports a position outside the list.
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < adapter.getItemCount()) {
                    PostItem item = adapter.getItem(index);
                    if (item != null && item instanceof PostDataBean) {
                        holder.loadMedia((PostDataBean) item, false);
                    }

                    if (recyclerView != null) {
                        // After loading the current row, the next row is started early if it is a
                        // single-video holder; any exception there is logged and not rethrown.
                        RecyclerView.ViewHolder nexHolder = recyclerView.findViewHolderForAdapterPosition(index + 1);
                        try {
                            if (nexHolder instanceof PostViewHolderOneVideo) {
                                ((PostViewHolderOneVideo) nexHolder).startPlayback();
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                }
            }

            public void onStop(PostViewHolder holder) {
                // Clears the pool before the null check, so the pool is emptied even when no
                // holder is given.
                recyclerView.getRecycledViewPool().clear();
                // 处理播放器状态
                if (holder == null) {
                    return;
                }
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < adapter.getItemCount()) {
                    PostItem item = adapter.getItem(index);
                    if (item != null && item instanceof PostDataBean) {
                        holder.stopMedia((PostDataBean) item);
                    }
                }
            }

            public void onPreload(PostViewHolder holder) {
                // A single-video holder is started directly. Otherwise rows are scanned from the
                // holder's position to just before the last visible one, and the first
                // single-video holder found one row below a post is started. For example, a holder
                // at 3 with last visible 6 checks rows 4, 5 and 6.
                if (holder instanceof PostViewHolderOneVideo) {
                    ((PostViewHolderOneVideo) holder).startPlayback();
                } else {
                    if (holder != null) {
                        int position = holder.getAdapterPosition();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        for (int i = position; i < lastVisibleItemPosition; i++) {
                            PostItem item = adapter.getItem(i);
                            if (item != null && item instanceof PostDataBean) {
                                int adapterPosition = i + 1;
                                if (null != FragmentRecommend.this.recyclerView) {
                                    RecyclerView.ViewHolder nexHolder = FragmentRecommend.this.recyclerView.findViewHolderForAdapterPosition(adapterPosition);
                                    if (nexHolder instanceof PostViewHolderOneVideo) {
                                        ((PostViewHolderOneVideo) nexHolder).startPlayback();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Each comment is reported alone, in a one-element id list with source "index". Nulls, ids
     * already sent, ads (isAd == 1) and guide cards are skipped.
     */
    private void reportCommentsExposed(List<CommentBean> comments) {
        if (comments == null || comments.isEmpty()) {
            return;
        }

        if (reportedCommentIds == null) {
            reportedCommentIds = new LinkedList<>();
        }

        for (CommentBean bean : comments) {
            if (bean == null) {
                continue;
            }
            if (reportedCommentIds.contains(bean.commentId)) {
                continue;
            }

            // 广告
            if (bean.isAd == 1) {
                continue;
            }
            //引导卡片
            if (bean.isGuide){
                continue;
            }
            // The id is recorded before the report call, so a later scroll over the same row does
            // not report it again.
            reportedCommentIds.add(bean.commentId);

            List<Long> commentIds = new ArrayList<>(1);
            commentIds.add(bean.commentId);

            // 上报神评
            EventReporter.reportReviewDisplay(bean.postId, bean.postReviewCount, null, commentIds, "index");
        }
    }

    public void showSkeleton() {
        // The placeholder is shown only over an empty list; cached or loaded rows skip it.
        if (adapter.getItemCount() > 0) {
            return;
        }
        // Setting the header height to 0 keeps the pull-to-refresh header from showing under the
        // placeholder; hideSkeleton sets it back to 80.
        refreshLayout.setHeaderHeight(0.0F);
        // The placeholder colour follows ThemeManager's day or night mode, with the animation
        // duration set to 2000.
        skeletonScreen = SkeletonBuilder.bind(recyclerView)
                .adapter(adapter)
                .duration(2000)
                .color(ThemeManager.getInstance().isDayMode() ? R.color.skeleton_change_color : R.color.skeleton_change_color_night)
                .layout(R.layout.layout_normal_item_skeleton)
                .show();
    }

    public void hideSkeleton() {
        if (refreshLayout != null) {
            refreshLayout.setHeaderHeight(80.0F);
        }

        if (skeletonScreen != null) {
            skeletonScreen.hide();
            skeletonScreen = null;
        }
    }

    // 停止广告播放，force 为 true 时强制停止
    private void stopAdVideo(boolean force) {
        // Only the "all" tab's RecommendAdapter carries this ad handling; other adapters return at
        // once.
        if (!(adapter instanceof RecommendAdapter)) {
            return;
        }

        // 未初始化直接 return
        if (layoutManager == null || navigatorTag == null) {
            return;
        }

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // 计算实际索引位置
        int index = AdLoader.getIndex(navigatorTag.ename);

        if (index < 0 || index >= adapter.getItemCount()) {
            return;
        }

        // When a header is shown, the item list is one behind adapter positions: ad index 4 reads
        // getItems().get(3), while visibility is still tested against position 4.
        int headerOffset = adapter.isHeaderVisible() ? 1 : 0;
        int itemIndex = index;
        if (index >= headerOffset) {
            itemIndex = index - headerOffset;
        }

        if (itemIndex < 0 || itemIndex >= adapter.getItemCount()) {
            return;
        }

        PostItem item = (PostItem) adapter.getItems().get(itemIndex);

        // Only items whose localPostType is 21 are treated as ad rows.
        if (item == null || item.localPostType() != 21) {
            return;
        }

        // 处于不可见或强制停止播放
        if (index < firstVisiblePosition || index > lastVisiblePosition || force) {
            if (item instanceof AdVisitableInfo) {
                AdBasicInfo adInfo = ((AdVisitableInfo) item).getAdBasicInfo();
                if (adInfo != null && adInfo.adCore != null && ((GDTNativeAdWrap) adInfo.adCore).getNativeMediaADData() != null
                        && ((GDTNativeAdWrap) adInfo.adCore).getNativeMediaADData().isVideoAD() && ((GDTNativeAdWrap) adInfo.adCore).getNativeMediaADData().isVideoLoaded()) {
                    ((GDTNativeAdWrap) adInfo.adCore).getNativeMediaADData().stop();
                }
            }

        }
    }

    private void setupRefreshLayout() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@Nonnull RefreshLayout refreshlayout) {
                // All players are completed and the playback controller released before the list
                // is replaced, so no player keeps running on a row being swapped out.
                JZVideoPlayerManager.completeAll();
                if (JZVideoPlayerManager.getPlaybackController() != null) {
                    JZVideoPlayerManager.getPlaybackController().release();
                }
                if (pendingRefreshArgs != null) {
                    loadPosts(pendingRefreshArgs.cacheKey, pendingRefreshArgs.refresh);
                    pendingRefreshArgs = null;
                } else {
                    loadPosts("down", false);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });

        // Limits how far the header can be pulled, relative to its own height.
        refreshLayout.setHeaderMaxDragRate(1.0f);
        // The empty view starts in its repairing state; loadPosts hides it on data, or updates its
        // content when nothing loaded and the list is empty.
        emptyView.showRepairing();
    }

    private void loadPosts(String cacheKey, boolean isRefresh) {
        // The callback always ends the refresh. With data, it scrolls to the top, completes
        // players, replaces all rows, saves them, shows the count tip and reports the god reviews
        // now in view; with none, it shows the no-content tip.
        viewModel.loadPosts(cacheKey, isRefresh, new RecommendListModel.LoadCallback() {
            @Override
            public void onLoaded(List<PostDataBean> beans) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                if (adapter != null) {
                    List<PostItem> items = new ArrayList<PostItem>();
                    if (beans != null) {
                        for (PostDataBean bean : beans) {
                            items.add(bean);
                        }
                    }
                    if (beans != null && beans.size() > 0) {

                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                        if (adapter != null) {
                            JZVideoPlayerManager.completeAll();
                            adapter.setItems(items, true);
                            viewModel.saveCache(adapter.getItems());
                            showRefreshTip(beans.size());

                            if (layoutManager != null) {
                                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                                int lastVisible = layoutManager.findLastVisibleItemPosition();
                                List<CommentBean> comments = adapter.collectGodReviews(firstVisible, lastVisible);
                                reportCommentsExposed(comments);
                            }
                        }
                    } else {
                        showRefreshTip(0);
                    }
                }

                if (emptyView != null) {
                    emptyView.hide();
                }

                // Runs after every successful load, together with hiding the empty view and the
                // skeleton, whether or not rows arrived.
                LocationReporter.requestLocationIfNeeded(getActivity());

                hideSkeleton();
            }

            @Override
            public void onEmpty() {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }

                // On failure, the empty view is updated only if the list has no rows, so existing
                // content stays on screen.
                if (emptyView != null && adapter != null && adapter.getItemCount() == 0) {
                    emptyView.updateContent();
                }
            }
        });
    }

    private void loadMore() {
        // Returns while a request is in flight; loadingMore is cleared in both callbacks, so a
        // finished request always reopens the gate.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        if (refreshCount == 2) {
            if (refreshNotify != null) {
                refreshNotify.showIfFirstTime();
            }
        }
        // Uses the "up" key. On success the rows are appended rather than replaced, the list is
        // saved, and refreshCount goes up by one.
        viewModel.loadPosts("up", false, new RecommendListModel.LoadCallback() {
            @Override
            public void onLoaded(List<PostDataBean> beans) {
                loadingMore = false;

                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
                if (adapter != null) {
                    adapter.appendItems(new ArrayList<PostItem>(beans));
                    viewModel.saveCache(adapter.getItems());
                }
                refreshCount++;

            }

            @Override
            public void onEmpty() {
                loadingMore = false;
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void updateAdHolder() {
        // Acts only when this fragment is visible and its tab ename matches
        // FragmentHome.currentTag, so an ad in a background tab is not started.
        if (!isUserVisible()) {
            return;
        }
        if (!FragmentHome.currentTag.equals(navigatorTag.ename)) {
            return;
        }
        if (navigatorTag == null || TextUtils.isEmpty(navigatorTag.ename) || recyclerView == null) {
            return;
        }

        // Finds the holder at the ad index. A TXNewAdItemHolder starts its video, and a
        // SelfNewAdItemHolder plays with false; any other holder or a missing one does nothing.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(AdLoader.getIndex(navigatorTag.ename));

        if (holder instanceof TXNewAdItemHolder) {
            TXNewAdItemHolder adHolder = (TXNewAdItemHolder) holder;
            if (adHolder != null) {
                adHolder.startVideo();
            }
        } else if (holder instanceof SelfNewAdItemHolder) {
            SelfNewAdItemHolder adHolder = (SelfNewAdItemHolder) holder;
            if (adHolder != null) {
                adHolder.playVideo(false);
            }
        }
    }

    private void showRefreshTip(int size) {
        String refreshMessage;
        // A size of 0 or less shows the no-content text; for example, 15 gives "已为您吐出15条内容".
        if (size <= 0) {
            refreshMessage = "暂无推荐，请稍后";
        } else {
            refreshMessage = "已为您吐出" + size + "条内容";
        }

        if (refreshStateText == null) {
            return;
        }

        refreshStateText.setText(refreshMessage);
        refreshStateText.setVisibility(View.VISIBLE);

        // Schedules the hide on the main thread 1000 ms later, checking again that the view is
        // still bound.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                if (refreshStateText != null) {
                    refreshStateText.setVisibility(View.GONE);
                }
            }
        }, 1000L, TimeUnit.MILLISECONDS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deletePost(MidEvent event) {
        if (adapter == null || event == null) {
            return;
        }
        adapter.removePost(event.mid);

        if (viewModel != null) {
            viewModel.saveCache(adapter.getItems());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayGodRevieweVideo(PostTimeEvent event) {
        if (adapter == null || event == null) return;
        List<PostItem> list = adapter.getItems();
        if (list == null || list.size() == 0) return;
        for (int i = 0; i < list.size(); i++) {
            PostItem item = list.get(i);
            if (item instanceof PostDataBean) {
                PostDataBean dataBean = (PostDataBean) item;
                if (dataBean.godReviews != null && dataBean.godReviews.size() != 0) {
                    if (dataBean.godReviews.get(0).commentId == event.time) {
                        //同步播放器记录的列表位置
                        JZVideoPlayerManager.getCurrentJzvd().positionInList = i;
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncPostData(SyncPostDataEvent event) {
        if (adapter == null || event == null) return;
        adapter.updatePostData(event.postId, event.likeCount, event.dislikeCount, event.likeState,
                event.reviewCount, event.shareCount, event.favorCount, event.playCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadConfig(AvatarChangeEvent event) {
        if (adapter == null || event == null) {
            return;
        }
        if (navigatorTag != null && navigatorTag.ename != null && navigatorTag.ename.equals("all")) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshToTop() {
        // Runs only when the refresh layout is idle (None or LoadFinish), so an ongoing refresh or
        // load is not interrupted. savedPosition is reset so later restores do not jump back down.
        if (refreshLayout != null
                && (refreshLayout.getState() == RefreshState.LoadFinish
                || refreshLayout.getState() == RefreshState.None)
                && recyclerView != null) {
            savedPosition = 0;
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onStateChanged(boolean isVisitor) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //恢复列表位置，并按需自动刷新（含本地推送刷新）
    private void checkAutoRefresh() {
        // The saved position is applied first; on the "all" tab a pending scroll-to-top runs after
        // it and overrides it.
        if (savedPosition > 0 && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
        }
        if (navigatorTag != null && !TextUtils.isEmpty(navigatorTag.ename) && navigatorTag.ename.equals("all")) {
            if (pendingScrollToTop) {
                pendingScrollToTop = false;
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                }
            }
        }

        // The auto-refresh setting defaults to true when absent; if turned off, neither the timed
        // refresh nor the push refresh runs.
        boolean isAutoRfresh = CacheConfig.getCommonPrefs().getBoolean("key_auto_refresh_recommend", true);

        if (!isAutoRfresh) return;

        long needRefreshTime = CacheConfig.getCommonPrefs().getLong(AppConfig.getRefreshRecommendKey(navigatorTag.ename), 0L);

        boolean isNeedRefresh = false;
        // A stored time of 0 means no timed refresh. Otherwise one is due once at least 3,600,000
        // ms have passed: 90 minutes gives 5,400,000 and refreshes, 30 minutes does not.
        if (needRefreshTime != 0) {
            long currentTime = System.currentTimeMillis();
            isNeedRefresh = currentTime - needRefreshTime >= 60 * 60 * 1000;
        }
        // A pending local-push refresh is consumed here, cleared first and then forced on,
        // regardless of the stored time.
        if (LocalPushManager.getInstance().shouldRefresh()) {
            LocalPushManager.getInstance().setRefresh(false);
            isNeedRefresh = true;
        }
        // The refresh runs only if this page is visible or its tab is the current home tab, so
        // background tabs wait until they are shown.
        if (navigatorTag != null && isNeedRefresh && (isUserVisible() || navigatorTag.ename.equalsIgnoreCase(FragmentHome.currentTag))) {
            refreshToTop();
            Logger.log("needRefreshTime", "time:" + (System.currentTimeMillis() - needRefreshTime));
        }
    }
}
