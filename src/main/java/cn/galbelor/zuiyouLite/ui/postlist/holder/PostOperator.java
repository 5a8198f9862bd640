/*
 * Handles what a user can do to a post in a list: the share and action sheet, copying, favoriting,
 * blocking, reporting, deleting, liking and disliking, downloading video, exposure reporting and
 * voting. One process-wide instance holds a single PostOperateApi, and each server call here
 * subscribes on the io scheduler and delivers its result on the Android main thread. Like and
 * dislike change the PostDataBean counters and state first, then send the request, broadcast a
 * LikeEvent on LiveEventBus and save the post to history. Moving a vote from like to dislike, or
 * back, sends the new request only after the cancel succeeds, by way of ActionCallback.onRetry.
 * Menu choices are dispatched by integer item ids, and most outcomes are announced through
 * LiveEventBus or EventBus events plus toasts.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.galbelor.aop.permission.PermissionCallback;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionManager;
import cn.galbelor.base.util.ClipboardUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.post.PostOperateApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.common.share.ShareTask;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.download.MediaDownloader;
import cn.galbelor.zuiyouLite.event.MemberIdEvent;
import cn.galbelor.zuiyouLite.event.PostPositionEvent;
import cn.galbelor.zuiyouLite.event.PostDeleteEvent;
import cn.galbelor.zuiyouLite.event.CommentIdEvent;
import cn.galbelor.zuiyouLite.event.FollowStateEvent;
import cn.galbelor.zuiyouLite.event.MidEvent;
import cn.galbelor.zuiyouLite.event.LikeEvent;
import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.post.LikePostJson;
import cn.galbelor.zuiyouLite.json.post.PostVoteJson;
import cn.galbelor.zuiyouLite.json.post.ShareIdsJson;
import cn.galbelor.zuiyouLite.json.topic.TopicReportTediumJson;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.report.reporter.ShareReporter;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.postlist.ActivityReportReason;
import cn.galbelor.zuiyouLite.widget.guide.PraiseGuideView;
import cn.galbelor.zuiyouLite.widget.popup.CheckDialog;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;
import cn.galbelor.zuiyouLite.widget.popup.ProgressHud;
import cn.galbelor.zuiyouLite.widget.popup.ShareItem;
import cn.galbelor.zuiyouLite.widget.popup.ShareSheet;

import skin.base.res.core.SkinManager;

import com.airbnb.lottie.LottieAnimationView;
import com.solvevio.components.log.Logger;
import com.solvevio.liveeventbus.LiveEventBus;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * It extends ViewModel, but its constructor is private and callers get it through getInstance, so
 * one instance serves every screen; its only field that changes after construction is appContext.
 */
public class PostOperator extends ViewModel {

    /**
     * Initialization-on-demand holder: the JVM builds the instance when this nested class is first
     * loaded, on the first getInstance call, and class initialization runs it once even with
     * concurrent callers.
     */
    private static class SingletonHolder {
        private static PostOperator instance = new PostOperator();
    }

    public static PostOperator getInstance() {
        return SingletonHolder.instance;
    }

    private PostOperator() {}

    /**
     * Application context kept from the last likePost call that passed a non-null context. Only
     * likePost assigns it; cancelLike and cancelDislike read it to start the login screen on error
     * code -201.
     */
    private Context appContext;
    /**
     * One API client, shared by every request issued from this instance.
     */
    private PostOperateApi postApi = new PostOperateApi();

    /**
     * Used in two ways. The caller's instance gets onRetry right after likePost or dislikePost
     * changes the bean, and onResult when requestLike or requestDislike fails; the flag is true
     * only for a ClientErrorException with code -201. Internal instances passed to cancelLike or
     * cancelDislike use onRetry as the follow-up step once the cancel has succeeded.
     */
    public interface ActionCallback {
        void onRetry();

        void onResult(boolean cancel);
    }

    /**
     * Used only by showPostMenuWithCallback: onShared gets the post id and shareCount as it stood
     * before the share, and onHide relays the sheet's hide event.
     */
    public interface ShareCallback {
        void onHide();

        void onShared(long postID, int sharedCount);
    }


    /**
     * Share targets go in the first row and the post's actions from buildMenuItems in the second.
     * Unlike showPostMenu, it never increments postData.shareCount; it passes the unchanged count
     * to callback.onShared and stores the chosen share type in the common prefs. A null activity
     * or post does nothing.
     */
    void showPostMenuWithCallback(Activity activity,
                                         PostDataBean postData, HolderCreator.PostFromType from, ShareCallback callback) {

        if (activity == null || postData == null) return;

        ShareSheet shareSheet = new ShareSheet(activity);
        shareSheet.addFirstOptions(ShareItem.getFullShareItems());
        shareSheet.addSecondOptions(buildMenuItems(postData, from));
        shareSheet.setOnItemClickListener(new ShareSheet.ItemClickListener() {
            @Override
            public void onItemClick(int shareItemType) {
                // Ids 1 to 5 are share targets, passed to sharePost as the social type. 18 copies
                // the post's share link, and the rest are the action ids assigned in
                // buildMenuItems: 6 copy, 7 and 8 favorite toggle, 9 delete, 11 fewer
                // recommendations, 12 report, 23 download.
                switch (shareItemType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        sharePost(activity, postData, shareItemType);
                        ShareReporter.getInstance().reportShare("post", postData.getId(), 0L,
                                HolderCreator.getEventSource(from), shareItemType);
                        // shareCount still holds the value from before this share, while the
                        // PostPositionEvent sent by sharePost already carries count + 1.
                        callback.onShared(postData.postId, postData.shareCount);
                        // The last chosen share type is saved with apply, so the write goes to
                        // disk asynchronously.
                        CacheConfig.getCommonPrefs().edit().putInt("key_last_share_tag", shareItemType).apply();
                        break;
                    case 18:
                        ClipboardUtil.copy(ApiUrls.getPostShareUrl(postData));
                        ToastUtil.show("已复制链接");
                        break;
                    case 6:
                        ClipboardUtil.copy(postData.content);
                        ToastUtil.show("已复制");
                        break;
                    case 7:
                        favoritePost(activity, postData, from);
                        break;
                    case 8:
                        unfavoritePost(activity, postData, from);
                        break;
                    case 11:
                        // With a topic, the whole topic is blocked through an event and a server
                        // call. Without one, only this post is removed from lists via
                        // event_block_post, and no request is sent.
                        if (postData.topic != null) {
                            PostOperator.getInstance().blockTopic(postData.topic.topicID);
                        } else {
                            LiveEventBus.get().with("event_block_post").post(new PostDeleteEvent(postData.postId));
                            ToastUtil.show("将减少类似内容推荐");
                        }
                        break;
                    case 23:
                        downloadVideoWithPermission(activity, postData);
                        break;
                    case 9:
                        confirmDeletePost(activity, postData.postId);
                        break;
                    case 12:
                        // A post without a topic is reported with parent id 0.
                        reportPost(activity, postData.postId, postData.topic == null ? 0L : postData.topic.topicID);
                        break;
                    default:
                        break;
                }
            }
        });
        shareSheet.setOnHideClickListener(new ShareSheet.HideListener() {
            @Override
            public void onHide() {
                callback.onHide();
            }
        });
        shareSheet.show(true);
    }

    /**
     * Same sheet and dispatch as showPostMenuWithCallback, but with no listener object. After
     * sharePost runs, a share increments postData.shareCount in place, so the bean ends up
     * matching the count + 1 that sharePost already broadcast.
     */
    public void showPostMenu(Activity activity, PostDataBean postData, HolderCreator.PostFromType fromType) {
        if (activity == null || postData == null) return;
        ShareSheet shareSheet = new ShareSheet(activity);
        shareSheet.addFirstOptions(ShareItem.getFullShareItems());
        shareSheet.addSecondOptions(buildMenuItems(postData, fromType));
        shareSheet.setOnItemClickListener(new ShareSheet.ItemClickListener() {
            @Override
            public void onItemClick(int shareItemType) {
                switch (shareItemType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        sharePost(activity, postData, shareItemType);
                        postData.shareCount++;
                        ShareReporter.getInstance().reportShare("post", postData.getId(), 0L,
                                HolderCreator.getEventSource(fromType), shareItemType);
                        break;
                    case 18:
                        ClipboardUtil.copy(ApiUrls.getPostShareUrl(postData));
                        ToastUtil.show("已复制链接");
                        break;
                    case 6:
                        ClipboardUtil.copy(postData.content);
                        ToastUtil.show("已复制");
                        break;
                    case 7:
                        favoritePost(activity, postData, fromType);
                        break;
                    case 8:
                        unfavoritePost(activity, postData, fromType);
                        break;
                    case 11:
                        if (postData.topic != null) {
                            PostOperator.getInstance().blockTopic(postData.topic.topicID);
                        } else {
                            LiveEventBus.get().with("event_block_post").post(new PostDeleteEvent(postData.postId));
                            ToastUtil.show("将减少类似内容推荐");
                        }
                        break;
                    case 23:
                        downloadVideoWithPermission(activity, postData);
                        break;
                    case 9:
                        confirmDeletePost(activity, postData.postId);
                        break;
                    case 12:
                        reportPost(activity, postData.postId, postData.topic == null ? 0L : postData.topic.topicID);
                        break;
                    default:
                        break;
                }
            }
        });
        shareSheet.show(true);
    }

    /**
     * Its second row holds only the report item from buildReportItems. It keeps the full dispatch
     * switch, so ids chosen from the first row behave as in showPostMenu, including the in-place
     * shareCount increment.
     */
    public void showReportMenu(Activity activity, final PostDataBean postData, HolderCreator.PostFromType fromType) {
        if (activity == null || postData == null) return;
        ShareSheet shareSheet = new ShareSheet(activity);
        shareSheet.addFirstOptions(ShareItem.getFullShareItems());
        shareSheet.addSecondOptions(buildReportItems());
        shareSheet.setOnItemClickListener(new ShareSheet.ItemClickListener() {
            @Override
            public void onItemClick(int shareItemType) {
                switch (shareItemType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        sharePost(activity, postData, shareItemType);
                        postData.shareCount++;
                        ShareReporter.getInstance().reportShare("post", postData.getId(), 0L,
                                HolderCreator.getEventSource(fromType), shareItemType);
                        break;
                    case 18:
                        ClipboardUtil.copy(ApiUrls.getPostShareUrl(postData));
                        ToastUtil.show("已复制链接");
                        break;
                    case 6:
                        ClipboardUtil.copy(postData.content);
                        ToastUtil.show("已复制");
                        break;
                    case 7:
                        favoritePost(activity, postData, fromType);
                        break;
                    case 8:
                        unfavoritePost(activity, postData, fromType);
                        break;
                    case 11:
                        PostOperator.getInstance().blockTopic(postData.topic.topicID);
                        break;
                    case 23:
                        downloadVideoWithPermission(activity, postData);
                        break;
                    case 9:
                        confirmDeletePost(activity, postData.postId);
                        break;
                    case 12:
                        reportPost(activity, postData.postId, postData.topic == null ? 0L : postData.topic.topicID);
                        break;
                    default:
                        break;
                }
            }
        });
        shareSheet.show(true);
    }

    /**
     * Only the dialog's confirm button leads to deletePost; the cancel button has no listener and
     * just closes the dialog.
     */
    private void confirmDeletePost(final Activity activity, final long postId) {
        new ConfirmDialog.ConfirmDialogBuilder(activity,
                "提示",
                "确定删除帖子吗？")
                .setCancelButton("取消", null)
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deletePost(activity, postId);
                    }
                }).show();
    }

    /**
     * The progress HUD stays up until the server answers and is dismissed on both outcomes. On
     * success, a MidEvent with the post id is posted on the default EventBus for subscribers to
     * act on. On failure, the error goes only to ErrorReporter and the user sees no toast.
     */
    private void deletePost(final Activity activity, final long postId) {
        ProgressHud.show(activity);
        postApi.deletePost(postId, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyJson>() {
                    @Override
                    public void call(EmptyJson tag) {
                        onSuccess(tag);
                    }

                    // Each Action1 here forwards to a named onSuccess or onError method; the same
                    // shape recurs for every request in this class.
                    public void onSuccess(EmptyJson json) {
                        EventBus.getDefault().post(new MidEvent(postId));
                        ToastUtil.show("删除成功");
                        ProgressHud.dismiss(activity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        ProgressHud.dismiss(activity);

                    }
                });
    }

    /**
     * Builds a single-choice dialog from the configured report reasons, a map from numeric id
     * strings to labels; a null or empty map shows nothing. An ordinary reason is reported at once
     * through reportContent, while the label 其他 opens ActivityReportReason for free text instead.
     */
    public void reportPost(final Activity activity, final long postId, final long topicId) {

        Map<String, String> reports = CacheConfig.getConfigManager().getReportPostReasons();
        if (reports == null || reports.size() == 0) {
            return;
        }

        List<String> keys = new ArrayList<>(reports.keySet());
        // A one-element array, because the listener is created before the loop below finds the
        // real id of the 其他 entry, and an anonymous class can only capture an effectively final
        // variable. It stays 0 when no such label exists.
        final int[] otherReasonId = {0};
        CheckDialog checkDialog = new CheckDialog(activity);
        checkDialog.setOnItemSelectListener(new CheckDialog.ItemSelectListener() {
            @Override
            public void onSelect(int id) {
                if (id == -123) {
                    ActivityReportReason.open(activity, "post", postId, topicId, otherReasonId[0]);
                } else {
                    PostOperator.getInstance().reportContent("post", postId, topicId, id, null);

                }
            }
        });

        // Rows follow the map's key iteration order, and the third addItem argument marks the last
        // row. Keys go through Integer.parseInt, so a non-numeric key throws
        // NumberFormatException. Example: {"1":"A","5":"其他"} adds row A with id 1 and row 其他 with
        // id -123, and otherReasonId becomes 5.
        for (int i = 0; i < keys.size(); i++) {
            String value = reports.get(keys.get(i));
            if (value.equals("其他")) {
                checkDialog.addItem(value, -123, i == keys.size() - 1);
                otherReasonId[0] = Integer.parseInt(keys.get(i));
            } else {
                checkDialog.addItem(value, Integer.parseInt(keys.get(i)), i == keys.size() - 1);
            }
        }
        checkDialog.show();
    }

    /**
     * Second-row actions, added in a fixed order. First comes copy when the post has text, then
     * fewer recommendations for the topic on the recommend and category feeds only. Next is delete
     * when the viewer's member id equals the author's, or report otherwise, including when member
     * is null. Last come favorite or unfavorite, then download when videoJsons is non-empty. Icons
     * are resolved through SkinManager so the current skin's resources are used.
     */
    private ArrayList<ShareItem> buildMenuItems(PostDataBean postData, HolderCreator.PostFromType fromType) {

        ArrayList<ShareItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(postData.content)) {
            items.add(new ShareItem(SkinManager.getInstance().getSkinResId(R.mipmap.toast_copy), "复制", 6));
        }
        if (fromType != null && (fromType.equals(HolderCreator.PostFromType.FROM_RECOMMEND) || fromType.equals(HolderCreator.PostFromType.FROM_CATEGORY))) {
            items.add(new ShareItem(SkinManager.getInstance().getSkinResId(R.mipmap.toast_shield_n), "减少推荐该话题", 11));
        }

        //发布者和查看者相同则显示为删除,否则为举报
        if (postData.member != null && CacheConfig.getAccountHelper().getMemberId() == postData.member.id) {
            items.add(new ShareItem(SkinManager.getInstance().getSkinResId(R.mipmap.toast_delete), "删除", 9));//删除
        } else {
            items.add(new ShareItem(SkinManager.getInstance().getSkinResId(R.mipmap.toast_report), "举报", 12));//举报
        }


        // Only the value 1 counts as favored; any other value offers the favorite action.
        if (postData.favored == 1) {
            items.add(new ShareItem(SkinManager.getInstance().getSkinResId(R.mipmap.toast_favorite_fl), "取消收藏", 8));//取消收藏
        } else {
            items.add(new ShareItem(SkinManager.getInstance().getSkinResId(R.mipmap.toast_favorite), "收藏", 7));//收藏
        }

        // Download is offered based on videoJsons, but downloadVideos walks images, so the two
        // checks look at different fields.
        if (postData.videoJsons != null && !postData.videoJsons.isEmpty()) {
            items.add(new ShareItem(SkinManager.getInstance().getSkinResId(R.mipmap.toast_download), "下载视频", 23));
        }

        return items;
    }


    /**
     * Report-only row used by showReportMenu; its icon id is taken straight from R.mipmap, without
     * the SkinManager lookup that buildMenuItems applies.
     */
    private ArrayList<ShareItem> buildReportItems() {
        ArrayList<ShareItem> items = new ArrayList<>();
        items.add(new ShareItem(R.mipmap.toast_report, "举报", 12));
        return items;
    }

    /**
     * Needs a FragmentActivity and a true result from CertifyChecker.checkPhoneBind; if either
     * check fails, it returns with no request and no change to the bean. On success it posts
     * FollowStateEvent(true, postId) and a toast. On failure it reports the error and dismisses
     * the HUD.
     */
    public void favoritePost(final Activity activity, final PostDataBean postData, HolderCreator.PostFromType fromType) {

        if (!(activity instanceof FragmentActivity)) return;
        if (!CertifyChecker.checkPhoneBind((FragmentActivity) activity,
                HolderCreator.getFromTabName(fromType), 11)) return;
        ProgressHud.show(activity);
        postApi.collectPost(postData.postId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyJson>() {
                    @Override
                    public void call(EmptyJson tag) {
                        onSuccess(tag);
                    }

                    public void onSuccess(EmptyJson json) {

                        EventBus.getDefault().post(new FollowStateEvent(true, postData.postId));
                        ToastUtil.show("收藏成功");
                        ProgressHud.dismiss(activity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        ProgressHud.dismiss(activity);
                    }
                });
        // Set as soon as the request is subscribed, before the server answers, so the next menu
        // built for this bean offers unfavorite.
        postData.favored = 1;
    }

    public void unfavoritePost(final Activity activity, final PostDataBean postData, HolderCreator.PostFromType fromType) {

        if (!(activity instanceof FragmentActivity)) return;
        if (!CertifyChecker.checkPhoneBind((FragmentActivity) activity,
                HolderCreator.getFromTabName(fromType), -11)) return;

        new ConfirmDialog.ConfirmDialogBuilder(activity,
                "我的收藏",
                "是否取消收藏这条帖子？")
                .setConfirmButton("不，我点错了", null)
                .setCancelButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProgressHud.show(activity);
                        postApi.cancelCollectPost(postData.postId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<EmptyJson>() {
                                    @Override
                                    public void call(EmptyJson tag) {
                                        onSuccess(tag);
                                    }

                                    public void onSuccess(EmptyJson json) {

                                        // Mirrors favoritePost's event with false, so subscribers
                                        // can clear the favorited state for this post id.
                                        EventBus.getDefault().post(new FollowStateEvent(false, postData.postId));
                                        ToastUtil.show("已取消收藏");
                                        ProgressHud.dismiss(activity);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable tag) {
                                        onError(tag);
                                    }

                                    public void onError(Throwable throwable) {
                                        ErrorReporter.report(throwable);
                                        ProgressHud.dismiss(activity);
                                    }
                                });
                        // Cleared right after subscribing, inside the click handler, so favored
                        // changes only if the user taps 确认.
                        postData.favored = 0;
                    }
                }).show();
    }

    /**
     * Applies a like or an expression to the bean, sends the matching request and broadcasts the
     * new counts. express is the target state: 0 means cancel, and isLiked values 1 to 4 share the
     * liked branch, 0 means none and -1 disliked. Other isLiked values skip the switch, and only
     * the callback, event and history save run. A null post or postId 0 is ignored.
     */
    public void likePost(PostDataBean postData, LottieAnimationView animationView, String ref, int express, @Nonnull ActionCallback callback, Context context) {

        if (postData == null || postData.postId == 0) return;
        // Keeps the application context rather than the activity, for later login launches from
        // the cancel callbacks.
        if (context != null) appContext = context.getApplicationContext();
        boolean isDoubleClicked = false;
        // cancel is true only when express is 0, and only the liked branch reads it.
        boolean cancel = express == 0;

        boolean hasExpress = postData.postExpressBean != null;
        // expressLike is the post's expression type, or 0 when it has none; hasExpress guards
        // every comparison with it.
        int expressLike = hasExpress ? postData.postExpressBean.type : 0;

        boolean isExpressed = false;
        switch (postData.isLiked) {
            case 0:
                // Example: isLiked 0, express 2, expression type 2 → like request sent, upCount +
                // 1, isLiked 2, isDoubleClicked true, so the LikeEvent flag is 1.
                requestLike(postData.postId, animationView, ref, express, callback);
                postData.upCount++;
                postData.isLiked = express;

                isDoubleClicked = hasExpress && express == expressLike;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (cancel) {
                    isExpressed = hasExpress && PostDataBean.isExpressState(postData.isLiked) && postData.isLiked == expressLike;

                    // Example: isLiked 2, express 0, expression type 2 → cancelLike, upCount − 1,
                    // isLiked 0. isExpressed is true when PostDataBean.isExpressState(2) holds,
                    // which gives flag −1.
                    cancelLike(postData.postId, ref, null);
                    postData.upCount--;
                    postData.isLiked = express;
                } else {
                    // Switching between liked states leaves upCount unchanged. Example: isLiked 1,
                    // express 3, expression type 3 → isExpressed false because 1 ≠ 3,
                    // isDoubleClicked true, flag 1.
                    isExpressed = hasExpress && PostDataBean.isExpressState(postData.isLiked) && postData.isLiked == expressLike &&
                            postData.isLiked != express;
                    isDoubleClicked = hasExpress && (expressLike != 0 && expressLike == express) && postData.isLiked != express;
                    requestLike(postData.postId, animationView, ref, express, callback);
                    postData.isLiked = express;
                }
                break;
            case -1:
                // From disliked, the like request waits for cancelDislike to succeed: its
                // onSuccess calls this onRetry, which sends requestLike with the caller's
                // callback. A failed cancel never reaches requestLike, even though the counters
                // below have already moved.
                cancelDislike(postData.postId, ref, new ActionCallback() {
                    @Override
                    public void onResult(boolean cancel) {
                    }

                    @Override
                    public void onRetry() {
                        requestLike(postData.postId, animationView, ref, express, callback);
                    }
                });
                // Disliked to liked moves both counters at once. Example: up 3, down 1 → up 4,
                // down 0.
                postData.downCount--;
                postData.upCount++;
                postData.isLiked = express;
                isDoubleClicked = hasExpress && express == expressLike;
                break;
            default:
                break;
        }
        // Called on every path through the switch, right after the bean changes and before any
        // request completes.
        callback.onRetry();
        // 1: double click on the express, -1: express cancelled, 0: otherwise
        LiveEventBus.get().with("event_like_function").post(new LikeEvent(postData.postId, postData.upCount, postData.downCount, postData.isLiked, 0, isDoubleClicked ? 1 : (isExpressed ? -1 : 0)));
        PostHistory.asyncSavePost(postData);
        // The guide view uses the context as passed, not appContext.
        if (PostDataBean.isLikedState(postData.isLiked)) {//点赞状态进行指引判断
            PraiseGuideView guide = new PraiseGuideView(context);
            guide.showGuide();
        }
    }

    /**
     * Thumbs-down counterpart of likePost: none becomes disliked, liked becomes disliked once the
     * like is cancelled, and disliked goes back to none. The event flag is 1 only when, before the
     * tap, isLiked equaled the post's expression type as an expression state; it is read before
     * the switch changes isLiked. This method never sets appContext.
     */
    public void dislikePost(PostDataBean postData, LottieAnimationView animationView, String ref, @Nonnull ActionCallback callback) {
        if (postData == null || postData.postId == 0) return;
        boolean isDoubleClicked = PostDataBean.isExpressState(postData.isLiked) && postData.postExpressBean != null && postData.isLiked == postData.postExpressBean.type;
        switch (postData.isLiked) {
            case 0:
                requestDislike(postData.postId, animationView, ref, callback);
                postData.downCount++;
                postData.isLiked = -1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // The dislike is sent only from cancelLike's success path, through this onRetry,
                // while the counters swap at once. Example: up 10, down 2, isLiked 1 → up 9, down
                // 3, isLiked −1.
                cancelLike(postData.postId, ref, new ActionCallback() {
                    @Override
                    public void onResult(boolean cancel) {

                    }

                    @Override
                    public void onRetry() {
                        requestDislike(postData.postId, animationView, ref, callback);
                    }
                });
                postData.downCount++;
                postData.upCount--;
                postData.isLiked = -1;
                break;
            case -1:
                // No callback is passed, because undoing a dislike needs no follow-up request.
                cancelDislike(postData.postId, ref, null);
                postData.downCount--;
                postData.isLiked = 0;
                break;
            default:
                break;
        }

        callback.onRetry();
        LiveEventBus.get().with("event_like_function").post(new LikeEvent(postData.postId, postData.upCount, postData.downCount, postData.isLiked, 0, isDoubleClicked ? 1 : 0));
        PostHistory.asyncSavePost(postData);
    }


    /**
     * A successful response needs no handling, because likePost already updated the bean. On
     * failure the error is reported, and callback.onResult gets true only for a
     * ClientErrorException with code -201; any other error, network ones included, gives false.
     */
    private void requestLike(long postID, LottieAnimationView animationView, String ref, int exp, @Nonnull ActionCallback callback) {

        postApi.likePost(postID, ref, exp).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LikePostJson>() {
                    @Override
                    public void call(LikePostJson tag) {
                        onSuccess(tag);

                    }

                    public void onSuccess(LikePostJson json) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onResult(throwable instanceof ClientErrorException && ((ClientErrorException) throwable).errCode() == -201);
                    }
                });
    }

    /**
     * Same contract as requestLike, for the dislike endpoint.
     */
    private void requestDislike(long postID, LottieAnimationView animationView, String ref, @Nonnull ActionCallback callback) {

        postApi.dislikePost(postID, ref).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LikePostJson>() {
                    @Override
                    public void call(LikePostJson tag) {
                        onSuccess(tag);
                    }

                    public void onSuccess(LikePostJson json) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onResult(throwable instanceof ClientErrorException && ((ClientErrorException) throwable).errCode() == -201);
                    }
                });
    }

    /**
     * Cancels a like on the server. callback is null for a plain cancel and set when a new vote
     * must follow; its onRetry runs only after a successful cancel. On error code -201 it starts
     * the login screen with appContext, which only likePost assigns.
     */
    private void cancelLike(long postID, String ref, ActionCallback callback) {
        postApi.cancelLike(postID, ref).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyJson>() {
                    @Override
                    public void call(EmptyJson tag) {
                        onSuccess(tag);
                    }

                    public void onSuccess(EmptyJson json) {
                        // moving a vote across: the new like or dislike follows the cancel
                        if (callback != null) {
                            callback.onRetry();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        if (throwable instanceof ClientErrorException && ((ClientErrorException) throwable).errCode() == -201) {
                            ActivityLogin.start(appContext);
                        }
                    }
                });
    }

    /**
     * Same contract as cancelLike, for a dislike; likePost passes a callback here when a like must
     * follow.
     */
    private void cancelDislike(long postID, String ref, ActionCallback callback) {
        postApi.cancelDislike(postID, ref).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyJson>() {
                    @Override
                    public void call(EmptyJson tag) {
                        onSuccess(tag);
                    }

                    public void onSuccess(EmptyJson json) {
                        // moving a vote across: the new like or dislike follows the cancel
                        if (callback != null) {
                            callback.onRetry();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        if (throwable instanceof ClientErrorException && ((ClientErrorException) throwable).errCode() == -201) {
                            ActivityLogin.start(appContext);
                        }
                    }
                });
    }

    /**
     * Menu path, so the fewer-recommendations toast is always shown.
     */
    private void blockTopic(long topicID) {
        blockTopicAndNotify(topicID, true);
    }

    /**
     * event_block_topic, carrying the topic id in a CommentIdEvent, is posted before the request,
     * so lists drop the topic at once whatever the server answers. Failures are only logged.
     */
    private void blockTopicAndNotify(long topicID, boolean showToast) {
        LiveEventBus.get().with("event_block_topic").post(new CommentIdEvent(topicID));

        if (showToast) {
            ToastUtil.show("将减少类似内容推荐");
        }
        postApi.blockTopic(topicID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyJson>() {
                    @Override
                    public void call(EmptyJson tag) {
                        onSuccess(tag);
                    }

                    public void onSuccess(EmptyJson json) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    /**
     * Removes the post from lists and shows the toast at once, then sends the tedium report with
     * the reasons, description, covers and the constant 1L. If the reply has block == 1, the user
     * is asked whether to block the whole topic. Errors are only logged.
     */
    void reportPostAndBlock(Activity activity, long postID, long topicID, String topicName, List<String> reason, String desc, String covers) {
        LiveEventBus.get().with("event_block_post").post(new PostDeleteEvent(postID));
        ToastUtil.show("将减少类似内容推荐");

        postApi.reportTedium(postID, topicID, reason, desc, covers, 1L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicReportTediumJson>() {
                    @Override
                    public void call(TopicReportTediumJson tag) {
                        onSuccess(tag);
                    }

                    public void onSuccess(TopicReportTediumJson json) {
                        if (json != null && json.block == 1) {
                            confirmBlockTopic(activity, topicID, topicName);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    /**
     * Confirming blocks the topic through blockTopicAndNotify without a second toast, because
     * reportPostAndBlock has already shown the same text.
     */
    private void confirmBlockTopic(Activity activity, final long topicID, String topicName) {
        new ConfirmDialog.ConfirmDialogBuilder(activity,
                "提示",
                "小右看你总是删除" + topicName + "中的帖子，需不需要屏蔽该话题呀？")
                .setConfirmButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        blockTopicAndNotify(topicID, false);
                    }
                }).setCancelButton("", null).show();
    }

    /**
     * Posts event_report_operation with the reported id and shows the success toast before the
     * request is sent, so the user sees success even when the request later fails; failures are
     * only logged. type is passed through as is, for example "post" from reportPost.
     */
    public void reportContent(@Nonnull String type, long id, long parentId, int reason, String text) {
        LiveEventBus.get().with("event_report_operation").post(new MemberIdEvent(id));
        ToastUtil.show("举报成功");
        postApi.reportPost(type, id, parentId, reason, text).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyJson>() {
                    @Override
                    public void call(EmptyJson tag) {
                        onSuccess(tag);
                    }

                    public void onSuccess(EmptyJson json) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    /**
     * Never changes postData.shareCount itself; the event carries shareCount + 1, and callers
     * update the bean as they see fit. Example: shareCount 4 → event count 5, and showPostMenu
     * then raises the bean to 5.
     */
    public static void sharePost(Activity activity, PostDataBean postData, int shareType) {
        if (postData == null) return;
        shareToPlatform(activity, postData.postId, shareType);


        LiveEventBus.get().with("event_share_post").post(new PostPositionEvent(postData.postId, postData.shareCount + 1));
        PostHistory.asyncSavePost(postData);
    }

    /**
     * Starts a ShareTask for one post, with the post id in ShareIdsJson and the menu's social
     * type. Each listener callback is scheduled on a fresh main-thread worker before it shows or
     * dismisses the HUD or shows a toast, whichever thread ShareTask calls it on.
     */
    public static void shareToPlatform(final Activity activity,
                                       long postID, int shareType) {
        ShareIdsJson shareIds = new ShareIdsJson();
        shareIds.pid = postID;
        new ShareTask.Builder(activity)
                .setFilterAvailable(true)
                .setListener(new ShareTask.ShareListener() {
                    @Override
                    public void onShared(int shareType) {
                        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                            @Override
                            public void call() {
                                ProgressHud.show(activity);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                            @Override
                            public void call() {
                                ProgressHud.dismiss(activity);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                            @Override
                            public void call() {
                                ProgressHud.dismiss(activity);
                                ToastUtil.show("分享失败");
                            }
                        });
                    }
                })
                .setSocialType(shareType)
                .setShareType(1)
                .setShareIds(shareIds)
                .setExtra(new ShareTask.ShareExtra() {
                })
                .build()
                .share(postID);
    }

    /**
     * Forwards a detail-view exposure: with isOrigin the source is kept as given, otherwise it is
     * first translated by EventReporter.mapPageSource.
     */
    public void reportExposure(long postID, long pid, String source, long videoId, long videoProfile, boolean isOrigin) {
        if (isOrigin) {
            EventReporter.reportPostDetailView(postID, pid, source, videoId, videoProfile);
        } else {
            EventReporter.reportPostDetailView(postID, pid, EventReporter.mapPageSource(source), videoId, videoProfile);
        }
    }

    /**
     * Requests storage read and write permission; the download starts only from permissionGranted,
     * and a denial just shows a toast.
     */
    private void downloadVideoWithPermission(final Activity activity, final PostDataBean postDataBean) {
        PermissionItem permissionItem = new PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .settingText("拒绝该权限后无法读取存储内容")
                .deniedMessage("开启以下权限才能正常下载视频")
                .runIgnorePermission(false)
                .needGotoSetting(true);
        PermissionManager.with(activity).request(permissionItem, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                downloadVideos(postDataBean);
            }

            @Override
            public void permissionDenied() {
                ToastUtil.show("开启以下权限才能正常下载视频");
            }
        });
    }

    /**
     * Walks the post's images in order. The first image that already has a videoBean is downloaded
     * and ends the loop. Earlier images without one get a videoBean looked up in videoJsons by
     * their id as a string, and are downloaded too. With no images it shows a toast and returns.
     * Example: images [a without video, b with video] → a filled from videoJsons and downloaded,
     * then b downloaded, then stop.
     */
    private void downloadVideos(PostDataBean postDataBean) {
        if (postDataBean == null || postDataBean.images == null || postDataBean.images.isEmpty()) {
            ToastUtil.show("未监测到视频数据");
            return;
        }
        for (ServerImageBean serverImageBean : postDataBean.images) {
            if (serverImageBean.videoBean != null) { // 如果有视频数据
                MediaDownloader.downloadWithTitle(postDataBean.content, serverImageBean);
                return;
            } else if (postDataBean.videoJsons != null) { // 如果当前数据没有视频数据，尝试从videojsons中获取
                // The looked-up video is written into the image bean itself, so later calls find
                // it already set.
                serverImageBean.videoBean = postDataBean.videoJsons.get(String.valueOf(serverImageBean.id));
                MediaDownloader.downloadWithTitle(postDataBean.content, serverImageBean);
            }
        }
    }

    /**
     * Guests are sent to login, and no request or callback follows. A successful response calls
     * onVoteSuccess only when it carries a voteInfoBean. A failure is reported, and onVoteFailed
     * is called when callback is non-null.
     */
    public void votePost(final long postId, long optionId, String token, String formId,
                         Context context, final VoteCallback callback) {
        if (CacheConfig.getAccountHelper().isGuest()) {
            ActivityLogin.start(context);
            return;
        }
        postApi.vote(postId, optionId, token, formId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostVoteJson>() {
                    @Override
                    public void call(PostVoteJson tag) {
                        onSuccess(tag);
                    }

                    public void onSuccess(PostVoteJson json) {
                        if (json != null && json.voteInfoBean != null) {
                            callback.onVoteSuccess(json.voteInfoBean);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tag) {
                        onError(tag);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        if (callback != null) callback.onVoteFailed();
                    }
                });
    }

    /**
     * Result of votePost; neither method is called for guests.
     */
    public interface VoteCallback {
        void onVoteSuccess(VoteInfoBean voteInfoBean);

        void onVoteFailed();
    }
}
