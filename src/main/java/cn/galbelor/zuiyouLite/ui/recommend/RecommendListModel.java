/*
 * ViewModel that loads the recommend feed for one navigator tag, either from the network or from a
 * per-tag file cache. setNavigatorTag must be called first: without it, loadPosts reports onEmpty,
 * and the cache file falls back to a shared name. loadPosts stamps the refresh time and registers
 * a guest if there is no user id, then requestPosts fetches on an IO thread and delivers to
 * LoadCallback on the main thread. saveCache and clearCache write the cache file on the app thread
 * pool, and loadCache reads it back on an IO thread with results on the main thread.
 */
package cn.galbelor.zuiyouLite.ui.recommend;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.AppConfig;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.post.RecommendPostListJson;
import cn.galbelor.zuiyouLite.location.LocationReporter;

import com.alibaba.fastjson.JSON;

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
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecommendListModel extends ViewModel {

    /**
     * Created in the constructor and recreated lazily in requestPosts if it is null.
     */
    private PostListApi postApi;
    private NavigatorTag navigatorTag;

    public RecommendListModel() {
        super();
        postApi = new PostListApi();
    }


    public void setNavigatorTag(NavigatorTag navigatorTag) {
        this.navigatorTag = navigatorTag;
    }

    public void loadPosts(final String cursor, final boolean refresh, final LoadCallback callback) {

        // With no tag, nothing is requested and no refresh time is stored.
        if (navigatorTag == null) {
            callback.onEmpty();
            return;
        }

        // The refresh time is stored per tag before the request runs, so a failed load still
        // updates it. apply writes it asynchronously.
        CacheConfig.getCommonPrefs().edit()
                .putLong(AppConfig.getRefreshRecommendKey(navigatorTag.ename), System.currentTimeMillis())
                .apply();

        // A user id of 0 or less means no account exists, so a guest is registered first. If that
        // registration fails, the caller is told onEmpty, as for a failed request.
        if (CacheConfig.getAccountHelper().getUserId() <= 0) {
            AccountManager.getInstance().registerGuest(new AccountManager.RegisterCallback() {
                @Override
                public void onResult(boolean success, Throwable throwable) {
                    if (success) {
                        requestPosts(cursor, refresh, callback);
                    } else {
                        callback.onEmpty();
                    }
                }
            });
        } else {
            requestPosts(cursor, refresh, callback);
        }
    }

    private void requestPosts(String cursor, boolean refresh, final LoadCallback callback) {
        if (postApi == null) {
            postApi = new PostListApi();
        }

        // The boolean refresh is sent as 1 or 0. The cursor is passed through unchanged for
        // paging.
        postApi.fetchRecommend(navigatorTag.ename, refresh ? 1 : 0, navigatorTag.name, cursor)
                .subscribeOn(Schedulers.io())
                .map(new Func1<RecommendPostListJson, RecommendPostListJson>() {
                    @Override
                    public RecommendPostListJson call(RecommendPostListJson jsonObject) {
                        // This map step runs on the IO thread, before observeOn. It bumps the
                        // location counter once per response, and only for the "all" tag, compared
                        // case-insensitively.
                        if ("all".equalsIgnoreCase(navigatorTag.ename)) {
                            LocationReporter.incrementLocationCounter();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendPostListJson>() {
                    @Override
                    public void call(RecommendPostListJson jsonObject) {
                        // A null response or a null jsonArray is reported as empty rather than as
                        // an empty list.
                        if (jsonObject == null || jsonObject.jsonArray == null) {
                            callback.onEmpty();
                        } else {
                            callback.onLoaded(jsonObject.postVisitableList());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network and parse errors reach the caller only as onEmpty, and the
                        // throwable goes to ErrorReporter.
                        callback.onEmpty();
                        ErrorReporter.report(throwable);
                    }
                });
    }

    public void saveCache(final List<PostItem> list) {
        // A null or empty list leaves the existing cache file untouched.
        if (list == null || list.size() == 0) {
            return;
        }
        // The copy is filtered on the calling thread, so later changes to the caller's list do not
        // affect what is written.
        final List<PostItem> copy = new ArrayList<>(list);
        final List<PostItem> cacheList = new ArrayList<>();

        // Post types 20-23 and -1 are not written to the cache
        for (int i = 0; i < copy.size(); i++) {
            PostItem data = copy.get(i);
            if (data.localPostType() != 20
                    && data.localPostType() != 21
                    && data.localPostType() != 22
                    && data.localPostType() != 23
                    && data.localPostType() != -1) {
                cacheList.add(data);
            }
        }
        // Writing happens on the shared thread pool and replaces the whole file. Exceptions are
        // only printed, so the caller never learns about a failed write.
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(cacheFile());
                    IOUtils.write(JSON.toJSONString(cacheList), out,
                            AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(out);
                }
            }
        });

    }

    /**
     * Overwrites the cache file's content on the thread pool rather than deleting the file.
     */
    public void clearCache() {
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(cacheFile());
                    IOUtils.write(JSON.toJSONString(""), out,
                            AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(out);
                }
            }
        });
    }

    public void loadCache(final LoadCallback callback) {
        Observable.unsafeCreate(new Observable.OnSubscribe<List<PostDataBean>>() {
            @Override
            public void call(Subscriber<? super List<PostDataBean>> subscriber) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(cacheFile());
                    final String content = IOUtils.toString(in,
                            AppController.kDataCacheCharsetUTF8);
                    List<PostDataBean> posts = JSON.parseArray(content, PostDataBean.class);
                    subscriber.onNext(posts);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    // Returning here skips onCompleted, so an error is never followed by
                    // completion.
                    return;
                } finally {
                    IOUtils.closeQuietly(in);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PostDataBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onEmpty();
                        }
                    }

                    @Override
                    public void onNext(List<PostDataBean> postDataBeans) {
                        // A null parse result is reported as empty. Every branch checks callback
                        // for null, so loadCache accepts a null callback.
                        if (callback != null && postDataBeans != null) {
                            callback.onLoaded(postDataBeans);
                        } else if (callback != null) {
                            callback.onEmpty();
                        }
                    }
                });
    }

    /**
     * Each tag gets its own file in the app's files directory. For example, ename "all" gives
     * recommend_all, and a missing tag gives recommend_cache.
     */
    private File cacheFile() {
        return new File(BaseApplication.getAppContext().getFilesDir(),
                "recommend_" + (navigatorTag != null ? navigatorTag.ename : "cache"));
    }

    /**
     * requestPosts and loadCache call these on the main thread. onEmpty covers no tag, failed
     * guest registration, null data and errors.
     */
    public interface LoadCallback {
        public void onLoaded(List<PostDataBean> posts);

        public void onEmpty();
    }
}
