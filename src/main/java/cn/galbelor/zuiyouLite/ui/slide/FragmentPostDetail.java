/*
 * Shows one post and its comments as a list whose first row is the post, inside a pull-to-refresh
 * layout with a comment publisher bar and a member toolbar. The two factory methods store
 * arguments that initViewModel reads when the view is built; loadData then fetches the full post
 * with its first comment page, or, for the notify variant, a single comment. Each successful load
 * replaces postData, rebuilds the toolbar, updates action icons and rebroadcasts the post counts
 * on EventBus and LiveEventBus. Scroll callbacks drive toolbar visibility, the header video's tiny
 * window, ad impressions and comment exposure ids, which onPause reports in batches. Bus events
 * keep likes, votes, follows, favorites and the comment list in sync.
 */
package cn.galbelor.zuiyouLite.ui.slide;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.aop.permission.PermissionCallback;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionManager;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.base.util.ViewUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ad.AdLoader;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.NetworkMonitor;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.draft.DraftManager;
import cn.galbelor.zuiyouLite.draft.UploadView;
import cn.galbelor.zuiyouLite.event.CommentLikeEvent;
import cn.galbelor.zuiyouLite.event.CommentLikeEvent;
import cn.galbelor.zuiyouLite.event.CommentUpdateEvent;
import cn.galbelor.zuiyouLite.event.FollowStateEvent;
import cn.galbelor.zuiyouLite.event.LikeEvent;
import cn.galbelor.zuiyouLite.event.MidEvent;
import cn.galbelor.zuiyouLite.event.PostStatusEvent;
import cn.galbelor.zuiyouLite.event.PostVoteEvent;
import cn.galbelor.zuiyouLite.event.RangeEvent;
import cn.galbelor.zuiyouLite.event.SearchTagEvent;
import cn.galbelor.zuiyouLite.event.SyncPostDataEvent;
import cn.galbelor.zuiyouLite.event.TopicEvent;
import cn.galbelor.zuiyouLite.event.VideoPlayEvent;
import cn.galbelor.zuiyouLite.event.VoteInfoUpdateEvent;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.report.reporter.PermissionReporter;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.base.BaseFragment;
import cn.galbelor.zuiyouLite.ui.postdetail.MediaConverter;
import cn.galbelor.zuiyouLite.ui.postdetail.PostCommentViewHolder;
import cn.galbelor.zuiyouLite.ui.postdetail.PostDetailViewModel;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderVoice;
import cn.galbelor.zuiyouLite.ui.postlist.weight.ExpressionPanel;
import cn.galbelor.zuiyouLite.ui.publish.selectimg.MediaSelector;
import cn.galbelor.zuiyouLite.ui.publish.selectvideo.ActivityVideoPreview;
import cn.galbelor.zuiyouLite.ui.user.MemberActions;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.ui.user.member.MemberToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.PublishTipDialog;
import cn.galbelor.zuiyouLite.widget.ReviewPublishHelper;
import cn.galbelor.zuiyouLite.widget.checkable.Checkable;
import cn.galbelor.zuiyouLite.widget.guide.GuideDetailNotify;
import cn.galbelor.zuiyouLite.widget.publisher.CommentPublisher;
import cn.galbelor.zuiyouLite.widget.publisher.OnPublisherClickListener;

import com.solvevio.components.log.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.BasePreviewActivity;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.liveeventbus.LiveEventBus;

public class FragmentPostDetail extends BaseFragment implements LifecycleOwner, Checkable {

    /**
     * One-shot flag shared by every instance: the first detail load that finishes, whether it
     * succeeds or fails, scrolls to position 1 and clears it.
     */
    public static boolean shouldScrollToComment;
    /**
     * Shared across instances; initViewModel resets it to 0 each time a view is created.
     */
    public static int lastSelectedIndex;
    /**
     * Set once, on the first idle scroll state whose first visible position is not 0, and left
     * unchanged while it is nonzero.
     */
    public static long firstScrollTime;

    /**
     * Sort order sent by toggleCommentSort. loadPostDetail resets it to true as soon as it
     * dispatches a request.
     */
    private boolean isHotOrder = true;
    private boolean refreshing;
    private boolean loadPending;
    private PostDataBean postData;
    private int pageNumber = 1;
    private long postIdArg;
    private String fromType;

    /**
     * Number of entries at the front of exposedCommentIds that onPause has already reported; only
     * the entries after it go into the next report.
     */
    private int reportedExposureCount;
    /**
     * Created lazily by recordVisibleComments and kept free of duplicates by a contains check. It
     * holds ids in the order they became visible so that onPause can report the new tail as a
     * sublist.
     */
    private List<Long> exposedCommentIds;
    /**
     * Created on the first expression request from the publisher and reused for later ones, so its
     * click listener is set only once.
     */
    private ExpressionPanel expressionPopup;
    private PostDetailViewModel viewModel;
    private LinearLayoutManager layoutManager;
    private SlideCommentAdapter detailAdapter;
    private Unbinder unbinder;

    @BindView(R.id.slide_detail_list)
    RecyclerView recyclerView;
    @BindView(R.id.slide_detail_empty)
    CustomEmptyView emptyView;
    @BindView(R.id.slide_detail_toolbar)
    MemberToolbar toolbar;
    @BindView(R.id.slide_detail_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.slide_detail_publisher_t)
    CommentPublisher publisher;
    @BindView(R.id.uploadView)
    UploadView uploadView;

    /**
     * Distance the post row must scroll above the list top before the toolbar is shown (see
     * onScrolled).
     */
    private static final int toolbarShowOffset = DimenUtil.dpToPx(40.0f);
    /**
     * Source value that makes both initViewModel and loadPostDetail force favored to 1.
     */
    private static final String collectionFromType = HolderCreator.PostFromType.FROM_COLLECTION.fromValue;

    /**
     * Bundles the post, its source type and its id. initViewModel reads these keys back when the
     * view is created, and loadPostDetail falls back to the id when the post is null.
     */
    public static FragmentPostDetail newInstance(PostDataBean data, String fromType, long postId) {
        FragmentPostDetail fragment = new FragmentPostDetail();
        Bundle args = new Bundle();
        args.putSerializable("key_post_data_bean", data);
        args.putString("key_post_from", fromType);
        args.putLong("key_post_id", postId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the comment and its id plus a key_from_notify flag set to true. That flag makes
     * loadData take the handleNotifyComment path instead of the normal detail load.
     */
    public static FragmentPostDetail newNotifyInstance(PostDataBean data, long postId, CommentBean commentBean, long commentId) {
        FragmentPostDetail fragment = new FragmentPostDetail();
        Bundle args = new Bundle();
        args.putString("key_post_from", HolderCreator.PostFromType.FROM_NOTIFY.fromValue);
        args.putSerializable("key_post_data_bean", data);
        args.putLong("key_post_id", postId);
        args.putSerializable("key_comment_data", commentBean);
        args.putLong("key_comment_id", commentId);
        args.putBoolean("key_from_notify", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Collects the ids of comment rows that are on screen. Rows are skipped if their ad flag is 1,
     * if they are guides, if they were seen before, or if the visibility check at 1.0 and 0.5
     * fails. Scroll callbacks pass dy, and the adapter listener passes its count, so the sweep
     * runs only when the value is zero or positive.
     */
    private void recordVisibleComments(int dy) {
        if (dy >= 0 && layoutManager != null && detailAdapter != null) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                CommentBean bean = detailAdapter.getComment(i);
                View childView = layoutManager.findViewByPosition(i);
                // Creating the list here also resets the reported count, so a fresh list never
                // leaves a stale offset for onPause's sublist.
                if (exposedCommentIds == null) {
                    exposedCommentIds = new LinkedList<>();
                    reportedExposureCount = 0;
                }
                if (bean != null && childView != null && !exposedCommentIds.contains(bean.commentId) && bean.isAd != 1 && !bean.isGuide) {
                    if (ViewUtil.checkVisibleRatio(childView, 1.0f, 0.5f)) {
                        exposedCommentIds.add(bean.commentId);
                    }
                }
            }
        }
    }

    /**
     * Registers four LiveEventBus observers bound to this fragment's lifecycle, and each one
     * ignores events for other posts by comparing ids with postIdArg. They attach in onAttach,
     * before the view exists, which is why every handler guards against null views or data.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LiveEventBus.get().with("play_review_video", PostVoteEvent.class)
                .observe(this, new Observer<PostVoteEvent>() {
                    @Override
                    public void onChanged(PostVoteEvent postVoteEvent) {
                        if (detailAdapter != null
                                && refreshLayout != null
                                && postVoteEvent != null
                                && postVoteEvent.postId == postIdArg) {
                            // Example: with the post row plus 20 comments the adapter holds 21
                            // items, so an event count of 20 closes the header or footer.
                            if (postVoteEvent.count == detailAdapter.getItemCount() - 1) {
                                refreshLayout.closeHeaderOrFooter();
                            }
                        }
                    }
                });
        LiveEventBus.get().with("event_comment_like", CommentLikeEvent.class)
                .observe(this, new Observer<CommentLikeEvent>() {
                    @Override
                    public void onChanged(CommentLikeEvent event) {
                        if (event != null
                                && event.postId == postIdArg
                                && detailAdapter != null) {
                            // While the fragment is visible to the user the adapter is left as it
                            // is; the update is applied only when the fragment is not visible.
                            if (isUserVisible()) {
                                return;
                            }
                            detailAdapter.updateLike(event.commentId, event.downCount, event.upCount, event.liked);
                        }
                    }
                });
        LiveEventBus.get().with("event_like_function", LikeEvent.class)
                .observe(this, new Observer<LikeEvent>() {
                    @Override
                    public void onChanged(LikeEvent likeEvent) {
                        // The stored like value is overwritten with the event's value, and the
                        // publisher icons are redrawn from it together with the favored flag and
                        // the vote state.
                        if (likeEvent != null && likeEvent.postId == postIdArg && postData != null) {
                            postData.isLiked = likeEvent.isLiked;
                            if (publisher != null) {
                                publisher.updateActionIcons(postData.isLiked, postData.favored == 1, getVoteState());
                            }
                        }
                    }
                });
        LiveEventBus.get().with("event_post_pk_vote", VoteInfoUpdateEvent.class)
                .observe(this, new Observer<VoteInfoUpdateEvent>() {
                    @Override
                    public void onChanged(VoteInfoUpdateEvent vote) {
                        // Accepts only events that carry a chosen vote item, and only for posts
                        // whose c_type is 104. initViewModel clears voteInfo for those posts, so
                        // this event or a later load is what fills it in again.
                        if (vote != null
                                && vote.postId == postIdArg
                                && vote.voteInfo != null
                                && !TextUtils.isEmpty(vote.voteInfo.voteItem)
                                && postData != null
                                && postData.c_type == 104) {
                            postData.voteInfo = vote.voteInfo;
                            detailAdapter.updateReviewerType(getVoteState());
                            publisher.updateActionIcons(postData.isLiked, postData.favored == 1, getVoteState());
                        }
                    }
                });
    }

    /**
     * Inflates the layout, binds views and calls initViews, which needs the bound views. It then
     * hands uploadView to the lifecycle so that it follows this fragment's lifecycle.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(false);
        View view = inflater.inflate(R.layout.fragment_post_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        getLifecycle().addObserver(uploadView);
        uploadView.adjustMargins(0, 20);
        return view;
    }

    /**
     * Unbinds the views and detaches dataObserver from the adapter; any exception from
     * unregistering is printed and does not propagate.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        if (detailAdapter.hasObservers()) {
            try {
                detailAdapter.unregisterAdapterDataObserver(dataObserver);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Shows the detail guide once, only when the post came from the recommend source, then stores
     * false under the key so it never shows again. Notify arguments route to handleNotifyComment;
     * otherwise the detail loads only when the user-visible hint is set. Any exception, such as
     * one from missing arguments, is passed to ErrorReporter.
     */
    @Override
    protected void loadData() {
        if (CacheConfig.getCommonPrefs().getBoolean("key_show_detail_notify", true)) {
            if (HolderCreator.PostFromType.FROM_RECOMMEND.fromValue.equals(fromType)) {
                GuideDetailNotify.show(getActivity());
                CacheConfig.getCommonPrefs().edit().putBoolean("key_show_detail_notify", false).apply();
            }
        }
        Bundle args = getArguments();
        try {
            if (args.getBoolean("key_from_notify")) {
                CommentBean commentBean = (CommentBean) args.getSerializable("key_comment_data");
                long commentId = args.getLong("key_comment_id");
                handleNotifyComment(commentBean, commentId);
            } else if (getUserVisibleHint()) {
                refreshing = false;
                loadPostDetail();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Stops the voice player, pauses any playing video, and then reports only the exposure ids
     * collected since the last report. Example: 5 ids stored with 3 already reported sends ids 3
     * and 4 and moves the counter to 5.
     */
    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayerManager.releaseVoicePlayer();
        if (JZMediaManager.isPlaying()) {
            JZMediaManager.pause();
        }
        if (exposedCommentIds != null && postData != null && exposedCommentIds.size() > reportedExposureCount) {
            EventReporter.reportReviewDisplay(
                    postData.postId,
                    postData.reviewCount,
                    null,
                    exposedCommentIds.subList(reportedExposureCount, exposedCommentIds.size()),
                    "post"
            );
            reportedExposureCount = exposedCommentIds.size();
        }
    }

    /**
     * Calls onVisible only when the base class reports that no load is pending, so the scroll
     * listener and autoplay are restored on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isNeedsLoad()) {
            onVisible();
        }
    }

    /**
     * When the post's first image is a video or a GIF played as MP4, and the activity has moved to
     * another post, the current player is backed out of its screen mode and is told to refresh on
     * resume. Then audio and video are paused, scroll listeners removed and the post saved to
     * history.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (postData != null
                && postData.images != null
                && postData.images.size() > 0) {
            ServerImageBean bean = postData.images.get(0);
            if (bean.imageIsVideo() || bean.imageIsGifMp4()) {
                if (getActivity() != null && getActivity() instanceof ActivitySlideDetail) {
                    PostItem postItem = ((ActivitySlideDetail) getActivity()).getCurrentPostData();
                    if (postData != null && postItem.getId() != postData.postId) {
                        JZVideoPlayer jzvdPlayer = JZVideoPlayerManager.getCurrentJzvd();
                        if (jzvdPlayer != null && (jzvdPlayer.currentScreen != 1 || jzvdPlayer.currentScreen != 0)) {
                            JZVideoPlayer.backPress();
                        }
                    }
                }
                JZVideoPlayerManager.refreshOnResume = true;
            }
        }

        JZVideoPlayerManager.releaseVoicePlayer();
        if (JZMediaManager.isPlaying()) {
            JZMediaManager.pause();
        }

        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        if (postData != null) {
            PostHistory.asyncSavePost(postData);
        }
    }

    /**
     * Clears the scroll listeners before adding scrollListener, so repeated visibility changes
     * leave exactly one registered. Autoplay is checked only under the user-visible hint.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (recyclerView != null && scrollListener != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(scrollListener);
        }
        if (getUserVisibleHint()) {
            checkVideoAutoPlay();
        }
        if (postData != null) {
            PostHistory.asyncSavePost(postData);
        }
    }

    /**
     * The order matters: the adapter must exist before initViewModel calls setData with the
     * argument post. setupToolbar runs while postData is still null, so it shows the title-only
     * toolbar until a load calls it again.
     */
    private void initViews() {
        setupRecyclerView();
        setupRefreshLayout();
        setupPublisher();
        setupToolbar();
        initViewModel();
        getLifecycle().addObserver(publisher);
    }

    /**
     * Every adapter count callback feeds recordVisibleComments, so rows are recorded as soon as
     * data arrives, not only on scroll.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        detailAdapter = new SlideCommentAdapter((AppCompatActivity) getActivity());
        detailAdapter.setListener(new SlideCommentAdapter.CommentCountListener() {
            @Override
            public void onCountChanged(int count) {
                recordVisibleComments(count);
            }

            @Override
            public void onRangeInserted(int positionStart, int itemCount) {
                recordVisibleComments(itemCount);
            }
        });
        // Without an item animator, notifyItemChanged(0) rebinds the post row without a change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(detailAdapter);
        try {
            detailAdapter.registerAdapterDataObserver(dataObserver);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Caps the recycled-view pool at one view for view type 1 and twelve for view type 2.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 1);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 12);
        // Nested scrolling is turned off on the list and turned on for the refresh layout, so the
        // refresh layout receives the pull and load gestures.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * A pull reloads the whole detail and resets paging; reaching the bottom requests the next
     * page through loadMoreComments.
     */
    private void setupRefreshLayout() {
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshing = true;
                loadPostDetail();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMoreComments();
            }
        });
        refreshLayout.setHeaderMaxDragRate(1.0f);
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.setEnableOverScrollBounce(true);
    }

    /**
     * Requests the post by the id of the loaded post when there is one, falling back to the
     * argument id. Both callbacks check each view for null because the response can arrive after
     * the view is destroyed.
     */
    private void loadPostDetail() {
        if (viewModel == null) {
            return;
        }

        long postId = postData == null ? postIdArg : postData.postId;
        viewModel.loadPostDetail(postId, fromType, new PostDetailViewModel.DetailCallback() {
            @Override
            public void onDetailLoaded(PostDataBean resultData, List<CommentBean> comments, boolean hasMore) {
                // Ads are resolved or dropped by filterAds before setData, so the adapter never
                // receives an ad whose info could not be loaded.
                if (collectionFromType.equals(fromType)) {
                    resultData.favored = 1;
                }
                filterAds(comments);

                if (detailAdapter != null) {
                    detailAdapter.setData(resultData, comments, false, fromType);
                }

                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    // An empty first page disables load-more even when hasMore is true, because
                    // the empty check runs last.
                    if (hasMore) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    if (comments == null || comments.isEmpty()) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
                if (layoutManager != null && shouldScrollToComment) {
                    layoutManager.scrollToPositionWithOffset(1, 0);
                    shouldScrollToComment = false;
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
                // updateActionState compares the old like state with the new one, so it must run
                // before postData is replaced.
                if (postData != null && resultData != null) {
                    updateActionState(postData.isLiked, resultData.isLiked);
                }
                postData = resultData;
                refreshViews();
                setupToolbar();

                // The same counts go out on both buses, reaching subscribers of either kind; the
                // last two arguments are always 0 here.
                EventBus.getDefault().post(new SyncPostDataEvent(
                        resultData.postId,
                        resultData.upCount,
                        resultData.downCount,
                        resultData.isLiked,
                        resultData.reviewCount,
                        resultData.shareCount,
                        0, 0));

                LiveEventBus.get().with("event_sync_post_data")
                        .post(new SyncPostDataEvent(resultData.postId, resultData.upCount, resultData.downCount, resultData.isLiked,
                                resultData.reviewCount, resultData.shareCount, 0, 0));

                // The next load-more request starts again from page 1 after a full reload.
                pageNumber = 1;
            }

            @Override
            public void onDetailError(Throwable t) {
                if (t instanceof ClientErrorException && isUserVisible()) {
                    ToastUtil.show(((ClientErrorException) t).errMessage());
                }
                Logger.e(t);

                if (refreshLayout != null) {
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishRefresh();
                }
                if (layoutManager != null && shouldScrollToComment) {
                    layoutManager.scrollToPositionWithOffset(1, 0);
                    shouldScrollToComment = false;
                }

                if (postData != null) {
                    return;
                }
                if (emptyView == null) {
                    return;
                }
                if (postData == null) {
                    emptyView.updateContent();
                } else {
                    emptyView.hide();
                }
            }
        });
        // Runs right after dispatch, before the response, so the sort is set back to hot even if
        // the request later fails.
        isHotOrder = true;
    }

    /**
     * Loads the page pageNumber for the argument post id. pageNumber grows only after a successful
     * response, so a failed request retries the same page next time.
     */
    private void loadMoreComments() {
        if (viewModel == null) {
            return;
        }

        viewModel.loadMoreComments(postIdArg, pageNumber, new PostDetailViewModel.DetailCallback() {
            @Override
            public void onDetailLoaded(PostDataBean resultData, List<CommentBean> comments, boolean hasMore) {
                filterAds(comments);
                if (detailAdapter != null) {
                    detailAdapter.appendComments(comments);
                }

                if (refreshLayout == null) {
                    return;
                }
                // A page that is empty, or a server saying there is no more, marks the footer as
                // finished with no more data.
                if (!comments.isEmpty() && hasMore) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                pageNumber++;
            }

            @Override
            public void onDetailError(Throwable t) {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
                if (t instanceof ClientErrorException) {
                    ToastUtil.show(((ClientErrorException) t).errMessage());
                }
                Logger.e(t);
            }
        });
    }

    /**
     * Wires the publisher's send, action, media and video callbacks; reply type 0 is set after the
     * listener.
     */
    private void setupPublisher() {
        refreshViews();
        publisher.setOnPublisherClickListener(new OnPublisherClickListener() {
            @Override
            public void onSend(final List<ResultItem> mediaList, final AudioBean audio, final String content, final long parentCommentId) {

                if (!CertifyChecker.checkPhoneBind(getActivity(), "post_detail", 4)) {
                    return;
                }
                if (viewModel == null) {
                    return;
                }

                JZVideoPlayerManager.releaseVoicePlayer();
                // Timestamp in seconds, shared by both dirty-word reports of this send.
                final long reportTime = System.currentTimeMillis() / 1000L;
                ReviewPublishHelper.publish(getContext(), content, new ReviewPublishHelper.ReviewPublishCallback() {

                    @Override
                    public void onSkip(String tips) {
                        submitDraft();
                        EventReporter.reportDirtyWordsLead(fromType, postIdArg, reportTime, "no", tips);
                    }

                    @Override
                    public void onConfirm() {
                        submitDraft();
                    }

                    @Override
                    public void onPublish(String tips) {
                        EventReporter.reportDirtyWordsLead(fromType, postIdArg, reportTime, "yes", tips);
                    }

                    // Selected media take priority over audio. A parentCommentId of 0 files a
                    // top-level comment on postIdArg; any other value files a reply to that
                    // comment, with -1 as the post id. The publisher is reset only when the draft
                    // was accepted, but the upload view is opened either way.
                    private void submitDraft() {
                        List mediaResult = null;
                        if (mediaList != null && !mediaList.isEmpty()) {
                            mediaResult = MediaConverter.toLocalMediaList(mediaList);
                        } else if (audio != null) {
                            mediaResult = MediaConverter.toLocalMedia(audio);
                        }
                        boolean isAddSuccess;
                        if (parentCommentId == 0L) {
                            isAddSuccess = DraftManager.getInstance().submitDraft("main", content, -1L, postIdArg, -1L, mediaResult);
                        } else {
                            isAddSuccess = DraftManager.getInstance().submitDraft("main", content, -1L, -1L, parentCommentId, mediaResult);
                        }
                        if (isAddSuccess) {
                            publisher.reset();
                            PublishTipDialog.show(getContext(), new PublishTipDialog.PublishTipCallback() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                        }
                        if (uploadView != null) {
                            uploadView.tryOpenUploadView();
                        }
                    }

                });
            }

            @Override
            public void onStateChanged(int state) {
                if (postData == null) {
                    return;
                }

                switch (state) {
                    case 0: {
                        // State 0 asks for media type 1 (video picker) and state 1 for type 0
                        // (image picker); requestMediaPermission maps those types.
                        requestMediaPermission(1);
                        break;
                    }
                    case 1: {
                        requestMediaPermission(0);
                        break;
                    }
                    case 2: {
                        // Toggles the like: any nonzero isLiked sends 0, and 0 sends 1.
                        final int newLike = postData.isLiked != 0 ? 0 : 1;
                        PostOperator.getInstance().likePost(postData, null, fromType, newLike, new PostOperator.ActionCallback() {

                            @Override
                            public void onResult(boolean isSuccess) {
                                // do nothing
                            }

                            @Override
                            public void onRetry() {
                                if (publisher != null) {
                                    publisher.updateActionIcons(postData.isLiked, postData.favored == 1, getVoteState());
                                }
                                if (detailAdapter != null) {
                                    detailAdapter.notifyItemChanged(0);
                                }
                            }

                        }, getActivity());
                        break;
                    }
                    case 3: {
                        // favored equal to 1 means favorited, so the same action removes the
                        // favorite or adds it.
                        if (postData.favored == 1) {
                            PostOperator.getInstance().unfavoritePost(getActivity(), postData, HolderCreator.PostFromType.FROM_DETAIL);
                        } else {
                            PostOperator.getInstance().favoritePost(getActivity(), postData, HolderCreator.PostFromType.FROM_DETAIL);
                        }
                        break;
                    }
                    case 4: {
                        PostOperator.getInstance().showPostMenu(getActivity(), postData, HolderCreator.PostFromType.FROM_DETAIL);
                        break;
                    }
                    case 5:
                        // The panel is built once; each expression click is reported and then
                        // applied as a like value through onExpressionClicked.
                        if (expressionPopup == null) {
                            expressionPopup = new ExpressionPanel(getContext(), true);
                            expressionPopup.setExpressionClickListener(new ExpressionPanel.OnExpressionClickListener() {
                                @Override
                                public void onExpressionClick(int action, int position) {
                                    if (postData != null) {
                                        EventReporter.reportLikeAttitude(postData.postId, action, fromType);
                                    }
                                    onExpressionClicked(action);
                                }
                            });
                        }
                        View likeView = publisher.getLikeView();
                        if (likeView != null) {
                            expressionPopup.showPopup(likeView);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Rebuilds the publisher's selected items as picker items, keeping their order, and
            // marks the one whose id matches curItemId as the starting item. curItem stays null
            // when no id matches. The result returns with request code 5.
            @Override
            public void onImageClick(List<ResultItem> items, long curItemId) {
                if (items == null || items.isEmpty()) {
                    return;
                }

                ArrayList<Item> itemList = new ArrayList<>();
                Item curItem = null;
                for (ResultItem resultItem : items) {
                    if (resultItem.id == curItemId) {
                        curItem = new Item(resultItem.id, resultItem.mimeType, resultItem.path,
                                0L, resultItem.width, resultItem.height, 0L, 0L);
                        itemList.add(curItem);
                        continue;
                    }
                    itemList.add(new Item(resultItem.id, resultItem.mimeType, resultItem.path,
                            0L, resultItem.width, resultItem.height, 0L, 0L));
                }

                Bundle selectionCollection = new Bundle();
                selectionCollection.putParcelableArrayList("state_selection", itemList);
                Intent previewIntent = new Intent(getContext(), SelectedPreviewActivity.class);
                previewIntent.putExtra("extra_default_bundle", selectionCollection);
                previewIntent.putExtra("extra_item", curItem);
                startActivityForResult(previewIntent, 5);
            }

            @Override
            public void onCollapsedChanged(boolean collapsed) {

            }

            // An empty path shows a toast and does not open the preview.
            @Override
            public void onVideoClick(ResultItem item) {
                if (TextUtils.isEmpty(item.path)) {
                    ToastUtil.show("视频文件路径不正确，请重新选择");
                    return;
                }
                ActivityVideoPreview.open(getContext(), item);
            }
        });
        publisher.setReplyType(0);
    }

    /**
     * Asks for external-storage write permission, pointing the user to settings if it is denied.
     * When granted, type 0 opens the image picker with a limit of 9 and request code 100; type 1
     * opens the video picker with request code 101, seeded with the first selected item when there
     * is one. Both outcomes are recorded in PermissionReporter.
     */
    private void requestMediaPermission(final int type) {
        PermissionItem permissionItem = new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .settingText("去设置")
                .deniedMessage("开启存储权限才能选图和视频")
                .runIgnorePermission(false)
                .needGotoSetting(true);
        PermissionManager.with(getContext()).request(permissionItem, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                try {
                    List<ResultItem> mediaItems = publisher.getSelectItemList();
                    if (type == 0) {
                        MediaSelector.selectImages(FragmentPostDetail.this, mediaItems, 9, 100);
                    } else if (type == 1) {
                        if (mediaItems != null && !mediaItems.isEmpty()) {
                            ResultItem item = mediaItems.get(0);
                            MediaSelector.selectVideo(FragmentPostDetail.this, item, 101);
                        } else {
                            MediaSelector.selectVideo(FragmentPostDetail.this, null, 101);
                        }
                    }
                    PermissionReporter.getInstance().updatePermission("permit_media", true);
                } catch (Exception e) {
                    ToastUtil.show("请开启存储权限");
                }
            }

            @Override
            public void permissionDenied() {
                ToastUtil.show("拒绝权限无法选择照片或视频");
                PermissionReporter.getInstance().updatePermission("permit_media", false);
            }
        });
    }

    /**
     * Added in onVisible and cleared in onInvisible, so these callbacks run only while the
     * fragment is shown.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // Playback and impression checks wait for the list to settle, not for every scroll
                // frame.
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (layoutManager == null) {
                        return;
                    }
                    updateVideoPlayback();
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            boolean showToolbar = false;
            // The toolbar shows once the post row's top is more than 40dp above the list top.
            // While the post row is not laid out, the toolbar keeps its last state.
            if (layoutManager.findViewByPosition(0) != null && toolbar != null) {
                showToolbar = layoutManager.findViewByPosition(0).getTop() < -toolbarShowOffset ? true : false;
                toolbar.setToolbarShown(showToolbar);
            }
            // Only downward scrolls or zero deltas record comments, as recordVisibleComments
            // ignores negative values.
            recordVisibleComments(dy);
        }
    };

    /**
     * Looks at the post row at position 0. A voice row starts its audio. A single-media post
     * resumes the current player when its state is 5 and it holds the same video, with looping
     * turned off. Otherwise, if nothing is playing and the row is a one-video row, it loads the
     * media, autoplaying only on Wi-Fi, unless the current player already holds that video.
     */
    private void checkVideoAutoPlay() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (holder instanceof PostViewHolderVoice) {
            ((PostViewHolderVoice) holder).playAudio();
        } else if (postData != null && postData.images != null && postData.images.size() == 1) {
            long firstFrameId = postData.images.get(0).id;
            JZVideoPlayer jzvdPlayer = JZVideoPlayerManager.getCurrentJzvd();
            if (jzvdPlayer != null && jzvdPlayer.currentState == 5 && jzvdPlayer.videoId == firstFrameId) {
                JZMediaManager.setLooping(false);
                jzvdPlayer.start(true);
            } else if (holder != null) {
                if (JZMediaManager.isPlaying()) {
                    return;
                }
                if (holder instanceof PostViewHolderOneVideo) {
                    boolean videoAutoPlay = NetworkMonitor.isWifi();
                    if (jzvdPlayer == null || jzvdPlayer.videoId != firstFrameId) {
                        ((PostViewHolder) holder).loadMedia(postData, videoAutoPlay);
                    }
                }
            }
        }
    }

    /**
     * Shows a title-only toolbar until the post has a member, then shows member info and hides the
     * bar until onScrolled reveals it. Every load calls this again, so the click listener is
     * rebuilt with the current postData.
     */
    private void setupToolbar() {
        if (toolbar == null) {
            return;
        }
        if (postData == null || postData.member == null) {
            toolbar.setOnlyTitleToolbar("帖子详情");
        } else {
            MemberInfoBean member = postData.member;
            toolbar.setMemberInfo(member, "帖子详情");
            toolbar.setToolbarShown(false);
        }
        toolbar.setToolbarClickListener(new MemberToolbar.ToolbarClickListener() {
            @Override
            public void onToolbarAction(int type) {
                // Action 0 closes the activity, 1 follows, 2 unfollows after confirmation, 6 opens
                // the author page and 4 opens the post menu. Other actions do nothing.
                switch (type) {
                    case 0:
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        return;
                    case 1:
                        if (postData == null || postData.member == null) {
                            return;
                        }
                        if (getActivity() != null && getActivity() instanceof FragmentActivity) {
                            // The follow result updates both the toolbar and the cached member, so
                            // later toolbar rebuilds keep the same follow state.
                            MemberActions.follow(getActivity(), "member_detail", postData.member.id, null, new MemberActions.StatusCallback() {
                                @Override
                                public void onResult(int status) {
                                    if (toolbar != null) {
                                        toolbar.setFollowState(status);
                                    }
                                    postData.member.followStatus = status;
                                }
                            });
                        }
                        break;
                    case 2:
                        if (postData == null || postData.member == null) {
                            return;
                        }
                        if (getActivity() != null && getActivity() instanceof FragmentActivity) {
                            MemberActions.confirmUnfollow(getActivity(), "member_detail", postData.member.id, new MemberActions.StatusCallback() {
                                @Override
                                public void onResult(int status) {
                                    if (toolbar != null) {
                                        toolbar.setFollowState(status);
                                    }
                                    postData.member.followStatus = status;
                                }
                            });
                        }
                        break;
                    case 6:
                        if (postData == null || postData.member == null) {
                            return;
                        }
                        MemberActivity.launch(getContext(), postData.member, postData.member.id);
                        break;
                    case 4:
                        PostOperator.getInstance().showPostMenu(getActivity(), postData, HolderCreator.PostFromType.FROM_DETAIL);
                        break;
                }
            }
        });
        if (publisher != null && postData != null) {
            publisher.updateActionIcons(postData.isLiked, postData.favored == 1, getVoteState());
        }
    }

    /**
     * Gets the view model and reads the arguments into fields, then shows the argument post at
     * once with no comments. For c_type 104 posts the vote info is cleared, so getVoteState
     * returns 0 until a vote event arrives. Posts opened from the collection source are marked
     * favored.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(PostDetailViewModel.class);
        loadPending = false;
        lastSelectedIndex = 0;

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        postData = (PostDataBean) bundle.getSerializable("key_post_data_bean");
        fromType = bundle.getString("key_post_from");
        postIdArg = bundle.getLong("key_post_id");

        if (postData != null && postData.c_type == 104) {
            postData.voteInfo = null;
        }

        if (postData != null && collectionFromType.equals(fromType)) {
            postData.favored = 1;
        }

        if (postData != null && detailAdapter != null) {
            detailAdapter.setData(postData, null, false, fromType);
        }
    }

    /**
     * Returns when there is no adapter, or when there is neither a post nor a view model. With a
     * post and a comment both are shown and the comment is fetched using its own id and status.
     * With only a post, the post is shown and the comment is fetched by id. With neither, refresh
     * and load-more are turned off first; onLoadPostDetail can turn them back on.
     */
    private void handleNotifyComment(CommentBean commentBean, long commentId) {
        if (detailAdapter == null || postData == null && viewModel == null) {
            return;
        }

        if (postData != null && commentBean != null) {
            List<CommentBean> comments = new ArrayList<>();
            comments.add(commentBean);
            detailAdapter.setData(postData, comments, true, fromType);
            loadCommentById(postData.postId, commentBean.commentId, commentBean.status);
        } else if (postData != null) {
            detailAdapter.setData(postData, null, true, fromType);
            loadCommentById(postIdArg, commentId, -47L);
        } else {
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.setEnableRefresh(false);
            }
            loadCommentById(postIdArg, commentId, -47L);
        }
    }

    private void loadCommentById(long postId, long commentId, long status) {
        if (viewModel == null) {
            return;
        }

        // Shows the post with either no comments or the single loaded comment, then updates the
        // like state, postData and the toolbar, and rebroadcasts the counts the same way
        // loadPostDetail does.
        viewModel.loadCommentDetail(postId, commentId, status, fromType, new PostDetailViewModel.CommentCallback() {
            @Override
            public void onCommentLoaded(PostDataBean resultData, CommentBean commentBean) {
                if (detailAdapter != null) {
                    if (commentBean == null) {
                        detailAdapter.setData(resultData, null, true, fromType);
                    } else {
                        List<CommentBean> commentList = new ArrayList<>();
                        commentList.add(commentBean);
                        detailAdapter.setData(resultData, commentList, true, fromType);
                    }
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
                if (postData != null && resultData != null) {
                    updateActionState(postData.isLiked, resultData.isLiked);
                }
                postData = resultData;
                refreshViews();
                setupToolbar();

                EventBus.getDefault()
                        .post(new SyncPostDataEvent(
                                resultData.postId,
                                resultData.upCount,
                                resultData.downCount,
                                resultData.isLiked,
                                resultData.reviewCount,
                                resultData.shareCount,
                                0, 0));
                LiveEventBus.get().with("event_sync_post_data")
                        .post(new SyncPostDataEvent(resultData.postId, resultData.upCount, resultData.downCount, resultData.isLiked,
                                resultData.reviewCount, resultData.shareCount, 0, 0));
            }

            @Override
            public void onCommentsEmpty() {
                if (emptyView == null) {
                    return;
                }
                if (postData == null) {
                    emptyView.updateContent();
                } else {
                    emptyView.hide();
                }
            }
        });
    }

    /**
     * Results other than OK are ignored. Codes 100 and 101 come from the pickers opened in
     * requestMediaPermission, 5 from the preview opened in onImageClick, where an empty selection
     * is ignored, and 1101 submits the publisher.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
            case 101: {
                if (publisher != null) {
                    List<ResultItem> result = MediaSelector.obtainResult(data);
                    publisher.setResultList(result);
                }
                break;
            }
            case 5: {
                if (publisher == null) {
                    return;
                }

                List<ResultItem> result = BasePreviewActivity.dispatchDataToItemList(data);
                if (result == null || result.isEmpty()) {
                    return;
                }

                publisher.setResultList(result);
                break;
            }
            case 1101: {
                if (publisher != null) {
                    publisher.submit();
                }
                break;
            }
        }
    }

    /**
     * Updates follow status in the adapter and, when the event's postId equals the author's member
     * id, also in the cached member and the toolbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStatusChange(PostStatusEvent event) {
        if (event == null) {
            return;
        }

        if (detailAdapter != null) {
            detailAdapter.updateFollowStatus(event.postId, event.type);
        }

        if (postData != null && postData.member != null && postData.member.id == event.postId) {
            postData.member.followStatus = event.type;
            if (toolbar != null) {
                toolbar.setFollowState(event.type);
            }
        }
    }

    /**
     * Matches the event's userId against postIdArg and sets favored from the following flag, then
     * redraws the publisher icons with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionChange(FollowStateEvent event) {
        if (event != null && event.userId == postIdArg && postData != null) {
            postData.favored = event.following ? 1 : 0;
            refreshViews();
            if (publisher != null) {
                publisher.updateActionIcons(postData.isLiked, event.following, getVoteState());
            }
        }
    }

    /**
     * An endId of zero or less removes a top-level comment by startId; otherwise the review
     * startId is removed from under endId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentDelete(RangeEvent rangeEvent) {
        if (rangeEvent == null || detailAdapter == null) {
            return;
        }
        if (rangeEvent.endId <= 0L) {
            detailAdapter.removeComment(rangeEvent.startId);
        } else {
            detailAdapter.removeReview(rangeEvent.endId, rangeEvent.startId);
        }
    }

    /**
     * Puts the publisher in state 10 when the event's videoId equals this post's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickComment(VideoPlayEvent event) {
        if (event != null && event.videoId == postIdArg && publisher != null) {
            publisher.setState(10);
        }
    }

    /**
     * Closes the activity when the event's mid matches this post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDelete(MidEvent event) {
        if (event != null && event.mid == postIdArg && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Runs on scroll idle. First it decides whether the post row has scrolled away: the first
     * visible position is past 0, or more than 80% of the row is above the top. Example: a 500px
     * row whose top is at -410 counts, because 410 > 400. The current player counts as the post's
     * own video only when it holds the first video's id and no voice player is active.
     */
    private void updateVideoPlayback() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        boolean isTinyVideo = false;
        boolean isTopVideo = false;

        if (firstVisibleItem <= 0) {
            if (layoutManager.findViewByPosition(0) != null) {
                View topView = layoutManager.findViewByPosition(0);
                // the post header counts as scrolled away once more than 80% of it is above the top
                if (topView != null && Math.abs(topView.getTop()) > topView.getHeight() * 0.8) {
                    isTopVideo = true;
                }
            }
        } else {
            isTopVideo = true;
        }

        if (JZVideoPlayerManager.getCurrentJzvd() != null) {
            long videoId = JZVideoPlayerManager.getCurrentJzvd().videoId;

            if (postData != null && postData.images != null && postData.images.size() > 0) {
                ServerImageBean bean = postData.images.get(0);
                if (bean.imageIsVideo()) {
                    if (bean.id == videoId && JZVideoPlayerManager.getCurrentVoicePlayer() == null) {
                        isTinyVideo = true;
                    }
                }
            }

            if (isTinyVideo) {
                JZVideoPlayerManager.releaseVoicePlayer();
                // With the row scrolled away, a player in screen mode 0 or 1 that is still playing
                // moves into a tiny window offset below the toolbar.
                if (isTopVideo) {
                    if (JZVideoPlayerManager.getCurrentJzvd().currentScreen == 1 || JZVideoPlayerManager.getCurrentJzvd().currentScreen == 0) {
                        int yOffset;
                        if (toolbar != null) {
                            // The tiny window is placed below the toolbar: toolbar height, plus
                            // 2.6dp, plus the status bar height. Without a toolbar it
                            // falls back to 70dp.
                            yOffset = toolbar.getHeight()
                                    + DimenUtil.dpToPx(2.6f)
                                    + cn.melsania.util.DeviceUtils.getStatusBarHeight(getContext());
                        } else {
                            yOffset = DimenUtil.dpToPx(70.0f);
                        }

                        if (JZMediaManager.isPlaying() && JZVideoPlayerManager.getCurrentVoicePlayer() == null) {
                            JZVideoPlayerManager.getCurrentJzvd().startWindowTinyOffset(yOffset);
                        }
                    }
                } else {
                    // With the row back in view, a player in screen mode 3 is backed out.
                    if (JZVideoPlayerManager.getCurrentJzvd().currentScreen == 3) {
                        JZVideoPlayer.backPress();
                    }
                }
            } else {
                // A player that belongs to a comment row is released once its list position leaves
                // the visible range.
                int jzvdPosition = JZVideoPlayerManager.getCurrentJzvd().positionInList;
                if (jzvdPosition < firstVisibleItem || jzvdPosition > lastVisibleItem) {
                    JZVideoPlayerManager.releaseCurrentJzvd();
                }
            }

            // The voice player is likewise released when its row leaves the visible range.
            if (JZVideoPlayerManager.getCurrentVoicePlayer() != null) {
                int detailPosition = JZVideoPlayerManager.getCurrentVoicePlayer().position;
                if (detailPosition < firstVisibleItem || detailPosition > lastVisibleItem) {
                    JZVideoPlayerManager.releaseVoicePlayer();
                }
            }
        }

        if (recyclerView != null) {
            // Comment rows more than 50% visible report an ad impression; measureVisibleRatio
            // gives a percentage from 0 to 100.
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof PostCommentViewHolder) {
                    PostCommentViewHolder commentHolder = (PostCommentViewHolder) viewHolder;
                    View itemView = commentHolder.getItemView();
                    int visibleRatio = measureVisibleRatio(itemView);
                    if (visibleRatio > 50) {
                        commentHolder.reportAdViewImpression();
                    }
                }
            }
        }

        if (firstVisibleItem != 0) {
            if (firstScrollTime == 0L) {
                firstScrollTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Matches the event's commentId against postIdArg, turns refresh and load-more back on and
     * reloads the full detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadPostDetail(CommentLikeEvent event) {
        if (event != null && event.commentId == postIdArg) {
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.setEnableRefresh(true);
            }
            loadPostDetail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortComment(TopicEvent topicEvent) {
        if (topicEvent != null && topicEvent.topicId == postIdArg) {
            toggleCommentSort();
        }
    }

    /**
     * A parentCommentId of 0 adds a top-level comment; any other value adds a reply under its
     * parent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newComment(CommentUpdateEvent updateEvent) {
        if (updateEvent != null && updateEvent.comment != null && updateEvent.comment.postId == postIdArg && detailAdapter != null) {
            if (updateEvent.comment.parentCommentId == 0L) {
                detailAdapter.addComment(updateEvent.comment);
            } else {
                detailAdapter.addReview(updateEvent.comment);
            }
        }
    }

    /**
     * Matches the event's end value against postIdArg and passes its tag and start to the
     * publisher as the reply target.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void replyMember(SearchTagEvent searchTagEvent) {
        if (publisher != null && searchTagEvent != null && searchTagEvent.end == postIdArg) {
            publisher.setReplyTarget(searchTagEvent.tag, searchTagEvent.start);
        }
    }

    /**
     * Loads ad info for each comment whose ad flag is 1 and whose ad JSON is set, and removes it
     * when loading fails. The index steps back after a removal so the next item is not skipped.
     * Example: in [A, ad1, B] with ad1 failing, i returns to 1, which now holds B. The list is
     * changed in place; a null or empty list is left as it is.
     */
    public void filterAds(List<CommentBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            CommentBean bean = list.get(i);
            if (bean != null && bean.isAd == 1
                    && bean.adJson != null) {
                bean.adBasicInfo = AdLoader.loadAdFromJson(bean.adJson, "review");
                if (null == bean.adBasicInfo) {
                    list.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Any full or ranged change, such as setData binding a new post row, makes checkVideoAutoPlay
     * run again.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkVideoAutoPlay();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            checkVideoAutoPlay();
        }
    };

    /**
     * Flips the order before requesting, then replaces the comments in the new order and resets
     * paging to page 1. As in loadPostDetail, an empty result disables load-more even when hasMore
     * is true.
     */
    private void toggleCommentSort() {
        if (viewModel == null) {
            return;
        }
        isHotOrder = !isHotOrder;
        String sort = isHotOrder ? "hot" : "new";
        viewModel.loadCommentsBySort(sort, postIdArg, new PostDetailViewModel.DetailCallback() {
            @Override
            public void onDetailLoaded(PostDataBean resultData, List<CommentBean> comments, boolean hasMore) {
                filterAds(comments);
                if (detailAdapter != null) {
                    detailAdapter.setComments(comments, isHotOrder);
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
                refreshViews();
                setupToolbar();
                pageNumber = 1;

                if (refreshLayout == null) {
                    return;
                }
                if (hasMore) {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.setNoMoreData(false);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                if (comments == null || comments.isEmpty()) {
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onDetailError(Throwable t) {
                if (t instanceof ClientErrorException) {
                    ToastUtil.show(((ClientErrorException) t).errMessage());
                }
                Logger.e(t);
            }
        });
    }

    /**
     * Reused on every measurement; isViewOffscreen and isPartiallyVisible read it, so they are
     * only meaningful right after getLocalVisibleRect fills it.
     */
    Rect visibleRect = new Rect();

    /**
     * Returns the visible part of a view's height as a percentage. When the top is clipped, it
     * uses the height minus the clipped top: a 200px view with a visible top of 50 gives
     * 100*150/200 = 75. When only the bottom is clipped, it uses the visible bottom: a bottom at
     * 120 gives 60. Math.max keeps a zero-height view from dividing by zero.
     */
    private int measureVisibleRatio(View v) {
        if (v == null) {
            return 0;
        }
        v.getLocalVisibleRect(visibleRect);
        int childHeight = v.getHeight();
        if (isViewOffscreen()) {
            if (visibleRect.bottom <= 0) {
                return 0;
            }
            // On API level 19 and below the view's window position is also checked, and a negative
            // y yields 0.
            if (Build.VERSION.SDK_INT <= 19) {
                int[] location = new int[2];
                v.getLocationInWindow(location);
                if (location[1] < 0) {
                    return 0;
                }
            }
            return 100 * (childHeight - visibleRect.top) / Math.max(1, childHeight);
        } else if (isPartiallyVisible(childHeight)) {
            return 100 * visibleRect.bottom / Math.max(1, childHeight);
        }
        return 100;
    }

    private boolean isViewOffscreen() {
        return visibleRect.top > 0 || visibleRect.bottom < 0;
    }

    private boolean isPartiallyVisible(int childHeight) {
        return visibleRect.bottom > 0 && visibleRect.bottom < childHeight;
    }

    /**
     * When the publisher is not idle, this puts it back in state 0 and returns true to report that
     * it handled the check; otherwise it returns false.
     */
    @Override
    public boolean isChecked() {
        if (publisher != null && !publisher.isIdle()) {
            publisher.setState(0);
            return true;
        }
        return false;
    }

    /**
     * Gives 0 unless the post has c_type 104 and a non-empty vote item list. Then an empty chosen
     * item gives 5, a match with the first item gives 3, and a match with the second gives 4.
     * Example: choosing the second of two items gives 4, while an id matching neither item falls
     * back to 0.
     */
    private int getVoteState() {
        int state = 0;
        if (postData != null && postData.c_type == 104 && postData.voteInfo != null
                && postData.voteInfo.voteItems != null && !postData.voteInfo.voteItems.isEmpty()) {
            VoteInfoBean voteInfo = postData.voteInfo;
            if (TextUtils.isEmpty(voteInfo.voteItem)) {
                state = 5;
            } else if (TextUtils.equals(voteInfo.voteItem, voteInfo.voteItems.get(0).voteId)) {
                state = 3;
            } else if (voteInfo.voteItems.size() > 1 && TextUtils.equals(voteInfo.voteItem, voteInfo.voteItems.get(1).voteId)) {
                state = 4;
            }
        }
        return state;
    }

    /**
     * Sends the expression type as the like value, then redraws the icons and the post row
     * straight away, without waiting for the callback.
     */
    private void onExpressionClicked(int type) {
        if (postData == null) {
            return;
        }

        PostOperator.getInstance().likePost(postData, null, fromType, type, new PostOperator.ActionCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                // do nothing
            }

            @Override
            public void onRetry() {
                // do nothing
            }
        }, getContext());

        if (publisher != null) {
            publisher.updateActionIcons(postData.isLiked, postData.favored == 1, getVoteState());
        }
        if (detailAdapter != null) {
            detailAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Rebinds the post row only when the old value is an expression state and the new value
     * differs from it.
     */
    private void updateActionState(int oldState, int newState) {
        if (!PostDataBean.isExpressState(oldState)) {
            return;
        }
        if (newState == oldState) {
            return;
        }

        if (detailAdapter != null) {
            detailAdapter.notifyItemChanged(0);
        }
    }

    private void refreshViews() {
    }
}
