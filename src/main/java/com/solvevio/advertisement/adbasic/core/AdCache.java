/*
 * Keeps a queue of loaded ads for one ad slot and refills it when it runs dry. poll hands out the
 * oldest entry that has not expired, and once the queue is empty it schedules a refill on the main
 * thread. The refill starts each loader that createRequests returns and collects their results
 * through CacheListener. When no loader is still pending, the merged JSON and map go to the
 * AdFetcher, or the loaders' own entries go straight into the queue when there is no fetcher.
 * addToCache then resets all batch state. The loading flag and loadStartTime block a second batch
 * until the first one ends or has run past LOAD_TIMEOUT_MS.
 */
package com.solvevio.advertisement.adbasic.core;

import android.os.Handler;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.advertisement.adbasic.AdEventListener;
import com.solvevio.advertisement.adbasic.AdLoadListener;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.utils.JsonArrayMerger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * @description: 数据缓存管理
 */
public class AdCache {

    /**
     * 缓存过期时间
     */
    public static final long CACHE_EXPIRE_MS = TimeUnit.MINUTES.toMillis(90);

    /**
     * 如果超过5分钟还没回调结果，强制认为请求超时失败
     */
    public static final long LOAD_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5);


    /**
     * This is a synchronized list, because poll and addToCache may touch it from different
     * threads.
     */
    private List<AdBasicInfo> cache = Collections.synchronizedList(new LinkedList<>());
    /**
     * requestAds posts here, so its check of loading and the start of the loaders run on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is the age limit that poll passes to isAdTimeOut. It stays at 90 minutes unless the
     * constructor gets a positive value.
     */
    private long expireMillis = CACHE_EXPIRE_MS;

    /**
     * 单次最大请求数
     */
    private int maxCacheSize = 3;
    protected AdEventListener config = null;

    /**
     * Set in the constructor to a CacheListener and handed to every loader, so that their results
     * come back into this cache.
     */
    protected AdLoadListener listener;

    /**
     * 进行中的广告请求
     */
    protected List<AdLoader> pendingRequests = new LinkedList<>();

    /**
     * 当前缓存补充状态
     */
    protected boolean loading = false;
    /**
     * May be null; fetchNext then puts the loaders' own entries into the queue directly.
     */
    private AdFetcher fetcher;

    /**
     * 当前缓存广告位
     */
    protected String adSlot;

    /**
     * Holds the raw arrays of the current batch, merged together; addToCache replaces it with a
     * fresh array.
     */
    private JSONArray resultArray = new JSONArray();
    private Map<String, AdBasicInfo> resultMap = new ConcurrentHashMap<>();
    private List<AdBasicInfo> loadedInfos = new LinkedList<>();
    /**
     * 开始广告加载时时间
     */
    private long loadStartTime = 0;

    /**
     * A maxCacheSize or expireMillis of zero or less keeps the default (3, or 90 minutes).
     */
    public AdCache(String adSlot, AdFetcher fetcher, int maxCacheSize, long expireMillis, AdEventListener config) {
        this.adSlot = adSlot;
        listener = new CacheListener();
        this.fetcher = fetcher;
        this.config = config;
        if (maxCacheSize > 0) {
            this.maxCacheSize = maxCacheSize;
        }
        if (expireMillis > 0) {
            this.expireMillis = expireMillis;
        }
    }

    /**
     * 获取广告缓存内容
     */
    public AdBasicInfo poll() {
        try {
            AdBasicInfo data;
            // Expired entries at the head are discarded until a fresh one is found or the queue
            // runs out. For example, with [expired, fresh] the first is dropped and the second
            // returned.
            do {
                if (cache.isEmpty()) {
                    return null;
                }
                data = cache.remove(0);
            } while (data.isAdTimeOut(expireMillis));
            return data;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // This runs on every exit, the early null return included, so an empty queue always
            // leads to requestAds; that call is ignored while a batch is loading.
            if (cache.isEmpty()) {
                requestAds();
            }
        }
        return null;
    }

    /**
     * Starts a refill only when the queue is empty, and unlike poll it takes nothing out.
     */
    public void preload() {
        if (cache.isEmpty()) {
            requestAds();
        }
    }

    private void requestAds() {
        // The work is posted, so the loaders start later on the main thread and not inside the
        // caller's call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // isLoading may end a batch that has timed out, which lets this call start a new
                // one.
                if (isLoading()) {
                    return;
                }
                // Asks for 3 loaders. The base createRequests returns null, so the else branch
                // runs unless a subclass overrides it.
                List<AdLoader> requests = createRequests(3);
                if (requests != null && !requests.isEmpty()) {
                    for (AdLoader request : requests) {
                        // Only loaders whose load returns true are tracked. load returns false for
                        // an empty slot, a null listener or a loader that is already loading, and
                        // it posts no callback in those cases.
                        if (request.load(adSlot, getCacheSize(), listener)) {
                            pendingRequests.add(request);
                            loading = true;
                            // The start time is set again for each accepted loader, so the timeout
                            // counts from the last one started.
                            loadStartTime = System.currentTimeMillis();
                        }
                    }
                } else {
                    // With no loaders the flag is cleared, so a later call can try again.
                    loading = false;
                }
            }
        });
    }

    private boolean isLoading() {
        // Once loading has been set for more than 5 minutes, addToCache(null) drops the pending
        // loaders and partial results and clears loading. This call then returns false, and a new
        // batch can start.
        if (loading && loadStartTime > 0 && System.currentTimeMillis() - loadStartTime > LOAD_TIMEOUT_MS) {
            // 5分钟没有返回，强制认为当前失败了
            addToCache(null);
        }
        return loading;
    }

    /**
     * Passed to each loader as its limitCount.
     */
    protected int getCacheSize() {
        return maxCacheSize;
    }

    private void addToCache(List<AdBasicInfo> newEntries) {
        // Null or empty input adds nothing but still ends the batch; this is how isLoading forces
        // a timeout.
        if (cache != null && newEntries != null && !newEntries.isEmpty()) {
            cache.addAll(newEntries);
        }
        loading = false;
        // Batch state is reset even when entries were added, so the next batch starts from empty
        // results.
        resultArray = new JSONArray();
        resultMap.clear();
        loadedInfos.clear();
        pendingRequests.clear();
        loadStartTime = 0;
    }

    private void fetchNext() {
        // Moves on only after each tracked loader has reported success or failure, so only the
        // last report gets past this check.
        if (pendingRequests.isEmpty()) {
            if (fetcher == null) {
                addToCache(loadedInfos);
            } else {
                // The fetcher receives the merged array and map and passes its final list to
                // addToCache; loadedInfos plays no part on this path.
                fetcher.fetch(resultArray, resultMap, new AdFetcher.FetchCallback() {
                    @Override
                    public void onFetched(List<AdBasicInfo> adBasicInfos) {
                        addToCache(adBasicInfos);
                    }
                });
            }
        }
    }

    private void onLoadSuccess(AdLoader loader, List<AdBasicInfo> caches, JSONArray array,
                               Map<String, AdBasicInfo> map) {
        // The loader is removed first, so fetchNext finds the list empty when this was the last
        // pending loader.
        pendingRequests.remove(loader);
        // 合并缓存数据
        if (null != array && array.length() != 0) {
            // Combines this loader's array with the arrays from earlier loaders in the same batch.
            resultArray = JsonArrayMerger.merge(resultArray, array);
        }
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, AdBasicInfo> entry : map.entrySet()) {
                // If two loaders return the same key, the later loader's entry replaces the
                // earlier one.
                resultMap.put(entry.getKey(), entry.getValue());
            }
        }
        if (caches != null && !caches.isEmpty()) {
            loadedInfos.addAll(caches);
        }
        fetchNext();
    }

    /**
     * A failed loader only leaves the pending list. Its error is not passed on, and the batch ends
     * with whatever the other loaders returned.
     */
    private void onLoadFailed(AdLoader loader, int errCode, String errMsg) {
        pendingRequests.remove(loader);
        fetchNext();
    }

    /**
     * Subclasses supply the loaders here; this base version returns null.
     */
    protected List<AdLoader> createRequests(int requestTimes) {
        return null;
    }

    /**
     * 监听接口回调内容数据
     */
    public class CacheListener implements AdLoadListener {
        /**
         * Hands the callback to the enclosing cache's private handler, which this inner class can
         * reach.
         */
        @Override
        public void onLoadSuccess(AdLoader loader, List<AdBasicInfo> caches, JSONArray array, Map<String, AdBasicInfo> map) {
            AdCache.this.onLoadSuccess(loader, caches, array, map);
        }

        @Override
        public void onLoadFailed(AdLoader loader, int errCode, String errMsg) {
            AdCache.this.onLoadFailed(loader, errCode, errMsg);
        }
    }

}
