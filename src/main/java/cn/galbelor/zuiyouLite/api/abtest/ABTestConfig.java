/*
 * Fetches the experiment configuration over Retrofit, keeps each named experiment as a JSON object
 * in a static map, and converts entries into typed beans on request. init starts fetchConfig,
 * whose io-thread map step runs parseExperiments before the subscriber calls the listener.
 * parseExperiments and getExperiment both lock the static instance, so lookups from other threads
 * wait until a rebuild finishes.
 */
package cn.galbelor.zuiyouLite.api.abtest;

import android.content.Context;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.solvevio.components.log.Logger;

import java.util.HashMap;
import java.util.Iterator;

import rx.functions.Func1;
import rx.Observer;
import rx.schedulers.Schedulers;

public final class ABTestConfig {

    /**
     * Used only as the lock shared by parseExperiments and getExperiment.
     */
    private static ABTestConfig instance = new ABTestConfig();
    private static HashMap<String, JSONObject> experiments = new HashMap<>();

    /**
     * context is unused; the listener is called only after a response is parsed, never on a
     * request or parse error.
     */
    public static void init(Context context, OnConfigLoadedListener listener) {
        fetchConfig(listener);
    }

    private synchronized boolean parseExperiments(JSONObject json) {
        // Clearing first means a null, empty or malformed response leaves no experiments, so
        // lookups return default instances.
        experiments.clear();
        boolean fetched = false;
        if (json == null || json.isEmpty()) {
            return fetched;
        }
        JSONObject jsonObject = json.getJSONObject("experiments");
        if (jsonObject == null || jsonObject.isEmpty()) {
            fetched = false;
        } else {
            Iterator it = jsonObject.keySet().iterator();
            while (it.hasNext()) {
                // A value that cannot be read as a JSON object is logged and skipped while the
                // other keys still load.
                try {
                    String key = (String) it.next();
                    JSONObject expt = jsonObject.getJSONObject(key);
                    experiments.put(key, expt);
                    // On first use this constructs CDNDiagnosisManager, which may call
                    // getExperiment; the lock is reentrant, so this thread does not deadlock.
                    CDNDiagnosisManager.getInstance().updateDiagnosis(key, expt);
                } catch (Exception e) {
                    Logger.e("ABTest", "parse json error:" + e);
                }
            }
            fetched = true;
        }
        return fetched;
    }

    public interface OnConfigLoadedListener {
        void onReady();
    }


    /**
     * Converts the stored JSON to type by serializing and re-parsing it. A missing key or failed
     * conversion yields a new instance from the no-arg constructor; null comes back only when that
     * constructor cannot be instantiated or accessed.
     */
    public static <T> T getExperiment(String key, Class<T> type) {
        try {
            T result = null;
            try {
                synchronized (instance) {
                if (experiments.containsKey(key)) {
                    JSONObject experiment = experiments.get(key);
                    if (experiment != null) {
                        String json = JSON.toJSONString(experiment, SerializerFeature.WriteNonStringKeyAsString);
                        result = JSON.parseObject(json, type);
                    }
                }
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                Logger.e("ABTest", e);
            }
            if (result != null) {
                return result;
            }
        } catch (Throwable throwable) {
            // handled by the default instance below
        }
        // Missing or unparsable experiments fall back to a default instance
        try {
            return type.newInstance();
        } catch (InstantiationException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return null;
    }


    private static void fetchConfig(final OnConfigLoadedListener listener) {
        RetrofitClient.createServiceProxy(ABService.class)
                .getConfig()
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return parseConfig((JSONObject) o);
                    }

                    public Boolean parseConfig(JSONObject config) {
                        return instance.parseExperiments(config);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(throwable);
                    }

                    @Override
                    public void onNext(Object o) {
                        notifyListener((Boolean) o);
                    }

                    // isLoadedOK is ignored, so onReady fires even when no experiments were found.
                    private void notifyListener(Boolean isLoadedOK) {
                        if (listener != null) {
                            listener.onReady();
                        }
                    }
                });
    }

}
