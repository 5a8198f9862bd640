/*
 * Base loader that runs one ad request for a placement and reports the outcome to an
 * AdLoadListener. load checks its arguments; then, on the main thread, it asks canLoad and marks
 * the state as loading, or reports failure code 90001 when the check fails. Subclasses call
 * onSuccess or onFailure when their request finishes, and both post to the main thread. onSuccess
 * resets the state and forwards the results, while onFailure counts the attempt and asks canLoad
 * again before giving up. Each instance gets a request id built from the current time and a shared
 * counter.
 */
package com.solvevio.advertisement.adbasic.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solvevio.advertisement.adbasic.AdEventListener;
import com.solvevio.advertisement.adbasic.AdLoadListener;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

/**
 * @description: 获取广告内容
 */
public class AdLoader {
    /**
     * Shared by all instances, so ids made in the same millisecond still differ.
     */
    private static AtomicLong idCounter = new AtomicLong();
    private AdLoadState state = new AdLoadState();
    protected String placementId = "";
    private AdLoadListener listener = null;
    /**
     * load overwrites this with limitCount, or with 3 when limitCount is zero or less. It is
     * passed to canLoad on the first try and again on the retry.
     */
    private int retryLimit = 3;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    protected AdEventListener eventListener = null;

    protected String requestId;

    public AdLoader() {
        requestId = generateRequestId();
    }

    public void setEventListener(AdEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Returns true as soon as the work is posted, even if the posted check fails later; the caller
     * then learns of that failure only through onLoadFailed.
     */
    public final boolean load(String posId, int limitCount, AdLoadListener listener) {
        if (TextUtils.isEmpty(posId) || listener == null) {
            return false;
        }
        // This is a quick rejection before posting; the posted code checks again because the state
        // can change before it runs.
        if (state.isLoading()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean requested = false;
                if (!state.isLoading()) { // 当前是否加载中，加载中不允许进入请求
                    // For example, limitCount 0 gives retryLimit 3, and limitCount 5 gives 5.
                    retryLimit = limitCount > 0 ? limitCount : 3;
                    // The base canLoad returns false, so without an override every load ends in
                    // the 90001 failure below.
                    if (canLoad(posId, retryLimit) && !state.isLoading()) {
                        // The placement and listener are stored only for an accepted request, and
                        // onFailure's retry relies on these stored values.
                        placementId = posId;
                        AdLoader.this.listener = listener;
                        state.markLoading();
                        requested = true;
                    }
                }
                if (!requested) {
                    // Uses the listener passed to this call rather than the field, because the
                    // field is set only when a request is accepted.
                    listener.onLoadFailed(AdLoader.this, 90001, "校验失败，请求未发送");
                }
            }
        });
        return true;
    }

    protected boolean canLoad(String posId, int times) {
        return false;
    }

    /**
     * Clears loading and attempts before the listener runs, so the listener can start a new load
     * on this loader straight away.
     */
    protected void onSuccess(final List<AdBasicInfo> caches, final JSONArray array,
                             final Map<String, AdBasicInfo> map) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != null) {
                    state.reset();
                    listener.onLoadSuccess(AdLoader.this, caches, array, map);
                }
            }
        });
    }

    protected void onFailure(final int errCode, final String errMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != null) {
                    // Trace with maxAttempts 2: the first failure makes attempts 1 and canLoad is
                    // asked again. If it returns true, the state stays loading and nothing is
                    // reported. If it returns false, or on the second failure, the state is
                    // abandoned and onLoadFailed gets this code and message.
                    state.recordAttempt();
                    if (state.canRetry()) {
                        boolean reloaded = false;
                        if (canLoad(placementId, retryLimit)) {
                            reloaded = true;
                        }
                        if (!reloaded) {
                            state.abandon();
                            listener.onLoadFailed(AdLoader.this, errCode, errMsg);
                        }
                    } else {
                        state.abandon();
                        listener.onLoadFailed(AdLoader.this, errCode, errMsg);
                    }
                }
            }
        });
    }

    /**
     * The format is the current time in milliseconds, an underscore, then the counter, for example
     * "<millis>_7".
     */
    protected static String generateRequestId() {
        // 独一无二的包含时间戳计数器
        return System.currentTimeMillis() + "_" + idCounter.incrementAndGet();
    }

}
