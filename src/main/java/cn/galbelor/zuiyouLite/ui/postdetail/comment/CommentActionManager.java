/*
 * Handles user actions on a post comment: liking, disliking, deleting, reporting, copying, sharing
 * and downloading its video. Like and dislike update the comment's counters first, publish a
 * CommentLikeEvent on LiveEventBus and then start the matching server request chain through one
 * shared CommentOperateApi. The comment menu builds a ShareSheet whose numeric item types route
 * each click to copy, delete, report, download or share. Deletion goes through a confirm dialog,
 * stops matching playback and, on server success, posts a RangeEvent on EventBus. All server calls
 * run on the io scheduler and deliver results on the Android main thread.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.comment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.ClipboardUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.comment.CommentOperateApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.share.ShareTask;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.download.MediaDownloader;
import cn.galbelor.zuiyouLite.event.CommentLikeEvent;
import cn.galbelor.zuiyouLite.event.RangeEvent;
import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.comment.LikeCommentJson;
import cn.galbelor.zuiyouLite.json.post.ShareIdsJson;
import cn.galbelor.zuiyouLite.report.reporter.ShareReporter;
import cn.galbelor.zuiyouLite.ui.postlist.ActivityReportReason;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;
import cn.galbelor.zuiyouLite.widget.popup.CheckSheet;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;
import cn.galbelor.zuiyouLite.widget.popup.ShareItem;
import cn.galbelor.zuiyouLite.widget.popup.ShareSheet;
import cn.galbelor.zuiyouLite.widget.popup.ProgressHud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import org.greenrobot.eventbus.EventBus;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import com.solvevio.liveeventbus.LiveEventBus;

//点赞评论，判空与ui更新
public class CommentActionManager {

    /**
     * Created once in the private constructor and reused by every request this singleton makes.
     */
    private CommentOperateApi commentApi;

    private CommentActionManager() {
        commentApi = new CommentOperateApi();
    }

    /**
     * The holder class is loaded on the first call, so the single instance is built lazily then
     * and shared by all later callers.
     */
    public static CommentActionManager getInstance() {
        return CommentActionManager.SingletonHolder.INSTANCE;
    }

    /**
     * Shortcut that always sends the network request.
     */
    public void likeComment(CommentBean comment, String expStr, @Nonnull ActionCallback callback) {
        likeComment(comment, expStr, callback, false);
    }

    //喜欢评论
    public void likeComment(CommentBean comment, String expStr, @Nonnull ActionCallback callback,
                            boolean skipNet) {
        // A null comment does nothing, and the callback is not invoked.
        if (null == comment) {
            return;
        }
        // liked is -1 for disliked, 0 for neutral and 1 for liked; any other value matches no
        // case, so counts stay as they are but likeCount is still recomputed and the event still
        // posted.
        switch (comment.liked) {

            // Switching from dislike to like needs two server calls in sequence: the dislike is
            // cancelled first and the like is only requested from that call's success callback.
            case -1:
                if (skipNet == false) {
                    cancelDislike(comment.commentId, comment.status, expStr, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            requestLike(comment.commentId, comment.status, expStr, callback);
                        }
                    });
                }
                // Example: up 5, down 2, liked -1 becomes up 6, down 1, liked 1, giving likeCount
                // 5.
                comment.downCount--;
                comment.upCount++;
                comment.liked = 1;
                break;
            case 0:
                if (skipNet == false) {
                    requestLike(comment.commentId, comment.status, expStr, callback);
                }
                comment.upCount++;
                comment.liked = 1;
                break;
            // Pressing like on an already liked comment toggles it off back to neutral.
            case 1:
                if (skipNet == false) {
                    cancelLike(comment.commentId, comment.status, expStr, callback);
                }
                comment.upCount--;
                comment.liked = 0;
                break;
        }
        // The net score is always derived from the two counters rather than adjusted on its own.
        comment.likeCount = comment.upCount - comment.downCount;
        //更新UI数据
        LiveEventBus.get().with("event_comment_like", CommentLikeEvent.class).post(new CommentLikeEvent(comment.commentId, comment.postId, comment.upCount, comment.downCount, comment.liked));
        // Runs as soon as the local state changes; the same callback was also handed to the
        // request chain, which calls it again when the server answers successfully.
        callback.onComplete();

    }

    //厌恶评论
    public void dislikeComment(CommentBean comment, String expStr, @Nonnull ActionCallback callback,
                               boolean skipNet) {
        // Mirrors likeComment with the roles swapped: a second dislike returns to neutral, and a
        // liked comment is first un-liked, then disliked.
        switch (comment.liked) {
            case -1:
                if (skipNet == false) {
                    cancelDislike(comment.commentId, comment.status, expStr, callback);
                }
                comment.downCount--;
                comment.liked = 0;
                break;
            case 0:
                if (skipNet == false) {
                    requestDislike(comment.commentId, comment.status, expStr, callback);
                }
                comment.downCount++;
                comment.liked = -1;
                break;
            case 1:
                if (skipNet == false) {
                    // The dislike request waits for the cancel-like request to succeed, so the
                    // server never holds both states at once.
                    cancelLike(comment.commentId, comment.status, expStr, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            requestDislike(comment.commentId, comment.status, expStr, callback);
                        }
                    });
                }
                // Example: up 4, down 1, liked 1 becomes up 3, down 2, liked -1, giving likeCount
                // 1.
                comment.downCount++;
                comment.upCount--;
                comment.liked = -1;
                break;
        }
        comment.likeCount = comment.upCount - comment.downCount;
        //更新UI数据
        LiveEventBus.get().with("event_comment_like", CommentLikeEvent.class).post(new CommentLikeEvent(comment.commentId, comment.postId, comment.upCount, comment.downCount, comment.liked));
        callback.onComplete();
    }

    /**
     * On success the callback runs on the main thread; on failure the error is only reported and
     * the callback is not called, so a chained follow-up request never starts.
     */
    private void requestLike(long commentId, long status, String expStr, @Nonnull ActionCallback callback) {
        commentApi.likeComment(commentId, status, expStr)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onSuccess((LikeCommentJson) o);
                    }

                    public void onSuccess(LikeCommentJson json) {
                        callback.onComplete();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                    }
                });
    }

    /**
     * Same pattern as requestLike, against the dislike endpoint; its reply is also parsed as
     * LikeCommentJson.
     */
    private void requestDislike(long commentId, long status, String expStr, @Nonnull ActionCallback callback) {
        commentApi.dislikeComment(commentId, status, expStr)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onSuccess((LikeCommentJson) o);
                    }

                    public void onSuccess(LikeCommentJson json) {
                        callback.onComplete();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                    }
                });
    }

    /**
     * Its reply carries no data, so only success or failure matters to the callback.
     */
    private void cancelLike(long commentId, long status, String expStr, @Nonnull ActionCallback callback) {
        commentApi.cancelLike(commentId, status, expStr)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onSuccess((EmptyJson) o);
                    }

                    public void onSuccess(EmptyJson json) {
                        callback.onComplete();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                    }
                });
    }

    /**
     * Used on its own to clear a dislike and as the first step when a disliked comment is liked.
     */
    private void cancelDislike(long commentId, long status, String expStr, @Nonnull ActionCallback callback) {
        commentApi.cancelDislike(commentId, status, expStr)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onSuccess((EmptyJson) o);
                    }

                    public void onSuccess(EmptyJson json) {
                        callback.onComplete();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                    }
                });

    }

    //显示评论选项列表
    public void showCommentMenu(final Activity activity, final CommentBean comment) {
        // Without an activity there is nothing to show the sheet in, so the menu is skipped.
        if (null == activity || null == comment) {
            return;
        }
        final List<ShareItem> secondOptions = new ArrayList<>();
        //判断复制按钮
        if (!TextUtils.isEmpty(comment.reviewContent)) {
            // The number is the item type that onItemClick later switches on; copy is offered only
            // when there is text to copy.
            secondOptions.add(new ShareItem(R.mipmap.toast_copy, "复制", 6));
        }
        //判断删除/举报按钮
        if (CacheConfig.getAccountHelper().getMid() == comment.mid) {
            secondOptions.add(new ShareItem(R.mipmap.toast_delete, "删除", 9));
        } else {
            secondOptions.add(new ShareItem(R.mipmap.toast_report, "举报", 12));
        }
        //存在视频
        if (null != comment.serverImages && comment.serverImages.size() == 1 && comment.serverImages.get(0).imageIsVideo() && null != comment.commentVideos && comment.commentVideos.size() > 0) {
            secondOptions.add(new ShareItem(R.mipmap.toast_download, "下载视频", 23));
        }

        ShareSheet sheet = new ShareSheet(activity);
        // The first row holds the basic share targets whose types fall in the 1 to 5 range handled
        // below.
        sheet.addFirstOptions(ShareItem.getBasicShareItems());
        sheet.addSecondOptions(secondOptions);
        sheet.setOnItemClickListener(new ShareSheet.ItemClickListener() {
            @Override
            public void onItemClick(int type) {
                switch (type) {
                    case 6:
                        //复制
                        ClipboardUtil.copy(comment.reviewContent);
                        break;
                    case 9:
                        confirmDelete(activity, comment.commentId, comment.parentCommentId);
                        break;
                    case 12:
                        showReportDialog(activity, comment.commentId, comment.postId);
                        break;
                    case 23:
                        //下载视频
                        downloadVideo(activity, comment);
                        break;

                    // These types are passed unchanged to shareComment as the social type.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        //分享
                        shareComment(activity, comment, type);
                        break;
                }
            }
        });
        sheet.show(true);
    }

    //删除评论的时候弹出确认
    private void confirmDelete(Activity context, final long commentId, final long parentId) {
        String content;
        // A non-zero parent id marks a reply, which is deleted alone; a top-level comment warns
        // that its replies are removed with it.
        if (parentId != 0) {
            content = "删除后不可恢复，确定删除？";
        } else {
            content = "删除评论后，下面的回复也会被删除，确定删除？";
        }
        new ConfirmDialog.ConfirmDialogBuilder(context, "提示", content).setConfirmButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the user confirms; cancel just closes the dialog.
                deleteComment(commentId, parentId);
            }
        }).setCancelButton("取消", null).show();

    }

    //删除评论
    private void deleteComment(final long commentId, final long parentId) {
        //在暂停一些正在播放的视频
        stopVideoOfPost(commentId);
        // Playback is stopped before the request, so it happens even if the server later rejects
        // the delete.
        commentApi.deleteComment(commentId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                  @Override
                  public void call(Object o) {
                      onSuccess((EmptyJson) o);
                  }

                  public void onSuccess(EmptyJson json) {
                      //通知监听者需要删除的评论与它的子评论(范围)
                      EventBus.getDefault().post(new RangeEvent(commentId, parentId));
                  }
              }, new Action1() {
                  @Override
                  public void call(Object o) {
                      onError((Throwable) o);
                  }

                  public void onError(Throwable throwable) {
                      ErrorReporter.report(throwable);
                  }
              });
    }

    // 当删除那一条评论时停掉播放
    private void stopVideoOfPost(long commentId) {
        // Compares the current voice player's postId with the comment id and, on a match,
        // completes all players.
        if (null != JZVideoPlayerManager.getCurrentVoicePlayer() && JZVideoPlayerManager.getCurrentVoicePlayer().postId == commentId) {
            JZVideoPlayerManager.completeAll();
        }
    }

    private void showReportDialog(Activity activity, long commentId, long postId) {
        Map<String, String> repotMap = CacheConfig.getConfigManager().getReportReviewReasons();
        // With no configured reasons the dialog is not shown at all.
        if (null == repotMap || repotMap.size() == 0) {
            return;
        }
        // Keys are numeric reason ids stored as strings; each is parsed with Integer.parseInt
        // below.
        List<String> keys = new ArrayList<>(repotMap.keySet());

        // A one-element array lets the listener built below read an id that is only assigned later
        // in the loop.
        final int[] otherReasonId = new int[1];
        CheckSheet sheet = new CheckSheet(activity, new CheckSheet.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // -123 is the id given to the "其他" item; picking it opens a page for a free-text
                // reason under the real id saved in otherReasonId.
                if (id == -123) {
                    //其他需要跳转
                    ActivityReportReason.open(activity, "review", commentId, postId, otherReasonId[0]);
                } else {
                    PostOperator.getInstance().reportContent("review", commentId, postId, id, null);
                }
            }
        });
        // Example: keys "1" and "7" with values "spam" and "其他" add items (spam, 1) and (其他,
        // -123), store 7 in otherReasonId, and only the last item gets true for its third
        // argument.
        for (int i = 0; i < keys.size(); i++) {
            String value = repotMap.get(keys.get(i));
            if (value.equals("其他")) {
                sheet.addItem(value, -123, (i == keys.size() - 1));
                otherReasonId[0] = Integer.parseInt(keys.get(i));
            } else {
                sheet.addItem(value, Integer.parseInt(keys.get(i)), (i == keys.size() - 1));
            }
        }
        sheet.show();
    }

    public void shareComment(Activity activity, CommentBean commentBean, int type) {
        ShareIdsJson shareIdsJson = new ShareIdsJson();
        // The comment id goes in as rid, while the post id is passed separately to share().
        shareIdsJson.rid = commentBean.commentId;
        long postId = commentBean.postId;
        ShareTask shareTask = new ShareTask.Builder(activity)
                .setFilterAvailable(true)
                .setListener(new ShareTask.ShareListener() {
                    @Override
                    public void onShared(int socialType) {
                        // Share callbacks may arrive off the main thread, so the progress HUD is
                        // shown and hidden through a main-thread worker.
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
                            }
                        });
                        // Called directly, not through the main-thread worker used for the HUD.
                        ToastUtil.show("分享失败");
                    }
                })
                .setSocialType(type)
                .setShareType(3)
                .setShareIds(shareIdsJson)
                .setExtra(new ShareTask.ShareExtra() {
                })
                .build();
        shareTask.share(postId);

        // Reported right after the share starts, with "review" as content kind and "index" as
        // source, whether or not the share later succeeds.
        ShareReporter.getInstance().reportShare("review", commentBean.postId, commentBean.commentId, "index", type);
    }

    private static void downloadVideo(Activity context, CommentBean comment) {
        // A missing comment or image list shows a toast; a list with no video entry silently does
        // nothing.
        if (null != comment
                && comment.serverImages != null && !comment.serverImages.isEmpty()) {

            for (ServerImageBean serverImageBean : comment.serverImages) {
                // Only the first image with video data is downloaded; the loop stops there.
                if (serverImageBean.videoBean != null) {
                    MediaDownloader.download(serverImageBean);
                    break;
                }
            }

        } else {
            ToastUtil.show("未监测到视频数据");
        }
    }

    private static class SingletonHolder {
        private static CommentActionManager INSTANCE = new CommentActionManager();
    }

    /**
     * Single completion hook used both by callers and to chain one request after another inside
     * this class.
     */
    public interface ActionCallback {
        public void onComplete();
    }
}
