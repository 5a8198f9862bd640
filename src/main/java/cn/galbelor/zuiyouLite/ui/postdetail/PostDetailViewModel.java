/*
 * Loads a post's detail and its comment pages with RxJava, running each request on the io
 * scheduler and delivering results to callbacks on the Android main thread. loadPostDetail stores
 * the server's next cursor. loadMoreComments sends that cursor with the current sortType and
 * replaces it with the one returned. loadCommentsBySort restarts from page 1 with an empty cursor
 * and, on success, saves both the new cursor and the new sort. The loading flag guards only
 * loadPostDetail against overlapping calls, and loadCommentDetail runs apart from this state
 * through its own CommentCallback.
 */
package cn.galbelor.zuiyouLite.ui.postdetail;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.comment.CommentApi;
import cn.galbelor.zuiyouLite.api.post.PostDetailApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.comment.CommentDetailJson;
import cn.galbelor.zuiyouLite.json.comment.HotReviewsJson;
import cn.galbelor.zuiyouLite.json.post.PostDetailJson;

import java.util.List;

import javax.annotation.Nonnull;

import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class PostDetailViewModel extends ViewModel {

    private PostDetailApi postApi = new PostDetailApi();
    private CommentApi commentApi = new CommentApi();
    /**
     * Paging cursor from the last successful response; null until the first one arrives.
     */
    private String nextCursor;
    /**
     * Set while a detail request is in flight and cleared on each success and error path of that
     * request, so a later call is not blocked.
     */
    private boolean loading = false;
    /**
     * Sort sent by loadMoreComments; starts as "hot" and changes only when loadCommentsBySort
     * succeeds.
     */
    private String sortType = "hot";

    /**
     * Returns without calling the callback if a detail request is already running, so a repeated
     * call sends no second request.
     */
    public void loadPostDetail(long postId, String nextCB, @Nonnull DetailCallback callback) {
        if (loading) {
            return;
        }
        loading = true;

        postApi.fetchPostDetail(postId, nextCB, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostDetailJson>() {
                    @Override
                    public void call(PostDetailJson json) {
                        handleDetailResponse(json);
                    }

                    private void handleDetailResponse(PostDetailJson json) {
                        // A missing body or post counts as a failure, and the flag is cleared
                        // first so a retry can proceed.
                        if (json == null || json.post == null) {
                            loading = false;
                            callback.onDetailError(new ClientErrorException(-1,"加载失败",null));
                            return;
                        }

                        // The guide comment goes in at index 0 only when the list already has
                        // comments, so a null or empty list is left unchanged.
                        CommentBean guideBean = getGuideComment();
                        if(null != guideBean  && null != json.commentList && json.commentList.size() >0 ) {
                            json.commentList.add( 0 , guideBean);
                        }

                        // hasMore is true only when more equals 1; the cursor and the flag are
                        // updated after the callback returns.
                        callback.onDetailLoaded(json.post, json.commentList, json.more == 1);

                        nextCursor = json.nextCb;
                        loading = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleDetailError(throwable);
                    }

                    private void handleDetailError(Throwable throwable) {
                        loading = false;
                        callback.onDetailError(throwable);
                    }
                });
    }


    /**
     * Fetches one comment thread together with its post. A missing body or post and any error all
     * end in onCommentsEmpty, and an error is also passed to ErrorReporter.
     */
    public void loadCommentDetail(final long cid, final long cmtID, final long postID, final String module, final CommentCallback callback) {

        commentApi.loadCommentThread(cmtID, cid, postID, 1, 0L, "ct", module)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentDetailJson>() {
                    @Override
                    public void call(CommentDetailJson json) {
                        handleCommentDetail(json);
                    }

                    private void handleCommentDetail(CommentDetailJson json) {
                        if(null == json || null == json.postDataBean){
                            callback.onCommentsEmpty();
                            return;
                        }

                        callback.onCommentLoaded(json.postDataBean, json.comment);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleCommentDetail(throwable);
                    }

                    private void handleCommentDetail(Throwable throwable) {

                        ErrorReporter.report(throwable);
                        callback.onCommentsEmpty();
                    }
                });
    }

    /**
     * Pages onward from the cursor left by the previous successful load, using the current
     * sortType; the post passed to onDetailLoaded is null because only comments come back.
     */
    public void loadMoreComments(long pid, int index, @Nonnull DetailCallback callback) {
        postApi.fetchReviewPage(pid, index, nextCursor, sortType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HotReviewsJson>() {
                    @Override
                    public void call(HotReviewsJson json) {
                        handleHotReviews(json);
                    }

                    private void handleHotReviews(HotReviewsJson json) {
                        // Only a null body is an error here; a null or empty commentList is passed
                        // on as it is.
                        if (json == null) {
                            callback.onDetailError(new ClientErrorException(-1,"加载失败",null));
                            return;
                        }
                        callback.onDetailLoaded(null, json.commentList, json.more == 1);
                        nextCursor = json.nextCB;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleDetailError(throwable);
                    }

                    private void handleDetailError(Throwable throwable) {
                        callback.onDetailError(throwable);
                    }
                });
    }

    /**
     * Reloads from page 1 with an empty cursor under the given sort. The stored sort and cursor
     * change only on success, so after a failed switch, paging continues under the old sort.
     */
    public void loadCommentsBySort(String source, long pid, @Nonnull DetailCallback callback) {
        this.postApi.fetchReviewPage(pid, 1, "", source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HotReviewsJson>() {
                    @Override
                    public void call(HotReviewsJson json) {
                        handleHotReviews(json);
                    }

                    private void handleHotReviews(HotReviewsJson json) {
                        // Unlike loadMoreComments, a null or empty comment list counts as a
                        // failure here.
                        if (json == null || json.commentList== null||  json.commentList.isEmpty()) {
                            callback.onDetailError(new ClientErrorException(-1,"加载失败",null));
                            return;
                        }

                        callback.onDetailLoaded(null, json.commentList, json.more == 1);
                        nextCursor = json.nextCB;
                        sortType = source;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleDetailError(throwable);
                    }

                    private void handleDetailError(Throwable throwable) {
                        callback.onDetailError(throwable);
                    }
                });
    }


    /**
     * Shared by the detail and paging loads; post is null on comment-only pages, and hasMore
     * mirrors more == 1.
     */
    public interface DetailCallback {
        void onDetailLoaded(PostDataBean post, List<CommentBean> comments, boolean hasMore);

        void onDetailError(Throwable throwable);
    }

    /**
     * Used only by loadCommentDetail, which calls onCommentsEmpty both for an empty result and for
     * an error.
     */
    public interface CommentCallback {
        void onCommentLoaded(PostDataBean postDataBean, CommentBean comment);

        void onCommentsEmpty();
    }



    /**
     * Returns the configured guide comment only for a signed-in member with ppDays of at least 3,
     * and only when its id differs from the one stored under key_show_guide_comment; otherwise
     * returns null. E.g. ppDays 2 gives null, while stored id 41 and config id 42 return the
     * comment flagged isGuide.
     */
    private CommentBean getGuideComment() {
        if (!CacheConfig.getAccountHelper().isGuest() && CacheConfig.getAccountHelper().getMemberInfo() != null && CacheConfig.getAccountHelper().getMemberInfo().ppDays >= 3) {
            CommentBean guideComment = CacheConfig.getConfigManager().getDownReviewComment();
            // Skip the guide comment that was already shown
            long oldCommentId = CacheConfig.getCommonPrefs().getLong("key_show_guide_comment", 0);
            if (guideComment != null && guideComment.commentId != oldCommentId) {
                // Marks the instance obtained from the config, not a copy made here.
                guideComment.isGuide = true;
                return guideComment;
            }
            return null;
        }
        return null;
    }

}
