/*
 * Loads a member's comment list for the UI through callbacks. It keeps a file cache of the
 * signed-in user's own list and tracks a timestamp cursor for paging. loadComments picks the path:
 * other members always go straight to the server, while the signed-in user either fetches fresh
 * data or first sees the cached file and then gets a refetch. Server results for the signed-in
 * user are written back to that file on a background executor, stamped with the current account id
 * so a later read can tell whose cache it is. lastTimestamp is shared by the loads and is the
 * cursor that loadMoreComments sends, and every callback runs on the Android main thread.
 */
package cn.galbelor.zuiyouLite.ui.user.comment;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.comment.CommentApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.json.comment.CommentListJson;

import com.alibaba.fastjson.JSON;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommentListModel extends ViewModel {

    /**
     * Results arrive on the main thread, and onEmpty covers no data, a null response and request
     * errors alike, so callers cannot tell these cases apart.
     */
    interface CommentListCallback {
        void onCommentsLoaded(List<CommentListJson.ComposeComment> comments, boolean more);

        void onEmpty();
    }

    private CommentApi commentApi = new CommentApi();
    /**
     * Paging cursor, 0 until a page arrives. The first-page paths set it only from a non-empty
     * list, while loadMoreComments sets it from any non-null list.
     */
    private long lastTimestamp = 0;

    /**
     * forceRefresh matters only for the signed-in user; for anyone else it is ignored and the
     * cache is neither read nor written.
     */
    void loadComments(final long memberId, boolean forceRefresh, @Nonnull final CommentListCallback callback) {
        // 如果是当前用户，刷新时直接拉取数据，否则先读取本地缓存
        if (memberId == CacheConfig.getAccountHelper().getMemberId()) {
            if (forceRefresh) {
                fetchComments(memberId, callback);
            } else {
                // The cached path starts its own fetch afterwards, so no fetch is started here.
                loadCachedComments(memberId, callback);
            }
            return;
        }
        // 非当前用户 则直接拉取数据
        commentApi.loadMemberComments(memberId, "new", 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object json) {
                    handleResult((CommentListJson) json);
                }

                public void handleResult(CommentListJson json) {
                    if (json == null || json.commentList == null || json.commentList.isEmpty()) {
                        callback.onEmpty();
                        return;
                    }
                    callback.onCommentsLoaded(json.commentList, json.more == 1);
                    lastTimestamp = json.timestamp;
                }

            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    handleError(throwable);
                }

                public void handleError(Throwable throwable) {
                    ErrorReporter.report(throwable);
                    callback.onEmpty();
                }
            });
    }

    // 从本地读取当前用户的评论
    private void loadCachedComments(final long memberId, @Nonnull final CommentListCallback callback) {
        // unsafeCreate runs readCache on the io scheduler. Only a usable cache for the same member
        // emits a value. A missing file, empty text, an empty list, a parse failure or another
        // account's cache each start fetchComments from here and complete without emitting, so the
        // subscriber below is not called.
        Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> object) {
                readCache(object);
            }

            public void readCache(Subscriber<? super CommentListJson> subscriber) {
                File cacheFile = cacheFile();
                if (!cacheFile.exists()) {
                    fetchComments(memberId, callback);
                } else {
                    String text;
                    try {
                        text = FileUtils.readFileToString(cacheFile, AppController.kDataCacheCharsetUTF8);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read failure goes to the error handler below, which only reports it;
                        // in this case no fetch starts and the callback is not invoked.
                        subscriber.onError(e);
                        subscriber.onCompleted();
                        return;
                    }
                    if (TextUtils.isEmpty(text)) {
                        fetchComments(memberId, callback);
                    } else {
                        try {
                            CommentListJson cacheJson = JSON.parseObject(text, CommentListJson.class);
                            if (cacheJson == null || cacheJson.commentList == null || cacheJson.commentList.isEmpty()) {
                                fetchComments(memberId, callback);
                            } else {
                                // saveCache stamps the account id at write time, so a mismatch
                                // means the file was written for a different signed-in account; it
                                // is deleted and replaced by a fresh fetch.
                                if (cacheJson.memberId == memberId) {
                                    subscriber.onNext(cacheJson);
                                } else {
                                    // 当前用户切换，清除缓存
                                    clearCache();
                                    fetchComments(memberId, callback);
                                }
                            }
                        } catch (Exception e) {
                            fetchComments(memberId, callback);
                        }
                    }
                }
                subscriber.onCompleted();
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object result) {
                    handleResult((CommentListJson)result);
                }

                // Cached data is shown at once, then a network fetch runs whose result calls the
                // callback a second time and rewrites the cache.
                public void handleResult(CommentListJson result) {
                    callback.onCommentsLoaded(result.commentList, result.more == 1);
                    lastTimestamp = result.timestamp;
                    fetchComments(memberId, callback);
                }

            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    handleError(throwable);
                }

                public void handleError(Throwable throwable) {
                    ErrorReporter.report(throwable);
                }
            });
    }

    /**
     * One fixed file name in the cache directory for whichever account is signed in; the stored
     * memberId is what tells accounts apart.
     */
    private File cacheFile() {
        return new File(CacheConfig.getCacheSettings().getCacheDir(), "my_comment_list.dat");
    }

    // 从服务端获取评论数据
    private void fetchComments(final long memberId, @Nonnull final CommentListCallback callback) {
        // Always asks for the first page. A null response or list is not cached. An empty list is
        // cached but still reported as onEmpty, and because the cached path treats an empty list
        // as unusable, the next cached load fetches again.
        commentApi.loadMemberComments(memberId, "new", 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object json) {
                    handleResult((CommentListJson)json);
                }

                public void handleResult(CommentListJson json) {
                    if (json == null || json.commentList == null) {
                        callback.onEmpty();
                    } else if (json.commentList.isEmpty()) {
                        saveCache(json);
                        callback.onEmpty();
                    } else {
                        callback.onCommentsLoaded(json.commentList, json.more == 1);
                        lastTimestamp = json.timestamp;
                        saveCache(json);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    handleError(throwable);
                }

                public void handleError(Throwable throwable) {
                    ErrorReporter.report(throwable);
                    callback.onEmpty();
                }
            });
    }

    /**
     * Runs on the shared executor so the disk write happens off the caller's thread. The json
     * object is changed in place to carry the current account id before it is serialised, and
     * write errors are only printed.
     */
    private void saveCache(final CommentListJson json) {
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                json.memberId = CacheConfig.getAccountHelper().getMemberId();
                File cacheFile = cacheFile();
                if (!cacheFile.exists()) {
                    try {
                        cacheFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    String text = JSON.toJSONString(json);
                    FileUtils.writeStringToFile(cacheFile(), text, AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses lastTimestamp as the cursor. Unlike the first-page paths, an empty non-null list still
     * reaches onCommentsLoaded and moves the cursor. For example, if the first page returned
     * timestamp 1500, this request sends 1500, and the timestamp in its response becomes the
     * cursor for the next call.
     */
    void loadMoreComments(final long memberId, @Nonnull final CommentListCallback callback) {
        commentApi.loadMemberComments(memberId, "new", lastTimestamp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object json) {
                    handleResult((CommentListJson)json);
                }

                public void handleResult(CommentListJson json) {
                    if (json == null || json.commentList == null) {
                        callback.onEmpty();
                        return;
                    }
                    callback.onCommentsLoaded(json.commentList, json.more == 1);
                    lastTimestamp = json.timestamp;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    handleError(throwable);
                }

                public void handleError(Throwable throwable) {
                    ErrorReporter.report(throwable);
                    callback.onEmpty();
                }
            });
    }

    /**
     * Deletes the cache file if present, and failures are only printed. It is called on an account
     * switch and by the fragment when its page is selected.
     */
    void clearCache() {
        File cacheFile = cacheFile();
        if (cacheFile.exists()) {
            try {
                FileUtils.forceDelete(cacheFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
