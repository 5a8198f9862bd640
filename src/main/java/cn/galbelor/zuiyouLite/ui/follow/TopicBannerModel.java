/*
 * Loads topic banners for a listener, showing a cached copy first and refreshing it from the
 * network. loadBanner reads the cache file on an IO thread. A valid cache is delivered on the main
 * thread, marked through bannerLoaded and followed by a network fetch, while a missing, empty or
 * bannerless cache goes straight to the network. fetchBannerFromNetwork delivers the fresh list
 * only when no cached list was shown, and saves any non-empty result for the next load on a
 * background executor. As a ViewModel, it survives configuration changes of the fragment that owns
 * it.
 */
package cn.galbelor.zuiyouLite.ui.follow;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.topic.BannerApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.json.topic.BannerJson;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TopicBannerModel extends ViewModel {

    private BannerApi topicApi = new BannerApi();
    //标志着是否已经从本地缓存文件把数据加载成功
    private boolean bannerLoaded = false;

    /**
     * Example: with a valid cache, onLoaded gets the cached list and the network result is only
     * written to the cache, so fresh banners appear on the next load; with no cache file, onLoaded
     * gets the network list. Either way, an empty or failed network answer calls onEmpty, even
     * after cached banners were shown.
     */
    void loadBanner(final TopicBannerModel.BannerListener listener) {
        Observable.unsafeCreate(new Observable.OnSubscribe<BannerJson>() {
            @Override
            public void call(Subscriber<? super BannerJson> subscriber) {
                File cacheFile = getCacheFile();
                // Reset on every call so that a previous load's flag cannot suppress delivery of
                // this load's network result.
                bannerLoaded = false;
                if (!cacheFile.exists()) {
                    // Called here from the IO thread; its own observeOn still delivers the results
                    // on the main thread.
                    fetchBannerFromNetwork(listener);
                } else {
                    String cache = null;
                    try {
                        cache = FileUtils.readFileToString(cacheFile, AppController.kDataCacheCharsetUTF8);
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                        subscriber.onCompleted();
                        return;
                    }

                    if (TextUtils.isEmpty(cache)) {
                        fetchBannerFromNetwork(listener);
                    } else {
                        // A parsed object with no entries counts as an empty cache and falls
                        // through to the network.
                        BannerJson json = JSON.parseObject(cache, BannerJson.class);
                        if (json == null
                                || json.structList == null
                                || json.structList.isEmpty()) {
                            fetchBannerFromNetwork(listener);
                        } else {
                            subscriber.onNext(json);
                        }
                    }
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BannerJson>() {
                    @Override
                    public void call(BannerJson json) {
                        listener.onLoaded(json.structList);
                        // Set before the fetch so the network result is saved without being
                        // delivered a second time.
                        bannerLoaded = true;
                        fetchBannerFromNetwork(listener);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        // An unreadable or malformed cache is loaded from the network instead.
                        fetchBannerFromNetwork(listener);
                    }
                });
    }

    private void fetchBannerFromNetwork(final BannerListener listener) {
        topicApi.loadBanner()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BannerJson>() {
                    @Override
                    public void call(BannerJson json) {
                        if (json == null
                                || json.structList == null
                                || json.structList.isEmpty()) {
                            listener.onEmpty();
                            return;
                        }
                        // When the cache was already shown, the newer list is only stored.
                        if (!bannerLoaded) {
                            listener.onLoaded(json.structList);
                        }
                        // Only non-empty results get this far, so an empty answer never overwrites
                        // a cache that holds banners.
                        saveBannerCache(json);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        // A failed request is reported and then treated like an empty answer.
                        listener.onEmpty();
                    }
                });
    }

    private void saveBannerCache(final BannerJson json) {
        // The file is written off the main thread, on the shared background executor.
        CacheConfig.getThreadPool().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File cacheFile = getCacheFile();
                if (!cacheFile.exists()) {
                    try {
                        cacheFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Writes the whole JSON, replacing any earlier content; a failure is only
                    // printed.
                    FileUtils.writeStringToFile(cacheFile, JSON.toJSONString(json),
                            AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private File getCacheFile() {
        // Fixed name in the cache directory, used for both reading and writing.
        String fileName = "topic_banner_v2.dat";
        return new File(CacheConfig.getCacheSettings().getCacheDir(), fileName);
    }

    /**
     * Both callbacks are invoked from subscribers that observe on the main thread.
     */
    public interface BannerListener {
        void onLoaded(List<ActivityConfigInfo> banners);

        void onEmpty();
    }

}
