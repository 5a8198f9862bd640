/*
 * Fetches a comment thread through CommentApi and hands the results to callbacks on the Android
 * main thread, running the request on the io scheduler. setParams fixes the post, member, comment,
 * sort, tag and extra values that loadComments and loadMoreComments reuse, so it has to run before
 * either. Both paging loads send the shared offset and replace it with the one from each
 * successful response. loadCommentWithReply requests a thread from a given comment and picks out
 * one hinted reply. Failures go to ErrorReporter and reach the callback the same way as an empty
 * result.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.comment;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.comment.CommentApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.comment.CommentDetailJson;

import java.util.List;

import javax.annotation.Nonnull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommentDetailModel extends ViewModel {

    private CommentApi commentApi = new CommentApi();
    /**
     * Neither load method resets this, so loadComments called after earlier loads continues from
     * the last stored offset rather than from 0.
     */
    private long offset = 0;
    private long postId;
    private long memberId;
    private long commentId;
    private int sortType;
    private String tag, extra;

    void setParams(long postId, long memberId, long commentId, int sortType, String tag, String extra) {
        this.postId = postId;
        this.memberId = memberId;
        this.commentId = commentId;
        this.sortType = sortType;
        this.tag = tag;
        this.extra = extra;
    }

    /**
     * onEmpty covers a missing result, a missing field and a failed request alike.
     */
    interface CommentLoadCallback {

        void onCommentLoaded(CommentBean comment, PostDataBean postData, boolean canReply);

        void onCommentsLoaded(List<CommentBean> comments, boolean endReached);

        void onEmpty();

    }

    interface SubCommentCallback {

        void onSubCommentsLoaded(CommentBean currentComment, CommentBean firstComment, CommentBean targetComment, PostDataBean postData);

        void onNotFound();

    }

    /**
     * The first page needs both a root comment and a list, otherwise the callback gets onEmpty.
     * The root comment is delivered before the list, and canReply is true unless replyStatus is 1.
     */
    void loadComments(@Nonnull final CommentLoadCallback callback) {
        commentApi.loadCommentThread(postId, memberId, commentId, sortType, offset, tag, extra)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((CommentDetailJson) o);
                    }

                    public void handleResult(CommentDetailJson json) {
                        if (json == null || json.comment == null || json.commentList == null) {
                            callback.onEmpty();
                        } else {
                            callback.onCommentLoaded(json.comment, json.postDataBean, json.replyStatus != 1);
                            callback.onCommentsLoaded(json.commentList, json.more == 1);
                            // The offset is stored only after both callbacks return, so a load
                            // started from inside them still sends the previous offset.
                            offset = json.offset;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onEmpty();
                    }
                });
    }

    void loadMoreComments(@Nonnull final CommentLoadCallback callback) {

        commentApi.loadCommentThread(postId, memberId, commentId, sortType, offset, tag, extra)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((CommentDetailJson) o);
                    }

                    public void handleResult(CommentDetailJson json) {
                        // Only the list is required for later pages, and a missing root comment
                        // does not matter here.
                        if (json == null || json.commentList == null) {
                            callback.onEmpty();
                        } else {
                            callback.onCommentsLoaded(json.commentList, json.more == 1);
                            offset = json.offset;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onEmpty();
                    }
                });

    }

    /**
     * Sends the postId argument, which hides the field, together with the stored memberId. It
     * always requests offset 0 and leaves the paging offset untouched.
     */
    void loadCommentWithReply(long postId, long fromCommentId, final long hintId, final SubCommentCallback callback) {
        commentApi.loadLateComments(memberId, postId, fromCommentId, hintId, 0, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((CommentDetailJson) o);
                    }

                    public void handleResult(CommentDetailJson json) {
                        if (json == null || json.comment == null) {
                            callback.onNotFound();
                        } else {
                            // A thread with no replies still delivers the root comment, with both
                            // reply slots null.
                            if (json.commentList == null || json.commentList.isEmpty()) {
                                callback.onSubCommentsLoaded(json.comment, null, null, json.postDataBean);
                                return;
                            }
                            // Picks the first reply whose commentId equals hintId and passes that
                            // reply's subComment as the first comment. For example, hintId 42 with
                            // replies 40 and 42 sends reply 42 with its subComment. If nothing
                            // matches, the callback falls back to null slots.
                            for (CommentBean commentBean : json.commentList) {
                                if (commentBean != null && commentBean.commentId == hintId) {
                                    callback.onSubCommentsLoaded(json.comment, commentBean.subComment, commentBean, json.postDataBean);
                                    return;
                                }
                            }
                            callback.onSubCommentsLoaded(json.comment, null, null, json.postDataBean);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // A failed request ends in onNotFound, the same callback as a missing root
                    // comment.
                    public void handleError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onNotFound();
                    }
                });
    }

}
