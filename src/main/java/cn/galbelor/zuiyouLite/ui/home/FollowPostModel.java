/*
 * Holds the follow feed's paging state and loads posts three ways: from a JSON cache file, as a
 * fresh first page, or as the next page after the saved offset. Network and file reads run on the
 * RxJava io scheduler, results reach the caller on the main thread through FollowPostCallback, and
 * cache writes run on a shared thread pool. loadCache and refresh set latestPostId and offset, and
 * loadMore advances offset. With the initial empty offset, loadMore therefore requests the same
 * page as refresh. The cache file is replaced by each new first page, extended by each later page,
 * and stamped with the member id.
 */
package cn.galbelor.zuiyouLite.ui.home;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.json.post.FollowPostListJson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solvevio.components.log.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FollowPostModel extends ViewModel {

    private PostListApi postApi = new PostListApi();
    /**
     * Paging cursor for loadMore. The empty string asks the server for the first page.
     */
    private String offset = "";
    /**
     * Id of the first post last delivered, used by refresh to tell that nothing new arrived. It
     * stays 0 until a load succeeds.
     */
    private long latestPostId;

    void loadCache(final FollowPostCallback callback) {
        Observable.create(new Observable.OnSubscribe<FollowPostListJson>() {
            @Override
            public void call(Subscriber<? super FollowPostListJson> subscriber) {
                // Runs on an io thread because of the subscribeOn below, so the file read never
                // blocks the main thread.
                loadFromFile(subscriber);
            }

            private void loadFromFile(Subscriber<? super FollowPostListJson> subscriber) {
                File loadFile = getCacheFile();
                // A missing file, empty content, no posts, or a cache written for another member
                // all reach the error action, which calls onFailed.
                if (!loadFile.exists()) {
                    subscriber.onError(new Throwable("缓存文件不存在"));
                } else {
                    String dataJson = null;
                    try {
                        dataJson = FileUtils.readFileToString(loadFile, AppController.kDataCacheCharsetUTF8);
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(new Throwable("获取数据失败"));
                    }

                    if (TextUtils.isEmpty(dataJson)) {
                        subscriber.onError(new Throwable("获取数据失败"));
                    } else {
                        FollowPostListJson parseResult = JSON.parseObject(dataJson, FollowPostListJson.class);
                        // the cache is only used when it belongs to the current member
                        if (parseResult == null || parseResult.jsonArray == null || parseResult.jsonArray.isEmpty() || parseResult.memberId != CacheConfig.getAccountHelper().getMemberId()) {
                            subscriber.onError(new Throwable("缓存数据为空"));
                        } else {
                            subscriber.onNext(parseResult);
                        }
                    }
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowPostListJson>() {
                    @Override
                    public void call(FollowPostListJson cacheResult) {
                        // A successful cache load seeds latestPostId and offset. Later refresh
                        // calls compare against the cached first post, and loadMore continues
                        // after the cached pages.
                        List<PostItem> posts = cacheResult.postVisitableList();
                        callback.onPostsLoaded(posts, cacheResult.more == 1);
                        latestPostId = posts.get(0).getId();
                        offset = cacheResult.offset;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        callback.onFailed();
                    }
                });
    }

    void refresh(final FollowPostCallback callback) {
        // Guests get no feed, and their cache file is deleted so a later loadCache also fails.
        if (CacheConfig.getAccountHelper().isGuest()) {
            callback.onFailed();
            clearCache();
            return;
        }
        // The empty offset always fetches the first page, whatever offset is currently stored.
        postApi.fetchFollowPosts("").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowPostListJson>() {
                    @Override
                    public void call(FollowPostListJson followList) {
                        // An empty first page counts as a failure rather than an empty result, and
                        // the existing cache is kept.
                        if (followList == null || followList.jsonArray == null || followList.jsonArray.isEmpty()) {
                            callback.onFailed();
                            return;
                        }

                        List<PostItem> newPosts = followList.postVisitableList();
                        // nothing new when the first post is still the one shown
                        if (newPosts.isEmpty() || newPosts.get(0).getId() == latestPostId) {
                            callback.onPostsLoaded(new ArrayList<PostItem>(), followList.more == 1);
                        } else {
                            callback.onPostsLoaded(newPosts, followList.more == 1);
                            latestPostId = newPosts.get(0).getId();
                            offset = followList.offset;
                            // true makes saveToCache replace the cached posts rather than append
                            // to them.
                            saveToCache(followList, true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onFailed();
                    }
                });
    }

    void loadMore(final FollowPostCallback callback) {
        postApi.fetchFollowPosts(offset).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowPostListJson>() {
                    @Override
                    public void call(FollowPostListJson nextPage) {
                        // Only a null response or null array counts as failure. An empty array is
                        // passed on as an empty list with its more flag, so the caller can stop
                        // paging, while offset and the cache stay as they were.
                        if (nextPage == null || nextPage.jsonArray == null) {
                            callback.onFailed();
                            return;
                        }

                        callback.onPostsLoaded(nextPage.postVisitableList(), nextPage.more == 1);

                        if (nextPage.jsonArray.isEmpty()) {
                            return;
                        }

                        // Appends this page to the cache, then advances offset so the next call
                        // fetches the following page.
                        saveToCache(nextPage, false);
                        offset = nextPage.offset;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onFailed();
                    }
                });
    }

    /**
     * Merges a page into the cache file on a background executor. Empty pages return early, so the
     * file is never rewritten with nothing added.
     */
    private void saveToCache(final FollowPostListJson newData, final boolean isRefresh) {

        if (newData.jsonArray == null || newData.jsonArray.isEmpty()) {
            return;
        }
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File dataFile = getCacheFile();
                if (!dataFile.exists()) {
                    try {
                        // A failure here is only logged. If the file is still absent, the read
                        // below throws, that is caught, and a fresh object is built.
                        dataFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FollowPostListJson parseResult = null;
                try {
                    String dataJson = FileUtils.readFileToString(dataFile, AppController.kDataCacheCharsetUTF8);
                    if (!TextUtils.isEmpty(dataJson)) {
                        parseResult = JSON.parseObject(dataJson, FollowPostListJson.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (parseResult == null) {
                    parseResult = new FollowPostListJson();
                }
                if (parseResult.jsonArray == null) {
                    parseResult.jsonArray = new JSONArray();
                }
                if (isRefresh) {
                    parseResult.jsonArray.clear();
                }
                // If the cache holds 20 posts and loadMore saves 10, the file then holds 30, with
                // the new page's offset and more. A refresh of 20 posts leaves exactly those 20.
                parseResult.jsonArray.addAll(newData.jsonArray);
                parseResult.offset = newData.offset;
                parseResult.more = newData.more;
                // The current member id is stamped here; loadCache rejects the file if the id
                // later differs.
                parseResult.memberId = CacheConfig.getAccountHelper().getMemberId();

                String saveData = JSON.toJSONString(parseResult);
                try {
                    // The whole file is rewritten on each save; a write failure is only logged and
                    // leaves the callback results unaffected.
                    FileUtils.writeStringToFile(dataFile, saveData, AppController.kDataCacheCharsetUTF8);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used by refresh for guests. A missing file is a no-op, and a failed delete is only logged.
     */
    void clearCache() {
        File dataFile = getCacheFile();
        if (!dataFile.exists()) {
            return;
        }

        try {
            FileUtils.forceDelete(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getCacheFile() {
        // A single fixed file name under the cache dir, shared by every method here. Only the
        // stored memberId separates accounts.
        return new File(CacheConfig.getCacheSettings().getCacheDir(), "follow_post_list.dat");
    }

    /**
     * In this class, both methods are called from the main thread, since every load observes on
     * AndroidSchedulers.mainThread.
     */
    public interface FollowPostCallback {

        void onPostsLoaded(List<PostItem> postItems, boolean hasMore);

        void onFailed();
    }
}
