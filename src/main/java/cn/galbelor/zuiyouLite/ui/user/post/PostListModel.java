/*
 * Loads the post lists shown on a user page, choosing by MemberDetailType between the signed-in
 * account's own posts, its liked posts, and another member's posts or liked posts. For the
 * account's own two lists, a non-refresh load first reads a JSON cache file on an IO thread and
 * delivers it on the main thread, then fetches from the network. Each successful own-list network
 * fetch rewrites that file on the shared thread pool. Results reach the caller only through
 * PostListCallback, with onEmpty also standing for network failures. Paging state lives in two
 * fields, lastTime for post lists and likedCursor for liked lists; each is updated after every
 * delivered page and read by loadNextPage.
 */
package cn.galbelor.zuiyouLite.ui.user.post;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.json.member.MemberLikedJson;
import cn.galbelor.zuiyouLite.json.post.PostListJson;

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

public class PostListModel extends ViewModel {

    /**
     * One API instance serves every fetch in this model.
     */
    private PostListApi postApi = new PostListApi();

    /**
     * Time cursor taken from the last delivered page of a post list (own or another member's); 0
     * asks for the newest page. One field serves both lists and is overwritten by whichever loaded
     * last, so a first-page load of the same type must precede loadNextPage.
     */
    private long lastTime = 0;
    /**
     * Cursor string (nextCb) from the last delivered liked-posts page; the first-page fetches pass
     * an empty string in its place.
     */
    private String likedCursor = "";

    /**
     * Lets the owner reset or restore the time cursor, for example 0 so the next page load starts
     * again from the newest posts.
     */
    void setLastTime(long time) {
        lastTime = time;
    }

    /**
     * First-page entry point. With refresh set, the account's own lists go straight to the
     * network; otherwise the cache is shown first. Another member's lists have no cache and always
     * hit the network, and memberId is read only for those two types.
     */
    void loadPosts(@Nonnull FragmentPostList.MemberDetailType type,
                   long memberId, boolean refresh, @Nonnull PostListCallback callback) {
        switch (type) {
            case MY_POST:
                if (refresh) {
                    loadMyPostsFromNetwork(callback);
                } else {
                    loadMyPostsFromCache(callback);
                }
                break;
            case MY_LIKED_POST:
                if (refresh) {
                    loadMyLikedPostsFromNetwork(callback);
                } else {
                    loadMyLikedPostsFromCache(callback);
                }
                break;
            case MEMBER_POST:
                loadMemberPosts(memberId, callback);
                break;
            case MEMBER_LIKED_POST:
                loadMemberLikedPosts(memberId, callback);
                break;
            default:
                break;
        }
    }

    private void loadMyPostsFromCache(@Nonnull final PostListCallback callback) {
        // The stream emits either one cached PostListJson or nothing. Every fallback calls
        // loadMyPostsFromNetwork directly instead of emitting, so the subscriber below only sees
        // cache data that passed all checks.
        Observable.unsafeCreate(new Observable.OnSubscribe<PostListJson>() {
            @Override
            public void call(Subscriber<? super PostListJson> subscriber) {
                File cacheFile = getMyPostFile();
                // getMyPostFile creates a missing file, so a first run usually reaches the
                // empty-string branch below; this branch is taken only when that creation failed.
                if (!cacheFile.exists()) {
                    // 缓存文件不存在，请求网络
                    loadMyPostsFromNetwork(callback);
                } else {
                    try {
                        String jsonString;
                        try {
                            jsonString = FileUtils.readFileToString(cacheFile, AppController.kDataCacheCharsetUTF8);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A read failure ends the stream with an error that is only reported.
                            // Nothing is delivered and no network fetch follows.
                            subscriber.onError(e);
                            subscriber.onCompleted();
                            return;
                        }

                        if (TextUtils.isEmpty(jsonString)) {
                            // 本地数据为空，请求网络
                            loadMyPostsFromNetwork(callback);
                        } else {
                            // 本地数据不为空
                            PostListJson json = JSON.parseObject(jsonString, PostListJson.class);
                            // A cache that parses to null, has no list or has an empty list is
                            // treated like a missing cache.
                            if (json == null || json.jsonArray == null || json.jsonArray.isEmpty()) {
                                loadMyPostsFromNetwork(callback);
                            } else {
                                // Saved files are stamped with the account's member id, so data
                                // left by another account is discarded. clearCache removes both
                                // own-list cache files, not just this one.
                                if (json.memberId != CacheConfig.getAccountHelper().getMemberId()) {
                                    //本地数据与账户ID不匹配，清除缓存，请求网络
                                    clearCache();
                                    loadMyPostsFromNetwork(callback);
                                } else {
                                    // This is the only place the subscriber receives data;
                                    // onCompleted below then ends the stream.
                                    subscriber.onNext(json);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse and other runtime failures are reported and fall back to the
                        // network, so a corrupt file does not leave the list blank.
                        ErrorReporter.report(e);
                        loadMyPostsFromNetwork(callback);
                    }
                }
                // Reached on every path except the read failure, which has already completed and
                // returned.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object json) {
                        PostListJson listJson = (PostListJson) json;

                        // hasMore is true only when the more flag equals 1. lastTime is taken from
                        // the cached page, so a next-page load continues after it until the
                        // network result replaces it.
                        callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                        lastTime = listJson.time;

                        // 异步加载网络数据
                        loadMyPostsFromNetwork(callback);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object obj) {
                        ErrorReporter.report((Throwable) obj);
                    }
                });
    }

    /**
     * Returns my_post.dat in the cache directory. It creates the file when absent and replaces a
     * directory of that name with an empty file. Creation errors are only printed, so the returned
     * file may still not exist.
     */
    private File getMyPostFile() {
        File cacheFile = new File(CacheConfig.getCacheSettings().getCacheDir(), "my_post.dat");
        if (cacheFile.exists()) {
            // 缓存文件存在，但却是一个目录，删除目录
            if (cacheFile.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(cacheFile);
                    cacheFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 缓存文件不存在，创建文件
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cacheFile;
    }

    private void loadMyPostsFromNetwork(@Nonnull final PostListCallback callback) {
        // Always fetches the newest page (time 0). An empty list still overwrites the cache, so
        // old posts are not shown from cache next time. A null body or list leaves the cache
        // untouched and reports onEmpty.
        postApi.fetchMyPosts(0).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object json) {
                PostListJson listJson = (PostListJson) json;

                if (listJson != null && listJson.jsonArray != null) {
                    if (listJson.jsonArray.isEmpty()) {
                        saveMyPostsToCache(listJson);
                        callback.onEmpty();
                    } else {
                        callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                        lastTime = listJson.time;
                        // The cache write comes after the callback and runs on another thread, so
                        // the UI update does not wait for disk.
                        saveMyPostsToCache(listJson);
                    }
                } else {
                    callback.onEmpty();
                }
            }
        }, new Action1() {
            @Override
            public void call(Object e) {
                // Network errors are reported and shown as an empty list; the cache is not
                // changed.
                ErrorReporter.report((Throwable) e);
                callback.onEmpty();
            }
        });
    }

    /**
     * Sets the current member id on the passed JSON object itself, then writes its serialised form
     * over the whole file on the shared executor. The id is read at write time, not at fetch time.
     */
    private void saveMyPostsToCache(final PostListJson listJson) {
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                listJson.memberId = CacheConfig.getAccountHelper().getMemberId();
                File cacheFile = getMyPostFile();
                if (!cacheFile.exists()) {
                    try {
                        cacheFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    FileUtils.writeStringToFile(cacheFile, JSON.toJSONString(listJson),
                            AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    // Write failures are only printed; the caller is never told.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same cache-then-network flow as loadMyPostsFromCache, but for liked posts stored as
     * MemberLikedJson. A parse failure here is caught on its own, reported, and treated as an
     * empty cache.
     */
    private void loadMyLikedPostsFromCache(@Nonnull final PostListCallback callback) {
        Observable.unsafeCreate(new Observable.OnSubscribe<MemberLikedJson>() {
            @Override
            public void call(Subscriber<? super MemberLikedJson> subscriber) {
                File cacheFile = getMyLikedPostFile();
                // getMyLikedPostFile never creates the file, so a first run takes this branch
                // straight to the network.
                if (!cacheFile.exists()) {
                    // 缓存文件不存在，请求网络
                    loadMyLikedPostsFromNetwork(callback);
                } else {
                    String jsonString = "";
                    try {
                        jsonString = FileUtils.readFileToString(cacheFile, AppController.kDataCacheCharsetUTF8);
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                        subscriber.onCompleted();
                        return;
                    }

                    if (TextUtils.isEmpty(jsonString)) {
                        // 本地数据为空，请求网络
                        loadMyLikedPostsFromNetwork(callback);
                    } else {
                        // 本地数据不为空
                        MemberLikedJson json;
                        try {
                            json = JSON.parseObject(jsonString, MemberLikedJson.class);
                        } catch (Exception e) {
                            ErrorReporter.report(e);
                            json = null;
                        }
                        // A null parse result, a missing list or an empty list all mean there is
                        // nothing to show from cache.
                        if (json == null || json.jsonArray == null || json.jsonArray.isEmpty()) {
                            loadMyLikedPostsFromNetwork(callback);
                        } else {
                            // If the account does not match, both cache files are cleared before
                            // refetching.
                            if (json.memberId != CacheConfig.getAccountHelper().getMemberId()) {
                                //本地数据与账户ID不匹配，清除缓存，请求网络
                                clearCache();
                                loadMyLikedPostsFromNetwork(callback);
                            } else {
                                subscriber.onNext(json);
                            }
                        }
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object json) {
                        MemberLikedJson listJson = (MemberLikedJson) json;
                        callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                        // Liked lists page by the nextCb cursor rather than by time, so the cached
                        // cursor is kept for a following loadNextPage.
                        likedCursor = listJson.nextCb;

                        // The network fetch that follows calls onPostsLoaded a second time and
                        // overwrites likedCursor with the fresh value.
                        loadMyLikedPostsFromNetwork(callback);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object obj) {
                        ErrorReporter.report((Throwable) obj);
                    }
                });
    }

    /**
     * Unlike getMyPostFile, this only builds the path; callers check existence themselves.
     */
    private File getMyLikedPostFile() {
        return new File(CacheConfig.getCacheSettings().getCacheDir(), "my_liked_post.dat");
    }

    private void loadMyLikedPostsFromNetwork(@Nonnull final PostListCallback callback) {
        // Uses the signed-in account's id and an empty cursor to get the first liked page. As with
        // own posts, an empty result still overwrites the cache.
        postApi.fetchMemberLikedPosts(CacheConfig.getAccountHelper().getMemberId(), "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object json) {
                        MemberLikedJson listJson = (MemberLikedJson) json;

                        if (listJson != null && listJson.jsonArray != null) {
                            if (listJson.jsonArray.isEmpty()) {
                                saveMyLikedPostsToCache(listJson);
                                callback.onEmpty();
                            } else {
                                callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                                likedCursor = listJson.nextCb;
                                saveMyLikedPostsToCache(listJson);
                            }
                        } else {
                            callback.onEmpty();
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object e) {
                        ErrorReporter.report((Throwable) e);
                        callback.onEmpty();
                    }
                });
    }

    /**
     * Mirrors saveMyPostsToCache for the liked-posts file, stamping the current member id before
     * writing.
     */
    private void saveMyLikedPostsToCache(final MemberLikedJson likedJson) {
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                likedJson.memberId = CacheConfig.getAccountHelper().getMemberId();
                File cacheFile = getMyLikedPostFile();
                if (!cacheFile.exists()) {
                    try {
                        cacheFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    FileUtils.writeStringToFile(cacheFile, JSON.toJSONString(likedJson),
                            AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Another member's posts are never cached. An empty or missing list goes to onEmpty, and
     * lastTime changes only when posts were delivered.
     */
    private void loadMemberPosts(long memberId, @Nonnull final PostListCallback callback) {
        postApi.fetchUserPosts(memberId, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object json) {
                        PostListJson listJson = (PostListJson) json;

                        if (listJson == null ||
                                listJson.jsonArray == null ||
                                listJson.jsonArray.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                            lastTime = listJson.time;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object e) {
                        ErrorReporter.report((Throwable) e);
                        callback.onEmpty();
                    }
                });
    }

    private void loadMemberLikedPosts(long memberId, @Nonnull final PostListCallback callback) {
        // The first liked page of any member uses the empty cursor; likedCursor is shared with the
        // account's own liked list.
        postApi.fetchMemberLikedPosts(memberId, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object json) {
                        MemberLikedJson listJson = (MemberLikedJson) json;

                        if (listJson == null ||
                                listJson.jsonArray == null ||
                                listJson.jsonArray.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                            likedCursor = listJson.nextCb;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object e) {
                        ErrorReporter.report((Throwable) e);
                        callback.onEmpty();
                    }
                });
    }

    /**
     * Continues the list of the given type, using lastTime for post lists and likedCursor for
     * liked lists. Both cursors must have been set by a prior load of that same type.
     */
    void loadNextPage(@Nonnull FragmentPostList.MemberDetailType type,
                      long memberId, @Nonnull PostListCallback callback) {
        switch (type) {
            case MY_POST:
                loadMyPostsNextPage(callback);
                break;
            case MY_LIKED_POST:
                loadMyLikedPostsNextPage(callback);
                break;
            case MEMBER_POST:
                loadMemberPostsNextPage(memberId, callback);
                break;
            case MEMBER_LIKED_POST:
                loadMemberLikedPostsNextPage(memberId, callback);
                break;
            default:
                break;
        }
    }

    private void loadMyPostsNextPage(@Nonnull final PostListCallback callback) {
        postApi.fetchMyPosts(lastTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object json) {
                PostListJson listJson = (PostListJson) json;

                // Unlike first-page loads, an empty list does not trigger onEmpty here. It is
                // passed to onPostsLoaded, so the callback still receives hasMore.
                if (listJson == null || listJson.jsonArray == null) {
                    callback.onEmpty();
                } else {
                    callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                    // Advances the cursor. For example, if the first page returned time T1 and
                    // this page returns T2, the next call requests fetchMyPosts(T2).
                    lastTime = listJson.time;
                }
            }
        }, new Action1() {
            @Override
            public void call(Object e) {
                ErrorReporter.report((Throwable) e);
                callback.onEmpty();
            }
        });
    }

    private void loadMyLikedPostsNextPage(@Nonnull final PostListCallback callback) {
        // Passes the stored nextCb. If no liked page has been loaded yet, the cursor is still
        // empty and the first page is requested again.
        postApi.fetchMemberLikedPosts(CacheConfig.getAccountHelper().getMemberId(), likedCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object json) {
                        MemberLikedJson listJson = (MemberLikedJson) json;

                        // Same rule as the other next-page loads: only a null body or list counts
                        // as empty.
                        if (listJson == null || listJson.jsonArray == null) {
                            callback.onEmpty();
                        } else {
                            callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                            likedCursor = listJson.nextCb;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object e) {
                        ErrorReporter.report((Throwable) e);
                        callback.onEmpty();
                    }
                });
    }

    private void loadMemberPostsNextPage(long memberId, @Nonnull final PostListCallback callback) {
        // Shares lastTime with the own-posts list, so this must follow loadMemberPosts for the
        // same memberId.
        postApi.fetchUserPosts(memberId, lastTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object json) {
                        PostListJson listJson = (PostListJson) json;

                        if (listJson == null || listJson.jsonArray == null) {
                            callback.onEmpty();
                        } else {
                            callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                            lastTime = listJson.time;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object e) {
                        ErrorReporter.report((Throwable) e);
                        callback.onEmpty();
                    }
                });
    }

    private void loadMemberLikedPostsNextPage(long memberId, @Nonnull final PostListCallback callback) {
        // Shares likedCursor with the account's liked list, so this must follow
        // loadMemberLikedPosts for the same memberId.
        postApi.fetchMemberLikedPosts(memberId, likedCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object json) {
                        MemberLikedJson listJson = (MemberLikedJson) json;

                        if (listJson == null || listJson.jsonArray == null) {
                            callback.onEmpty();
                        } else {
                            callback.onPostsLoaded(listJson.postVisitableList(), listJson.more == 1);
                            likedCursor = listJson.nextCb;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object e) {
                        ErrorReporter.report((Throwable) e);
                        callback.onEmpty();
                    }
                });
    }

    /**
     * Removes both own-list cache files. The account-mismatch checks call this so that neither
     * list shows another account's data.
     */
    void clearCache() {
        deleteMyPostCache();
        deleteCachedPostFile();
    }

    void deleteMyPostCache() {
        // getMyPostFile recreates the file if it is absent, so the existence check normally passes
        // and the delete then leaves no file behind.
        File cacheFile = getMyPostFile();
        if (cacheFile.exists()) {
            try {
                FileUtils.forceDelete(cacheFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void deleteCachedPostFile() {
        // Deletes the liked-posts cache file; a missing file is skipped and delete errors are only
        // printed.
        File cacheFile = getMyLikedPostFile();
        if (cacheFile.exists()) {
            try {
                FileUtils.forceDelete(cacheFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the result of every load. onPostsLoaded carries a page and whether more exist;
     * onEmpty covers empty first pages, null responses and every network error.
     */
    interface PostListCallback {

        void onPostsLoaded(List<PostItem> posts, boolean hasMore);

        void onEmpty();

    }
}
