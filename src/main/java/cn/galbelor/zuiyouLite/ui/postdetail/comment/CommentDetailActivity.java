/*
 * Shows a single comment with its replies in a bottom-sliding screen and lets the user reply with
 * text, images, video or audio, like it, follow its author or open its menu. It is launched
 * through start or startFromNotify; onCreate binds the views, builds the list, listeners and
 * toolbar, then initData picks the plain or notification load path on a CommentDetailModel whose
 * callbacks fill CommentDetailAdapter and refresh the toolbar. Replies go from CommentPublisher
 * through ReviewPublishHelper into DraftManager. EventBus and LiveEventBus events insert, remove
 * or reload items and update icons, matched against the shared commentId field. Pausing stops
 * video, hides the keyboard and reports how long the screen was shown.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.comment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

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
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.AppLifecycleRegistrar;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;
import cn.galbelor.zuiyouLite.draft.DraftManager;
import cn.galbelor.zuiyouLite.draft.UploadView;
import cn.galbelor.zuiyouLite.event.CommentLikeEvent;
import cn.galbelor.zuiyouLite.event.CommentUpdateEvent;
import cn.galbelor.zuiyouLite.event.PostIdEvent;
import cn.galbelor.zuiyouLite.event.PostStatusEvent;
import cn.galbelor.zuiyouLite.event.RangeEvent;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.report.reporter.PermissionReporter;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.swipeback.base.SlideBottomActivity;
import cn.galbelor.zuiyouLite.ui.swipeback.base.SwipeBackView;
import cn.galbelor.zuiyouLite.ui.postdetail.MediaConverter;
import cn.galbelor.zuiyouLite.ui.postdetail.ResultCallback2;
import cn.galbelor.zuiyouLite.ui.publish.selectimg.MediaSelector;
import cn.galbelor.zuiyouLite.ui.publish.selectvideo.ActivityVideoPreview;
import cn.galbelor.zuiyouLite.ui.slide.LoadingFlag;
import cn.galbelor.zuiyouLite.ui.splash.HotSplashActivity;
import cn.galbelor.zuiyouLite.ui.user.MemberActions;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.ui.user.member.MemberToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.PublishTipDialog;
import cn.galbelor.zuiyouLite.widget.ReviewPublishHelper;
import cn.galbelor.zuiyouLite.widget.download.DownloadProgressManager;
import cn.galbelor.zuiyouLite.widget.guide.SharePointGuide;
import cn.galbelor.zuiyouLite.widget.publisher.CommentPublisher;
import cn.galbelor.zuiyouLite.widget.publisher.OnPublisherClickListener;

import com.solvevio.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.BasePreviewActivity;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentDetailActivity extends SlideBottomActivity implements LifecycleOwner {
    /**
     * Distance in pixels that the first list item must scroll above the top before the toolbar
     * appears; at density 3 it is 120px.
     */
    private static final int SCROLL_THRESHOLD = DimenUtil.dpToPx(40f);
    @BindView(R.id.comment_detail_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.comment_detail_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.comment_detail_close)
    View close;
    @BindView(R.id.comment_detail_more)
    View more;
    @BindView(R.id.uploadView)
    UploadView uploadView;
    @BindView(R.id.comment_detail_empty_view)
    CustomEmptyView emptyView;
    @BindView(R.id.comment_detail_publisher_t)
    CommentPublisher publisher;
    @BindView(R.id.comment_detail_toolbar)
    MemberToolbar toolbar;

    /**
     * Comes from ButterKnife.bind in onCreate and is released first in onDestroy.
     */
    private Unbinder unbinder;
    private CommentDetailAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Stays null until initData or loadFromNotify runs, so onSend returns early if it is still
     * unset.
     */
    private CommentDetailModel model;
    private PostDataBean postData;
    private CommentBean comment;
    private String postOpenFrom;
    /**
     * Id that incoming events are matched against. It starts as the launch id, and on the
     * notification path it is replaced by the parent comment id.
     */
    private long commentId;
    /**
     * Wall-clock time of the last onResume, in milliseconds. It stays 0 until the first resume,
     * which reportDuration uses to skip reporting.
     */
    private long lastResumeTime;
    /**
     * Derived by computeVoteType from postData and passed to every publisher.updateActionIcons
     * call. It is recomputed whenever a load delivers post data.
     */
    private int voteType;
    String fromType;

    /**
     * Normal entry point. It carries the comment and post objects plus their ids, so initData can
     * show the header at once and load the replies.
     */
    public static void start(Context context, CommentBean comment, long commentId, PostDataBean postData, long postId, @Nonnull String topic, String postOpenFrom) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("key_comment_data", comment);
        intent.putExtra("key_comment_id", commentId);
        intent.putExtra("key_post_data", postData);
        intent.putExtra("key_post_id", postId);
        intent.putExtra("key_from_type", topic);
        intent.putExtra("key_post_open_from", postOpenFrom);
        context.startActivity(intent);
    }

    /**
     * Entry point from a notification. It sets key_from_notify, so initData takes loadFromNotify,
     * which rebuilds the thread from the parent id and the source id instead of from passed
     * objects.
     */
    public static void startFromNotify(Context context, CommentBean comment, long commentId, long parentCommentId, long sourceId, long postId, String postOpenFrom) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("key_comment_data", comment);
        intent.putExtra("key_comment_id", commentId);
        intent.putExtra("key_parent_review_id", parentCommentId);
        intent.putExtra("key_source_id", sourceId);
        intent.putExtra("key_post_id", postId);
        intent.putExtra("key_from_notify", true);
        intent.putExtra("key_post_open_from", postOpenFrom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        setTheme(R.style.CommentDetailStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        // Every init method below touches bound views, so binding has to happen first.
        unbinder = ButterKnife.bind(this);
        // The observer is registered with this activity as its lifecycle owner, so onDestroy does
        // not remove it.
        initLikeObserver();
        initRecyclerView();
        initListeners();
        // At this point comment is still null, so the toolbar shows only its title. initData has
        // not run yet, and loadDetail calls initToolbar again once the comment arrives.
        initToolbar();
        // Must run after initRecyclerView because it hands the comment to the adapter.
        initData();
        getLifecycle().addObserver(uploadView);
        getLifecycle().addObserver(publisher);
        uploadView.adjustMargins(0, 20);
        EventBus.getDefault().register(this);
        DownloadProgressManager.getInstance().show(this);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        // The isRegistered check keeps unregister from running for an instance that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        DownloadProgressManager.getInstance().hide(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume, so the splash screen is launched while this screen is
        // still resuming.
        if (AppLifecycleRegistrar.shouldShowHotSplash()) {
            HotSplashActivity.start(this);
        }
        super.onResume();
        new SharePointGuide().showSharePointGuide(this);
        // Marks the start of the visible period that reportDuration measures in the next onPause.
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the current player is handled, and only while media is playing. backPress is called
        // when its currentScreen is 2, and all players are completed unless its currentState is 5.
        if (JZMediaManager.isPlaying() && JZVideoPlayerManager.getCurrentJzvd() != null) {
            JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
            if (jzvd != null && jzvd.currentScreen == 2) {
                JZVideoPlayer.backPress();
            }

            if (jzvd != null && jzvd.currentState != 5) {
                JZVideoPlayerManager.completeAll();
            }
        }

        KeyboardUtils.hideSoftInput(this);
        // Runs on every pause, so each resume and pause cycle produces its own duration report.
        reportDuration();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: first the playing video when its currentScreen is 2,
        // then a non-idle publisher is returned to state 0, and only after both the screen closes.
        if (JZMediaManager.isPlaying() && JZVideoPlayerManager.getCurrentJzvd() != null) {
            JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
            if (jzvd != null && jzvd.currentScreen == 2) {
                JZVideoPlayer.backPress();
                return;
            }
        }

        if (publisher != null && !publisher.isIdle()) {
            publisher.setState(0);
        } else {
            super.onBackPressed();
        }
    }

    private void initLikeObserver() {
        LiveEventBus.get()
                .with("event_comment_like", CommentLikeEvent.class)
                .observe(this, new Observer<CommentLikeEvent>() {
                    @Override
                    public void onChanged(@Nullable CommentLikeEvent likeEvent) {
                        onLikeEvent(likeEvent);
                    }

                    public void onLikeEvent(CommentLikeEvent likeEvent) {
                        // Like events for other comments are ignored. Only the publisher icons are
                        // refreshed; the list item is refreshed by the like callback in
                        // onStateChanged instead.
                        if (likeEvent == null || likeEvent.commentId != commentId || publisher == null) {
                            return;
                        }

                        publisher.updateActionIcons(comment.liked, false, voteType);
                    }
                });
    }

    private void initRecyclerView() {
        // Source strings are read here, ahead of initData, because the adapter needs them before
        // any data is set.
        fromType = getIntent().getStringExtra("key_from_type");
        postOpenFrom = getIntent().getStringExtra("key_post_open_from");

        adapter = new CommentDetailAdapter(this);
        adapter.setSource(fromType, postOpenFrom);
        adapter.setResultCallback(new ResultCallback2() {
            @Override
            public void onItemSelected(String name, long commentId) {
                // Tapping a reply in the list makes it the target, so the next send carries that
                // reply's id instead of 0.
                if (publisher != null) {
                    publisher.setReplyTarget(name, commentId);
                }
            }
        });
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Animations are turned off, so updates such as notifyItemChanged(0) after a like redraw
        // in place.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager == null) {
                    return;
                }
                // The toolbar tracks how far item 0 has scrolled. For example, with a 120px
                // threshold, a top of -130 shows it and a top of -50 hides it.
                if (layoutManager.findViewByPosition(0) != null && toolbar != null) {
                    toolbar.setToolbarShown(layoutManager.findViewByPosition(0).getTop() < -SCROLL_THRESHOLD);
                }

                // Once item 0 is off screen, findViewByPosition(0) can return null, so any first
                // position above 0 forces the toolbar on.
                if (layoutManager.findFirstVisibleItemPosition() > 0 && toolbar != null) {
                    toolbar.setToolbarShown(true);
                }

                JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
                // Only the inline player is checked, so nothing happens when getSecondFloor is
                // non-null. A playing video whose positionInList has left the visible range, for
                // example position 2 while items 4 to 8 are visible, is stopped.
                if (jzvd != null && JZVideoPlayerManager.getSecondFloor() == null) {
                    if (JZMediaManager.isPlaying() && jzvd.currentState != 5) {
                        int position = jzvd.positionInList;
                        if (position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition()){
                            JZVideoPlayerManager.completeAll();
                        }
                    }
                }
            }
        });
    }

    private void initListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActionManager.getInstance().showCommentMenu(CommentDetailActivity.this, comment);
            }
        });

        // Pull-to-refresh is off and loading more needs a drag; the load callbacks turn load-more
        // on only when the server reports more replies.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout smartRefreshLayout) {
                loadMore();
            }
        });

        refreshLayout.setHeaderMaxDragRate(1.0f);

        publisher.setOnPublisherClickListener(new OnPublisherClickListener() {
            @Override
            public void onCollapsedChanged(boolean collapsed) {
            }

            @Override
            public void onSend(List<ResultItem> list, AudioBean audioBean, String s, long id) {
                // The phone-binding check comes first, then a loaded model is required; only after
                // both is playback stopped and the text checked.
                if (!CertifyChecker.checkPhoneBind(CommentDetailActivity.this, "comment_detail", 4)) {
                    return;
                }
                if (model == null) {
                    return;
                }

                JZVideoPlayerManager.completeAll();
                // Send time in seconds, captured once, so the "yes" and "no" reports from this
                // send carry the same value.
                final long risktrace = System.currentTimeMillis()/1000;
                ReviewPublishHelper.publish(CommentDetailActivity.this, s, new ReviewPublishHelper.ReviewPublishCallback() {
                    @Override
                    public void onConfirm() {
                        saveDraft();
                    }

                    // Attached media takes precedence over audio. The target is the tapped reply's
                    // id, or commentId when id is 0, so a reply with no picked target goes to the
                    // detail comment itself.
                    private void saveDraft() {
                        List result = null;
                        if (list != null && !list.isEmpty()) {
                            result = MediaConverter.toLocalMediaList(list);
                        } else if (audioBean != null) {
                            result = MediaConverter.toLocalMedia(audioBean);
                        }
                        // The publisher is reset and the tip dialog shown only when submitDraft
                        // returns true. The upload view is opened in either case.
                        if (DraftManager.getInstance().submitDraft("main", s, -1, -1, id == 0 ? commentId : id, result)) {
                            publisher.reset();
                            PublishTipDialog.show(CommentDetailActivity.this, new PublishTipDialog.PublishTipCallback() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                        }
                        if (uploadView != null) {
                            uploadView.tryOpenUploadView();
                        }
                    }

                    @Override
                    public void onSkip(String trackid) {
                        // Skipping the prompt still saves the draft, then reports "no" with the
                        // post id, or 0 when no comment is loaded.
                        saveDraft();
                        EventReporter.reportDirtyWordsLead(fromType, comment == null ? 0 : comment.postId, risktrace, "no", trackid);
                    }

                    @Override
                    public void onPublish(String trackid) {
                        // Only the report with "yes" is made here; no draft is saved in this
                        // branch.
                        EventReporter.reportDirtyWordsLead(fromType, comment == null ? 0 : comment.postId, risktrace, "yes", trackid);
                    }
                });
            }

            @Override
            public void onStateChanged(int type) {
                // Publisher states map to actions as follows: 0 requests media type 1 (a video), 1
                // requests type 0 (images), 2 likes the comment, and 4 opens the menu. Any other
                // state is ignored.
                switch (type) {
                    case 0:
                        requestMedia(1);
                        break;
                    case 1:
                        requestMedia(0);
                        break;
                    case 2:
                        CommentActionManager.getInstance().likeComment(comment, "comment", new CommentActionManager.ActionCallback() {
                            @Override
                            public void onComplete() {
                                if (publisher != null) {
                                    publisher.updateActionIcons(comment.liked, false, voteType);
                                }
                                if (adapter != null) {
                                    // Item 0 is refreshed so the list reflects the new like state
                                    // next to the publisher icons.
                                    adapter.notifyItemChanged(0);
                                }
                            }
                        });
                        break;
                    case 4:
                        CommentActionManager.getInstance().showCommentMenu(CommentDetailActivity.this, comment);
                        break;
                }
            }

            @Override
            public void onImageClick(List<ResultItem> items, long pickItemId) {
                if (items == null || items.isEmpty()) {
                    return;
                }

                // Every picked item is converted in its original order. The one whose id equals
                // pickItemId is also passed as extra_item, which stays null if no id matches.
                ArrayList<Item> selectedItems = new ArrayList<>();
                Item selectedItem = null;
                for (ResultItem item : items) {
                    if (item.id == pickItemId) {
                        selectedItem = new Item(item.id, item.mimeType, item.path, 0, item.width, item.height, 0, 0);
                        selectedItems.add(selectedItem);
                    } else {
                        selectedItems.add(new Item(item.id, item.mimeType, item.path, 0, item.width, item.height, 0, 0));
                    }
                }

                Bundle defaultBundle = new Bundle();
                defaultBundle.putParcelableArrayList("state_selection", selectedItems);
                Intent intent = new Intent(CommentDetailActivity.this, SelectedPreviewActivity.class);
                intent.putExtra("extra_default_bundle", defaultBundle);
                intent.putExtra("extra_item", selectedItem);
                // Request code 5 is read back in onActivityResult, where the edited selection
                // replaces the publisher list.
                startActivityForResult(intent, 5);
            }

            @Override
            public void onVideoClick(ResultItem item) {
                // A video without a path cannot be previewed, so the user is asked to pick it
                // again.
                if (TextUtils.isEmpty(item.path)) {
                    ToastUtil.show("视频文件路径不正确，请重新选择");
                    return;
                }
                ActivityVideoPreview.open(CommentDetailActivity.this, item);
            }
        });
    }

    private void requestMedia(final int type) {
        // Storage permission is required before picking media. The configured item directs the
        // user to settings when access is denied.
        PermissionItem permission = new PermissionItem(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .settingText("去设置")
                    .deniedMessage("开启存储权限才能选图和视频")
                    .runIgnorePermission(false)
                    .needGotoSetting(true);

        PermissionManager.with(this).request(permission, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                try {
                    List<ResultItem> selectedList = publisher.getSelectItemList();
                    // Type 0 opens the image picker with up to 9 items and request code 100. Type
                    // 1 opens the video picker, preselecting the first current item if any, with
                    // request code 101.
                    if (type == 0) {
                        MediaSelector.selectImages(CommentDetailActivity.this, selectedList, 9, 100);
                    } else if (type == 1) {
                        ResultItem selectItem = selectedList == null || selectedList.isEmpty() ? null : selectedList.get(0);
                        MediaSelector.selectVideo(CommentDetailActivity.this, selectItem, 101);
                    }
                    PermissionReporter.getInstance().updatePermission("permit_media", true);
                } catch (Exception ex) {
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

    private void initToolbar() {
        if (toolbar == null) {
            return;
        }
        // This method runs more than once: from onCreate, where comment is null, and again after
        // each comment load, so each call rebuilds the title and the listener.
        toolbar.setIconLeft(R.mipmap.icon_close);
        if (comment == null || TextUtils.isEmpty(comment.nickName)) {
            toolbar.setOnlyTitleToolbar("评论详情");
        } else {
            toolbar.setInfoWithTitle(comment.nickName, comment.kolInfo, comment.mid, comment.avatarId, comment.followStatus,
                    comment.reviewerType == 2, "评论详情");
        }
        // Toolbar actions map as follows: 0 closes, 1 follows, 2 asks before unfollowing, 4 opens
        // the comment menu, and 6 opens the author's member page. Other values do nothing.
        toolbar.setToolbarClickListener(new MemberToolbar.ToolbarClickListener() {
            @Override
            public void onToolbarAction(int action) {
                switch (action) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        MemberActions.follow(CommentDetailActivity.this, "member_detail", comment.mid,
                                null,
                                new MemberActions.StatusCallback() {
                                    @Override
                                    public void onResult(int status) {
                                        if (toolbar != null) {
                                            toolbar.setFollowState(status);
                                        }
                                        // The new status is written back into the comment, so a
                                        // later initToolbar call shows the same follow state.
                                        comment.followStatus = status;
                                    }
                                });
                        break;
                    case 2:
                        MemberActions.confirmUnfollow(CommentDetailActivity.this, "member_detail", comment.mid,
                                new MemberActions.StatusCallback() {
                                    @Override
                                    public void onResult(int status) {
                                        if (toolbar != null) {
                                            toolbar.setFollowState(status);
                                        }
                                        comment.followStatus = status;
                                    }
                                });
                        break;
                    case 4:
                        CommentActionManager.getInstance().showCommentMenu(CommentDetailActivity.this, comment);
                        break;
                    case 6:
                        MemberActivity.launch(CommentDetailActivity.this, null, comment.mid);
                        break;
                }
            }
        });

        // The icons are only seeded when a comment exists; otherwise the like observer or a load
        // updates them later.
        if (publisher != null && comment != null) {
            publisher.updateActionIcons(comment.liked, false, voteType);
        }
    }

    private void initData() {
        postData = (PostDataBean) getIntent().getSerializableExtra("key_post_data");
        comment = (CommentBean) getIntent().getSerializableExtra("key_comment_data");
        postOpenFrom = getIntent().getStringExtra("key_post_open_from");

        commentId = getIntent().getLongExtra("key_comment_id", 0);
        long postId = getIntent().getLongExtra("key_post_id", 0);
        // Computed from the passed postData, if any. On the notification path it is recomputed
        // once the post arrives.
        voteType = computeVoteType();
        publisher.setReplyType(1);

        // Notification launches return early, so the adapter is never seeded from intent data on
        // that path.
        if (getIntent().getBooleanExtra("key_from_notify", false)) {
            long parentCommentId = getIntent().getLongExtra("key_parent_review_id", 0);
            long sourceId = getIntent().getLongExtra("key_source_id", 0);
            loadFromNotify(parentCommentId, sourceId, postId);
            return;
        }

        // The passed comment is shown immediately as the header, before the network load replaces
        // it.
        if (comment != null && adapter != null) {
            adapter.setComment(comment, postData);
        }

        model = ViewModelProviders.of(this).get(CommentDetailModel.class);
        // Ids from the passed objects take priority over the raw ids. The fourth argument is 1
        // only when no post object was passed.
        model.setParams(comment == null ? commentId : comment.commentId,
                postData == null ? postId : postData.postId,
                comment == null ? -47 : comment.status,
                postData == null ? 1 : 0,
                "ct",
                postOpenFrom
        );
        loadDetail();
    }

    private void loadFromNotify(long parentCommentId, long sourceId, long postId) {
        model = ViewModelProviders.of(this).get(CommentDetailModel.class);
        // Params are keyed by the parent comment, since the notified reply lives in that parent's
        // thread.
        model.setParams(parentCommentId,
                postData == null ? postId : postData.postId,
                -47,
                postData == null ? 1 : 0,
                "ct",
                postOpenFrom
        );

        model.loadCommentWithReply(parentCommentId, sourceId, commentId, new CommentDetailModel.SubCommentCallback() {
            @Override
            public void onSubCommentsLoaded(CommentBean comment, CommentBean parentComment, CommentBean current, PostDataBean postData) {
                if (adapter != null) {
                    adapter.setSubComments(comment, parentComment, current, postData);
                }
                // The loaded parent thread becomes the screen's comment. voteType is refreshed
                // only when post data came back.
                CommentDetailActivity.this.comment = comment;
                CommentDetailActivity.this.postData = postData;
                if (CommentDetailActivity.this.postData != null) {
                    voteType = computeVoteType();
                }
                if (CommentDetailActivity.this.comment != null && emptyView != null) {
                    emptyView.hide();
                }
            }

            @Override
            public void onNotFound() {
                // Refers to the activity's comment field, so the not-found view appears only if no
                // comment has been set.
                if (comment == null && emptyView != null) {
                    emptyView.updateContent();
                }
            }
        });

        // After the load has started, commentId becomes the parent id, so reply, reload and like
        // events match the parent thread. Paging stays off on this path.
        commentId = parentCommentId;
        comment = null;
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    private void loadDetail() {
        model.loadComments(new CommentDetailModel.CommentLoadCallback() {
            @Override
            public void onCommentLoaded(CommentBean comment, PostDataBean postData, boolean hasMore) {
                if (adapter != null) {
                    // The parameter shadows the field, so the qualified assignments below store
                    // the freshly loaded comment and post.
                    adapter.setComment(comment, postData);
                }
                CommentDetailActivity.this.comment = comment;
                CommentDetailActivity.this.postData = postData;
                if(CommentDetailActivity.this.postData!=null){
                    voteType = computeVoteType();
                }
                // Rebuilds the toolbar with the loaded author info, which the first call in
                // onCreate did not yet have.
                initToolbar();
            }

            @Override
            public void onCommentsLoaded(List<CommentBean> comments, boolean hasMore) {
                if (adapter != null) {
                    adapter.setComments(comments, hasMore);
                }
                if (refreshLayout == null) {
                    return;
                }
                // Load-more is enabled only when the server reports more replies; a non-empty
                // final page and an empty list both disable it.
                if (hasMore) {
                    refreshLayout.setEnableLoadMore(true);
                } else if (comments.size() > 0) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onEmpty() {
                // The empty view is shown only when no header comment exists, so an existing
                // comment with no replies still shows its header.
                if (comment == null && emptyView != null) {
                    emptyView.updateContent();
                }
            }
        });
    }

    private void loadMore() {
        model.loadMoreComments(new CommentDetailModel.CommentLoadCallback() {
            @Override
            public void onCommentLoaded(CommentBean comment, PostDataBean postData, boolean hasMore) {
            }

            @Override
            public void onCommentsLoaded(List<CommentBean> comments, boolean hasMore) {
                if (adapter != null) {
                    // An empty page passes false even when hasMore is true, so the adapter does
                    // not show that more replies are coming.
                    adapter.appendComments(comments, hasMore && !comments.isEmpty());
                }
                if (refreshLayout == null) {
                    return;
                }
                // finishLoadMore is called on both paths to stop the footer. An empty page turns
                // paging off no matter what hasMore says.
                if (comments.isEmpty()) {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(hasMore);
                }
            }

            @Override
            public void onEmpty() {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored. Codes 100 and 101 come from requestMedia and code 5 from
        // the image preview; code 11110 submits the publisher.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 101 || requestCode == 100) {
            if (publisher == null) {
                return;
            }
            publisher.setResultList(MediaSelector.obtainResult(data));
        } else if (requestCode == 5) {
            if (publisher == null) {
                return;
            }
            List<ResultItem> itemList = BasePreviewActivity.dispatchDataToItemList(data);
            // An empty preview result is ignored, so the current selection is not wiped.
            if (itemList == null || itemList.isEmpty()) {
                return;
            }
            publisher.setResultList(itemList);
        } else if (requestCode == 11110) {
            if (publisher != null) {
                publisher.submit();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newComment(CommentUpdateEvent event) {
        if (event == null || event.comment == null) {
            return;
        }
        // Only replies whose parent is the current thread are inserted; events for other threads
        // are dropped.
        if (event.comment.parentCommentId != commentId || adapter == null) {
            return;
        }
        adapter.insertComment(event.comment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentDelete(RangeEvent event) {
        if (event == null || adapter == null) {
            return;
        }
        // The adapter removes the reply matching the event's startId.
        adapter.removeComment(event.startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadDetail(PostIdEvent event) {
        if (event == null) {
            return;
        }

        // The event's postId is compared with commentId, and a match reloads the whole thread.
        if (event.postId == commentId) {
            loadDetail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableSlide(LoadingFlag event) {
        SwipeBackView swipeLayout = getSwipeLayout();
        if (swipeLayout == null || event == null) {
            return;
        }
        // Swipe-to-dismiss is enabled or disabled to match the event's loading flag.
        swipeLayout.setSwipeGestureEnable(event.loading);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStatusChange(PostStatusEvent event) {
        if (event == null) {
            return;
        }
        if (toolbar != null) {
            // The toolbar shows the follow state from the event's type, but comment.followStatus
            // is not updated here.
            toolbar.setFollowState(event.type);
        }
    }

    private void reportDuration() {
        long now = System.currentTimeMillis();
        // Skips reporting before the first resume and when the clock has not moved forward.
        if (lastResumeTime > 0 && now > lastResumeTime) {
            // For example, a resume at 1,000,000 ms and a pause at 1,012,500 ms give 12,500 ms.
            long duration = now - lastResumeTime;
            if (comment != null) {
                EventReporter.reportReviewDetailView(comment.commentId, comment.postId, duration, lastResumeTime);
                // The start time goes in seconds (1,000 in the example above), and the duration is
                // measured again from a fresh clock read.
                EventReporter.reportPostReviewDetailView(comment.postId, 0, fromType, System.currentTimeMillis() - lastResumeTime, lastResumeTime / 1000);
            }
        }
    }

    // For vote posts (type 104): 5 when not voted, 3 for the first option, 4 for the second
    private int computeVoteType(){
        // Stays 0 for posts that are not votes, for votes without options, and for a chosen option
        // beyond the first two.
        int result = 0;
        if (postData != null && postData.c_type == 104) {
            VoteInfoBean voteInfo = postData.voteInfo;
            if (voteInfo != null && voteInfo.voteItems != null && !voteInfo.voteItems.isEmpty()) {
                final boolean selected = !TextUtils.isEmpty(voteInfo.voteItem);
                if (!selected) {
                    result = 5;
                } else if (TextUtils.equals(voteInfo.voteItem, voteInfo.voteItems.get(0).voteId)) {
                    result = 3;
                } else if (voteInfo.voteItems.size() > 1 && TextUtils.equals(voteInfo.voteItem, voteInfo.voteItems.get(1).voteId)) {
                    result = 4;
                }
            }
        }
        return result;
    }
}
