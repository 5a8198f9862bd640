/*
 * Loads the post list for one feed, first from a local cache file and then from the network, and
 * writes the list back to the cache. The type set by setType picks the branch in load, fetch and
 * saveCache, and the cache file name: "movie" and "game" use partition data, "follow_list" uses
 * the follow feed, and any other value uses the recommend feed. Each load runs on an io thread and
 * reports on the main thread through DataCallback, where failures and empty results become
 * onEmpty. The follow branch keeps a paging offset shared by the cached load and later fetches.
 */
package cn.galbelor.zuiyouLite.ui.slide;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.SlideEvent;
import cn.galbelor.zuiyouLite.json.partition.PartitionRecommendJson;
import cn.galbelor.zuiyouLite.json.post.FollowPostListJson;
import cn.galbelor.zuiyouLite.json.post.RecommendPostListJson;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solvevio.liveeventbus.LiveEventBus;

public class SlideDetailModel extends ViewModel {

    private PostListApi postApi = new PostListApi();

    private String type;
    /**
     * Paging cursor for the follow feed. It is set from the follow cache and from each non-empty
     * follow page, sent on the next follow fetch, and null until one of those succeeds.
     */
    private String offset;

    void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the cached list for the current type; a null or empty type falls to the recommend
     * branch and reads recommend_cache.
     */
    void load(DataCallback callback) {
        if (isPartitionType()) {
            loadPartitionCache(callback);
        } else if (isFollowType()) {
            loadFollowCache(callback);
        } else {
            loadRecentCache(callback);
        }
    }

    /**
     * Reads and parses the partition response that saveCache writes. A read or parse failure, a
     * missing array or an empty list ends in onEmpty; a result is reported with hasMore true.
     */
    private void loadPartitionCache(DataCallback callback) {
        Observable.create(new Observable.OnSubscribe<List<PostItem>>() {
            @Override
            public void call(Subscriber<? super List<PostItem>> subscriber) {
                PartitionRecommendJson json;
                try {
                    String data = FileUtils.readFileToString(getCacheFile(),
                            AppController.kDataCacheCharsetUTF8);
                    json = JSON.parseObject(data, PartitionRecommendJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }
                List<PostItem> postVisitableList = null;
                if (json != null && json.jsonArray != null) {
                    postVisitableList = new ArrayList<PostItem>(json.postVisitableList());
                }

                if (postVisitableList == null || postVisitableList.isEmpty()) {
                    subscriber.onError(new Throwable());
                } else {
                    subscriber.onNext(new ArrayList<>(postVisitableList));
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<PostItem>>() {
            @Override
            public void call(List<PostItem> postItems) {
                if (postItems == null || postItems.isEmpty()) {
                    callback.onEmpty();
                } else {
                    callback.onLoaded(postItems, true);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onEmpty();
            }
        });
    }

    /**
     * Emits the cached follow page only when the file exists, has text and holds a non-empty list.
     * A read error leaves the text null, so it also ends in onEmpty.
     */
    private void loadFollowCache(DataCallback callback) {
        Observable.create(new Observable.OnSubscribe<FollowPostListJson>() {
            @Override
            public void call(Subscriber<? super FollowPostListJson> subscriber) {
                FollowPostListJson json = null;
                File file = getCacheFile();
                if (!file.exists()) {
                    subscriber.onError(new Throwable());
                } else {
                    String readDataStr = null;
                    try {
                        readDataStr = FileUtils.readFileToString(file, AppController.kDataCacheCharsetUTF8);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(readDataStr)) {
                        subscriber.onError(new Throwable());
                    } else {
                        json = JSON.parseObject(readDataStr, FollowPostListJson.class);
                        // The cached list is only valid for the account that saved it
                        if (json != null
                                && json.jsonArray != null
                                && !json.jsonArray.isEmpty()
                                && json.memberId == CacheConfig.getAccountHelper().getUserId()) {
                            subscriber.onNext(json);
                        } else {
                            subscriber.onError(new Throwable());
                        }
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowPostListJson>() {
                    @Override
                    public void call(FollowPostListJson followPostListJson) {
                        // Restoring the cached offset lets the next fetchFollow continue after the
                        // cached page.
                        callback.onLoaded(followPostListJson.postVisitableList(), followPostListJson.more == 1);
                        offset = followPostListJson.offset;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onEmpty();
                    }
                });
    }

    /**
     * Parses the cache file as a JSON array of PostDataBean, the form saveCache writes for
     * non-partition types; a read failure or empty array ends in onEmpty.
     */
    private void loadRecentCache(DataCallback callback) {
        Observable.create(new Observable.OnSubscribe<List<PostItem>>() {
            @Override
            public void call(Subscriber<? super List<PostItem>> subscriber) {
                String readDataStr;
                try {
                    readDataStr = FileUtils.readFileToString(getCacheFile(), AppController.kDataCacheCharsetUTF8);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }

                List<PostDataBean> postVisitables =
                        JSON.parseArray(readDataStr, PostDataBean.class);

                if (postVisitables == null || postVisitables.isEmpty()) {
                    subscriber.onError(new Throwable());
                } else {
                    subscriber.onNext(new ArrayList<PostItem>(postVisitables));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PostItem>>() {
                    @Override
                    public void call(List<PostItem> postItems) {
                        if (postItems == null || postItems.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onLoaded(postItems, true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onEmpty();
                    }
                });
    }

    private boolean isPartitionType() {
        return "movie".equals(type) || "game".equals(type);
    }

    private boolean isFollowType() {
        return "follow_list".equals(type);
    }

    /**
     * The follow cache sits in the cache dir under a fixed name. Every other type uses the app
     * files dir: type "movie" gives recommend_movie, and an empty type gives recommend_cache.
     */
    private File getCacheFile() {
        if (isFollowType()) {
            return new File(CacheConfig.getCacheSettings().getCacheDir(), "follow_post_list.dat");
        } else {
            return new File(BaseApplication.getAppContext().getFilesDir(),
                    "recommend_" + (TextUtils.isEmpty(type) ? "cache" : type));
        }
    }

    /**
     * Requests fresh data for the current type, dispatching the same way as load.
     */
    void fetch(DataCallback callback) {
        if (isPartitionType()) {
            fetchPartition(callback);
        } else if (isFollowType()) {
            fetchFollow(callback);
        } else {
            fetchRecommend(callback);
        }
    }

    /**
     * Asks for the first page in the "up" direction; a null or empty list gives onEmpty, and a
     * list is reported with hasMore true.
     */
    private void fetchPartition(DataCallback callback) {
        postApi.fetchPartitionRecommend(type, 0, type,
                "up", 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PartitionRecommendJson>() {
                    @Override
                    public void call(PartitionRecommendJson json) {
                        if (json == null || json.jsonArray == null || json.jsonArray.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onLoaded(new ArrayList<>(json.postVisitableList()),
                                    true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onEmpty();
                    }
                });
    }

    /**
     * Sends the stored offset. A page is reported with its more flag even when empty, but only a
     * non-empty page moves the offset, so an empty page leaves the cursor where it was.
     */
    private void fetchFollow(DataCallback callback) {
        postApi.fetchFollowPosts(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowPostListJson>() {
                    @Override
                    public void call(FollowPostListJson json) {
                        if (json == null || json.jsonArray == null) {
                            callback.onEmpty();
                        } else {
                            callback.onLoaded(json.postVisitableList(), json.more == 1);

                            if (!json.jsonArray.isEmpty()) {
                                offset = json.offset;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onEmpty();
                    }
                });
    }

    /**
     * An empty but present list still reaches onLoaded with hasMore true; only a null response or
     * null array gives onEmpty.
     */
    private void fetchRecommend(DataCallback callback) {
        postApi.fetchRecommend(type, 0, type, "up")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendPostListJson>() {
                    @Override
                    public void call(RecommendPostListJson json) {
                        if (json == null || json.jsonArray == null) {
                            callback.onEmpty();
                        } else {
                            callback.onLoaded(new ArrayList<>(json.postVisitableList()),
                                    true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onEmpty();
                    }
                });
    }

    /**
     * Saves the page offset and the list for the current type, then posts a SlideEvent on the main
     * thread. The follow type returns before any work and without emitting, so nothing is saved
     * and no event is posted. An empty or null list stores the offset but leaves the old file in
     * place.
     */
    void saveCache(final List<PostItem> list, final int pageOffset) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (isFollowType()) {
                    return;
                }
                // The key is recommend_ plus the type, e.g. recommend_game.
                CacheConfig.getCommonPrefs()
                        .edit()
                        .putInt("recommend_" + type, pageOffset)
                        .apply();

                if (list == null || list.size() == 0) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                    return;
                }

                List<PostItem> sub = new ArrayList<>(list);
                List<PostItem> viewMetaList = new ArrayList<>();
                // Skip cell types that are not written to the cache
                for (int i = 0; i < sub.size(); i++) {
                    // Example: items of local types 1, 21, -1 and 3 leave only the first and last
                    // in the saved list.
                    switch (sub.get(i).localPostType()) {
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                            break;
                        case -1:
                            break;
                        default:
                            PostItem item = sub.get(i);
                            viewMetaList.add(item);
                            break;
                    }
                }

                // Opening the stream replaces the previous file. A write error is only logged, and
                // finally still emits, so the event is posted whether or not the file was written.
                // A partition type's file is the partition page's whole response: the items replace
                // its list and its partition config stays.
                try {
                    String json = JSON.toJSONString(viewMetaList);
                    // The partition file must already exist and parse. A missing file throws, and
                    // a null parse result fails on the next line; either error is logged and the
                    // write is skipped.
                    if (isPartitionType()) {
                        PartitionRecommendJson partition = JSON.parseObject(FileUtils.readFileToString(getCacheFile(),
                                AppController.kDataCacheCharsetUTF8), PartitionRecommendJson.class);
                        partition.jsonArray = JSON.parseArray(json);
                        json = JSON.toJSONString(partition);
                    }
                    FileUtils.writeStringToFile(getCacheFile(), json, AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The event carries the type whose cache write was just done or attempted.
                        LiveEventBus
                                .get()
                                .with(SlideEvent.EVENT)
                                .post(new SlideEvent(type));
                    }
                });
    }

    /**
     * onLoaded gets a list and whether more pages exist; onEmpty covers both no data and any
     * error.
     */
    public interface DataCallback {
        void onLoaded(List<PostItem> list, boolean hasMore);

        void onEmpty();
    }
}
