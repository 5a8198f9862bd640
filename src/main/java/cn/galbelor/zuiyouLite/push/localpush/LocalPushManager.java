/*
 * Schedules a one-off local notification about a post for first-launch users, gated by the
 * "pp_local_push" experiment. loadLocalPushPosts fetches candidate posts from the server and
 * stores them as JSON in the common preferences. triggerLocalPush later reads the cached recommend
 * list from the recommend_all file, shows the first stored candidate that is not already in that
 * list, and reports its receive callback. A consumption counter in the same preferences limits
 * triggering: recordConsumption counts up, fillConsumption jumps past the experiment's limit, and
 * isConsumable compares the two. The candidate JSON has to be saved before triggerLocalPush runs,
 * otherwise nothing is shown.
 */
package cn.galbelor.zuiyouLite.push.localpush;

import android.text.TextUtils;
import android.util.Log;

import cn.galbelor.base.BaseApplication;
import cn.melsania.push.notification.NotificationHelper;
import cn.galbelor.zuiyouLite.api.abtest.ABTestConfig;
import cn.galbelor.zuiyouLite.api.abtest.entity.ABLocalPush;
import cn.galbelor.zuiyouLite.api.config.PushApiService;
import cn.galbelor.zuiyouLite.api.post.PostListService;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.post.LocalPushPostJson;
import cn.galbelor.zuiyouLite.push.notify.PushMessageNotifier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

/**
 * Keeps no fields beyond the singleton, so all local-push state (refresh flag, batch id, counter,
 * candidate JSON) lives in the common preferences.
 */
public class LocalPushManager {

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static LocalPushManager getInstance() {
        if (instance == null) {
            instance = new LocalPushManager();
        }

        return instance;

    }

    private static LocalPushManager instance;

    /**
     * Refresh is wanted only when the stored key_localpush_refresh flag is true and the
     * experiment's isRefresh equals 1. Without the experiment the answer is false, whatever the
     * flag says.
     */
    public boolean shouldRefresh() {
        ABLocalPush localPush = ABTestConfig.getExperiment("pp_local_push", ABLocalPush.class);

        if (localPush == null)
            return false;

        return CacheConfig.getCommonPrefs().getBoolean("key_localpush_refresh", false) && localPush.isRefresh == 1;

    }

    /**
     * Stores the flag that shouldRefresh reads. apply() writes to disk asynchronously, but later
     * reads from the same preferences already see the new value.
     */
    public void setRefresh(boolean flag) {
        CacheConfig.getCommonPrefs().edit().putBoolean("key_localpush_refresh", flag).apply();
    }

    /**
     * Returns the batch id that triggerLocalPush saved from the shown post's callback, or an empty
     * string if none was saved.
     */
    public String getBatchId() {
        return CacheConfig.getCommonPrefs().getString("key_localpush_batchid", "");
    }

    public void setBatchId(String batchId) {
        CacheConfig.getCommonPrefs().edit().putString("key_localpush_batchid", batchId).apply();
    }

    /**
     * 消耗
     */
    public void recordConsumption() {

        // Counting happens only on first launch. Each call adds one while isConsumable holds, so
        // with numberOfTrigger 3 the counter moves 0→1→2→3→4 and then stops, since 4 <= 3 fails.
        // The log shows the value before the increment.
        if (!AppController.instance().mIsFirstLaunch)
            return;

        int i = getConsumptionNumber();

        Log.d("Consumption", "consume: " + i);

        if (isConsumable()) {
            CacheConfig.getCommonPrefs().edit().putInt("key_consumption_number", ++i).apply();
        }

    }

    /**
     * True while the stored counter is at most numberOfTrigger, and false when the experiment is
     * missing. With numberOfTrigger 2, counts 0, 1 and 2 are consumable and 3 is not.
     */
    public boolean isConsumable() {
        ABLocalPush localPush = ABTestConfig.getExperiment("pp_local_push", ABLocalPush.class);

        if (localPush == null)
            return false;

        return getConsumptionNumber() <= localPush.numberOfTrigger;

    }

    /**
     * 填充
     */
    public void fillConsumption() {

        // Sets the counter to numberOfTrigger + 1, the smallest value isConsumable rejects, so
        // later consumable checks fail. For example, numberOfTrigger 5 stores 6, and 6 <= 5 is
        // false. Nothing is written if the counter is already exhausted or the experiment is
        // missing.
        ABLocalPush localPush = ABTestConfig.getExperiment("pp_local_push", ABLocalPush.class);

        if (localPush == null)
            return;
        Log.d("Consumption", "fillConsume: " + localPush.numberOfTrigger);


        if (isConsumable())
            CacheConfig.getCommonPrefs().edit().putInt("key_consumption_number", localPush.numberOfTrigger + 1).apply();

    }

    /**
     * A missing key reads as 0, so a fresh install starts consumable whenever the experiment
     * exists and numberOfTrigger is 0 or more.
     */
    private int getConsumptionNumber() {
        return CacheConfig.getCommonPrefs().getInt("key_consumption_number", 0);
    }

    /**
     * load posts
     */
    public void loadLocalPushPosts() {
        // Only first launches fetch candidates. The request runs on the io scheduler and the
        // result is saved on the main thread. Errors are dropped, so a failed fetch leaves
        // whatever post JSON was stored before.
        if (!AppController.instance().mIsFirstLaunch)
            return;

        RetrofitClient.createServiceProxy(PostListService.class)
                .loadLocalPushNewUser(new JSONObject())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        savePostJson((LocalPushPostJson) o);
                    }

                    //获取并保存 需要push的 post信息
                    public void savePostJson(LocalPushPostJson localPushPost) {
                        // Replaces any earlier candidates with the whole response as a JSON
                        // string; pushPost parses it back with the same class.
                        CacheConfig.getCommonPrefs().edit().putString("key_localpush_postjson", JSONObject.toJSONString(localPushPost)).apply();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    /**
     * check & trigger push
     */
    public void triggerLocalPush() {

        ABLocalPush localPush = ABTestConfig.getExperiment("pp_local_push", ABLocalPush.class);

        // Triggering stops early unless this is a first launch, the experiment exists, the counter
        // is still consumable and isLocalPush is non-zero.
        if (!AppController.instance().mIsFirstLaunch || localPush == null || !getInstance().isConsumable() || localPush.isLocalPush == 0)
            return;

        // Reads the cached recommend list off the main thread so the candidate filter can skip
        // posts the user can already see there. A missing or unreadable file ends the stream with
        // onError, which the subscriber ignores, so no notification is shown.
        Observable.unsafeCreate(new Observable.OnSubscribe<List<PostDataBean>>() {
            @Override
            public void call(Subscriber<? super List<PostDataBean>> subscriber) {
                File cache = getRecommendCacheFile();

                String postData;
                try (FileInputStream fis = new FileInputStream(cache)) {
                    postData = IOUtils.toString(fis, AppController.kDataCacheCharsetUTF8);
                } catch (IOException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    subscriber.onError(e);
                    return;
                }
                // Emits the parsed list only after the whole file has been read; a null list
                // disables the filter in pushPost.
                subscriber.onNext(JSON.parseArray(postData, PostDataBean.class));
                subscriber.onCompleted();

            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        pushPost((List<PostDataBean>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // Walks the stored candidates in order and shows at most one notification: the
                    // first whose postId is not in the recommend list. A null entry ends the walk.
                    // With candidates [11, 12] and cached ids [11], post 12 is shown and the loop
                    // stops.
                    public void pushPost(List<PostDataBean> postDataBeans) {
                        String string = CacheConfig.getCommonPrefs().getString("key_localpush_postjson", "");

                        if (TextUtils.isEmpty(string))
                            return;

                        LocalPushPostJson json = JSONObject.parseObject(string, LocalPushPostJson.class);

                        if (json == null)
                            return;

                        List<LocalPushPostJson.LocalPushPost> localPushPosts = json.localPushPosts;

                        if (localPushPosts == null)
                            return;

                        for (int i = 0; i < localPushPosts.size(); i++) {
                            LocalPushPostJson.LocalPushPost pushPost = localPushPosts.get(i);

                            if (pushPost == null)
                                break;

                            boolean shouldPush = true;

                            // skip posts already present in the cached recommend list
                            if (postDataBeans != null) {
                                for (int j = 0; j < postDataBeans.size(); j++) {
                                    if (pushPost.postId == postDataBeans.get(j).postId) {
                                        shouldPush = false;
                                        break;
                                    }
                                }
                            }

                            if (!shouldPush)
                                continue;

                            PushMessageNotifier.showPostDetailNotification(pushPost.postId, pushPost.content,
                                    "贴子",
                                    "&from=push");

                            // After the notification is shown, the post's batch id is saved and
                            // its receive callback is sent with one retry allowed. Posts without
                            // localPushCallBack skip both.
                            if (pushPost.localPushCallBack != null) {
                                LocalPushManager.this.setBatchId(pushPost.localPushCallBack.batchId);
                                LocalPushManager.this.sendClickCallback(pushPost.localPushCallBack.recvCB, true, true);
                            }

                            break;
                        }
                    }
                });

        // Runs synchronously right after subscribing, before the file read finishes. The counter
        // is therefore exhausted on every trigger that passes the checks, whether or not a
        // notification ends up shown.
        getInstance().fillConsumption();

    }

    private File getRecommendCacheFile() {
        // The recommend cache lives in the app's private files directory under the name
        // recommend_all.
        return new File(BaseApplication.getAppContext().getFilesDir(), "recommend_all");
    }

    /**
     * 点击回调
     */
    private void sendClickCallback(JSONObject recvCB, final boolean retry, final boolean isLocal) {
        // Posts to the url carried in recvCB and wraps its data with app state: background and
        // display are 1 for yes and -1 for no, and recv_ts is the current time in milliseconds. A
        // null recvCB or an empty url sends nothing.
        if (recvCB != null) {
            String url = recvCB.getString("url");
            JSONObject data = recvCB.getJSONObject("data");

            if (TextUtils.isEmpty(url)) {
                return;
            }

            JSONObject extra = new JSONObject();
            extra.put("data", data);
            extra.put("background", BaseApplication.isAppInBackgroundInternal() ? 1 : -1);
            extra.put("display", NotificationHelper.isNotificationEnabled(BaseApplication.getAppContext()) ? 1 : -1);
            extra.put("recv_ts", System.currentTimeMillis());

            RetrofitClient.createServiceProxy(PushApiService.class)
                    .clickedCallback(url, extra)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onError(Throwable e) {
                            // On failure the call repeats once with retry false, so a second
                            // failure only logs. Both attempts, and their callbacks, run on the io
                            // scheduler.
                            if (retry) sendClickCallback(recvCB, false, isLocal);
                            Logger.log("PushManager", "receive callback failed! " + e);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(Object o) {
                            Logger.log("PushManager",  "receive callback success! ");
                        }
                    });
        }
    }
}
