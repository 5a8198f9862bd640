/*
 * Loads the current member's comments page by page through CommentApi, always with the sort value
 * "new". refresh starts from timestamp 0, and loadMore continues from the timestamp saved by the
 * last successful response, so loadMore relies on an earlier refresh. Requests run on the io
 * scheduler and the MyReviewListCallback is called on the main thread; errors are reported and
 * delivered as onEmpty.
 */
package cn.galbelor.zuiyouLite.ui.me.review;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.comment.CommentApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.json.comment.CommentListJson;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyReviewListModel extends ViewModel {


    private CommentApi commentApi;

    /**
     * Timestamp from the last response, sent by loadMore as its paging point; refresh sends 0L
     * instead.
     */
    private long lastTimestamp;

    public MyReviewListModel() {
        commentApi = new CommentApi();
        lastTimestamp = 0;
    }

    // 刷新
    void refresh(final MyReviewListCallback callback) {
        commentApi.loadMemberComments(CacheConfig.getAccountHelper().getMemberId(), "new", 0L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListJson>() {
                    @Override
                    public void call(CommentListJson result) {
                        // A null body, a missing list or an empty list gives onEmpty, which the
                        // activity shows as its empty state.
                        if (result == null || result.commentList == null || result.commentList.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onData(result.commentList, result.more == 1);
                            lastTimestamp = result.timestamp;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        callback.onEmpty();
                        ErrorReporter.report(error);
                    }
                });
    }

    // 加载更多数据
    void loadMore(final MyReviewListCallback callback) {
        commentApi.loadMemberComments(CacheConfig.getAccountHelper().getMemberId(), "new", lastTimestamp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListJson>() {
                    @Override
                    public void call(CommentListJson result) {
                        // An empty list goes to onData here rather than onEmpty, and the activity
                        // treats it as the end of paging.
                        if (result == null || result.commentList == null) {
                            callback.onEmpty();
                        } else {
                            callback.onData(result.commentList, result.more == 1);
                            lastTimestamp = result.timestamp;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        callback.onEmpty();
                        ErrorReporter.report(error);
                    }
                });
    }

    /**
     * Receives results on the main thread: onEmpty for no data or errors, onData with a page and
     * whether more pages exist.
     */
    interface MyReviewListCallback {
        void onEmpty();

        void onData(List<CommentListJson.ComposeComment> comments, boolean more);
    }


}
