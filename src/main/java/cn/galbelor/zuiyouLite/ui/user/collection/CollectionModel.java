/*
 * Loads a member's collected posts page by page, using the offset the server returns. For the
 * signed-in member it first reads a JSON cache file on an io thread, shows that on the main
 * thread, then fetches fresh data; other members go straight to the server. A successful first
 * page for the signed-in member is written back to the cache on a background executor, stamped
 * with the member id so a cache from another account is deleted when read. nextOffset is shared by
 * all load paths, and loadMore continues from whatever the last successful page set. Results reach
 * the caller through LoadCallback on the main thread.
 */
package cn.galbelor.zuiyouLite.ui.user.collection;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.json.post.PostListJson;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class CollectionModel extends ViewModel {

    private PostListApi postApi = new PostListApi();
    /**
     * Starts at 0, so a loadMore before any successful page asks for the first page again.
     */
    private long nextOffset = 0l;

    /**
     * Only the signed-in member's collection is cached; any other id skips the cache.
     */
    void load(long memberId, LoadCallback callback) {
        if (memberId == CacheConfig.getAccountHelper().getMemberId()) {
            loadFromCache(callback, memberId);
        } else {
            loadRemote(memberId, callback);
        }
    }


    // Shows the cached list first, then refreshes it from the server.
    private void loadFromCache(final LoadCallback callback, final long memberId) {
        // Emits at most one cached list. Each fallback (no file, empty text, no posts, another
        // account's cache) calls loadRemote directly and completes without emitting, so the
        // main-thread action below runs only with cached data.
        Observable.unsafeCreate(new Observable.OnSubscribe<PostListJson>() {
            @Override
            public void call(Subscriber<? super PostListJson> subscriber) {
                File cache = cacheFile();
                if (!cache.exists()) {
                    loadRemote(memberId, callback);
                } else {
                    String data;
                    try (FileInputStream in = new FileInputStream(cache)) {
                        data = org.apache.commons.io.IOUtils.toString(in, AppController.kDataCacheCharsetUTF8);
                    } catch (IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        // A read failure goes to the error reporter and does not fall back to the
                        // server.
                        subscriber.onError(e);
                        subscriber.onCompleted();
                        return;
                    }
                    if (TextUtils.isEmpty(data)) {
                        loadRemote(memberId, callback);
                    } else {
                        PostListJson json = JSON.parseObject(data, PostListJson.class);
                        if (json == null || json.jsonArray == null || json.jsonArray.isEmpty()) {
                            loadRemote(memberId, callback);
                        } else if (json.memberId != CacheConfig.getAccountHelper().getMemberId()) {
                            clearCache();
                            loadRemote(memberId, callback);
                        } else {
                            subscriber.onNext(json);
                        }
                    }
                }
                subscriber.onCompleted();
            }

        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<PostListJson>() {
            @Override
            public void call(PostListJson listJson) {
                // The cached page is shown first, its offset is kept for loadMore, then loadRemote
                // replaces it with fresh data.
                callback.onLoaded(listJson.postVisitableList(), listJson.more == 1);
                nextOffset = listJson.offset;
                loadRemote(memberId, callback);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ErrorReporter.report(throwable);
            }
        });
    }

    void loadRemote(final long memberId, final LoadCallback callback) {
        // Always asks for offset 0, restarting paging. An empty response and an error both end in
        // onEmpty; nextOffset changes only on success.
        postApi.fetchCollections(0, memberId).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<PostListJson>() {
            @Override
            public void call(PostListJson listJson) {
                if (listJson == null || listJson.jsonArray == null || listJson.jsonArray.isEmpty()) {
                    callback.onEmpty();
                } else {
                    callback.onLoaded(listJson.postVisitableList(), listJson.more == 1);
                    nextOffset = listJson.offset;
                    // Only the signed-in member's own list is cached, so viewing someone else's
                    // collection never overwrites the file.
                    if (memberId == CacheConfig.getAccountHelper().getMemberId()) {
                        saveCache(listJson);
                    }
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ErrorReporter.report(throwable);
                callback.onEmpty();
            }
        });
    }

    void loadMore(final long memberId, final LoadCallback callback) {
        postApi.fetchCollections(nextOffset, memberId).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<PostListJson>() {
            @Override
            public void call(PostListJson listJson) {
                // Unlike loadRemote, an empty page still goes to onLoaded; only a missing list
                // counts as empty, so the caller sees the end through the empty list or hasMore.
                if (listJson == null || listJson.jsonArray == null) {
                    callback.onEmpty();
                } else {
                    callback.onLoaded(listJson.postVisitableList(), listJson.more == 1);
                    nextOffset = listJson.offset;
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ErrorReporter.report(throwable);
                callback.onEmpty();
            }
        });
    }

    private void saveCache(final PostListJson json) {
        CacheConfig.getThreadPool().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This stamp is what the cache read compares with the current account before using
                // the file.
                json.memberId = CacheConfig.getAccountHelper().getMemberId();
                File cache = cacheFile();
                if (!cache.exists()) {
                    try {
                        cache.createNewFile();
                    } catch (IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
                try (FileOutputStream out = new FileOutputStream(cache)) {
                    org.apache.commons.io.IOUtils.write(JSON.toJSONString(json), out, AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    private File cacheFile() {
        // One fixed file name, so it holds a single account's collection at a time.
        return new File(CacheConfig.getCacheSettings().getCacheDir(), "my_collect.dat");
    }

    /**
     * Runs on the caller's thread; a missing file is a no-op, and a failed delete is only printed.
     */
    void clearCache() {
        File cache = cacheFile();
        if (cache.exists()) {
            try {
                org.apache.commons.io.FileUtils.forceDelete(cache);
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Both methods are called on the main thread; onLoaded may come twice for one load, first from
     * cache, then from the server.
     */
    interface LoadCallback {
        void onLoaded(List<PostItem> list, boolean hasMore);

        void onEmpty();
    }
}
