/*
 * Binds and unbinds this device's push client id with the server. The last successfully bound id
 * is kept both in a static field and in user preferences. Binding is skipped for an empty id, for
 * an id already bound in this process, or while no user is logged in. Both copies are written only
 * after the server answers. Unbinding and clearCachedClientId reset the in-memory copy, so the
 * next bind is not skipped as a repeat.
 */
package cn.galbelor.zuiyouLite.push;

import android.text.TextUtils;

import cn.melsania.push.PushCenter;
import cn.galbelor.zuiyouLite.api.config.PushApiService;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.EmptyJson;

import com.alibaba.fastjson.JSONObject;

public class PushClientIdManager {

    /**
     * Starts null in each process and is never loaded from preferences, so the first bind after
     * launch reaches the server.
     */
    private static String cachedClientId;

    private static void saveClientId(String clientId) {
        CacheConfig.getUserPrefs().edit().putString("key_android_client_id", clientId).apply();
    }

    public static String getClientId() {
        return CacheConfig.getUserPrefs().getString("key_android_client_id", null);
    }

    public static void bindClientId2(final String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }

        // Case-insensitive: with "ABC" cached, a call with "abc" returns without a request.
        if (clientId.equalsIgnoreCase(cachedClientId)) {
            // 已绑定过
            return;
        }

        if (CacheConfig.getAccountHelper().getUserId() == 0L) {
            // 未登录，先不请求
            return;
        }

        PushCenter.getInstance().setClientId(clientId);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("clientid", clientId);
        RetrofitClient.createServiceProxy(PushApiService.class).bindClientId(jsonObject)
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.Observer<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(EmptyJson json) {
                        // Set only on success; after a failed request the cache is unchanged, so a
                        // later call retries.
                        cachedClientId = clientId;
                        saveClientId(clientId);
                    }
                });
    }

    public static void unbindClientId2(final String clientId) {
        // Cleared before the empty check, so even an empty id resets the repeat guard.
        cachedClientId = null;

        if (TextUtils.isEmpty(clientId)) {
            return;
        }

        // The stored id is dropped before the request and stays dropped even if the server call
        // fails.
        saveClientId(null);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("clientid", clientId);
        RetrofitClient.createServiceProxy(PushApiService.class).unbindClientId(jsonObject)
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.Observer<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(EmptyJson json) {
                    }
                });

    }

    public static void clearCachedClientId() {
        cachedClientId = null;
    }
}
