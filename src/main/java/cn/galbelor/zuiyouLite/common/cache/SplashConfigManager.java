/*
 * Keeps the splash configuration, which holds a list of timed activity entries, both in memory and
 * in splash_config.json under the app files directory. refreshSplashConfig reads the cached file
 * on an RxJava io thread and passes its version, with a screen-density bucket, to
 * ConfigApi.fetchSplashConfig. A response with a positive version replaces the in-memory config
 * and overwrites the file. getActivityConfig reads the shared config field, so it returns defaults
 * until one of these steps has set it. The field is written on io threads and read by the caller's
 * thread.
 */
package cn.galbelor.zuiyouLite.common.cache;

import android.content.Context;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.FileUtils;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.api.config.ConfigApi;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.json.config.SplashConfigJson;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SplashConfigManager {

    static class InstanceHolder {
        private static SplashConfigManager instance = new SplashConfigManager();
    }

    public static SplashConfigManager getInstance() {
        return SplashConfigManager.InstanceHolder.instance;
    }

    private SplashConfigManager() {
    }

    /**
     * Null until the disk read or the server response yields a version above zero; both steps
     * write it.
     */
    private SplashConfigJson config;

    /**
     * Loads the cached splash config from disk, then asks the server for a newer one
     * and stores it back to disk when it is valid.
     */
    public void refreshSplashConfig() {

        // An unreadable cache file is treated like a missing one: no config, version 0. The
        // chain then still fetches from the server.
        Observable.unsafeCreate(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    SplashConfigJson configJson = JSON.parseObject(
                            FileUtils.readFileToString(new File(BaseApplication.getAppContext().getFilesDir(), "splash_config.json"), "utf-8"),
                            SplashConfigJson.class);
                    // Only a positive version counts as a cached config, so the server is sent 0
                    // when the file holds version 0 or less.
                    if (configJson != null && configJson.version > 0) {
                        config = configJson;
                        subscriber.onNext(configJson.version);
                    } else {
                        subscriber.onNext(0L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onNext(0L);
                }
                // Each path emits exactly one value before completing, so flatMap makes exactly
                // one fetch per refresh.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<? extends SplashConfigJson>>() {
                    @Override
                    public Observable<? extends SplashConfigJson> call(Long version) {
                        return new ConfigApi().fetchSplashConfig(getDensityBucket(BaseApplication.getAppContext()), version);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<SplashConfigJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch only prints the trace; config keeps whatever the disk
                        // read set.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(SplashConfigJson configJson) {
                        // The file is overwritten, not appended to, so the next refresh reads this
                        // response and sends its version.
                        if (configJson != null && configJson.version > 0) {
                            config = configJson;
                            File file = new File(BaseApplication.getAppContext().getFilesDir(), "splash_config.json");
                            try {
                                org.apache.commons.io.FileUtils.writeStringToFile(file, JSON.toJSONString(configJson), "utf-8", false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public ActivityConfigInfo getActivityConfig() {
        // Seconds, because each entry's st and et are compared against this value.
        long time = System.currentTimeMillis() / 1000;
        if (config == null || config.list == null || config.list.size() == 0) {
            // A fresh empty ActivityConfigInfo rather than null, so callers always get an object.
            return new ActivityConfigInfo();
        }

        for (ActivityConfigInfo activityConfigInfo : config.list) {
            if (activityConfigInfo != null) {
                // Both bounds are strict, and the first matching entry in list order wins.
                // Example: st=100 and et=200 match at time 150 but not at 100 or 200.
                if (activityConfigInfo.st < time && activityConfigInfo.et > time) {
                    return activityConfigInfo;
                }
            }
        }
        return new ActivityConfigInfo();
    }

    private String getDensityBucket(Context context) {
        float density = KeyboardUtils.getDensity(context);
        // Bounds are inclusive: density 1.5 gives small, 2.0 gives middle, and 2.5 gives big.
        if (density <= 1.5f) return "small";
        if (density <= 2.0f) return "middle";
        return "big";
    }

}
