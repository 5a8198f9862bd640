/*
 * Builds the slot-specific AdCache loader for each of four ad SDK loader classes, passing limit,
 * timeout, fetcher and listener straight through. Each method returns null for a null or empty
 * slot id, and AdLoader neither caches nor polls a null loader.
 */
package cn.galbelor.zuiyouLite.ad;

import android.text.TextUtils;

import com.solvevio.advertisement.adbasic.AdEventListener;
import com.solvevio.advertisement.adbasic.core.AdCache;
import com.solvevio.advertisement.adbasic.core.AdFetcher;
import com.solvevio.advertisement.baidu.feed.loader.BaiduAdLoader;
import com.solvevio.advertisement.gdt.feed.implGDT.NativeFeedLoader;
import com.solvevio.advertisement.selfsupport.adbasic.implSelf.SelfFeedAdLoader;
import com.solvevio.advertisement.toutiao.feed.loader.TtFeedAdLoader;

public class AdFactory {

    public static AdCache createTtLoader(String uid, int limit, long timeout,
                                         AdFetcher adFetcher, AdEventListener adEventListener) {

        // TextUtils.isEmpty treats null and "" alike, so both yield null instead of a loader bound
        // to no slot.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        return new TtFeedAdLoader(uid, adFetcher, limit, timeout, adEventListener);
    }

    public static AdCache createTxLoader(String uid, int limit, long timeout,
                                         AdFetcher adFetcher, AdEventListener adEventListener) {

        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        return new NativeFeedLoader(uid, adFetcher, limit, timeout, adEventListener);
    }

    /**
     * Same contract as the other three; AdLoader passes a null fetcher here, and this method
     * forwards it unchanged.
     */
    public static AdCache createSelfLoader(String pointId, int limit, long timeout,
                                           AdFetcher adFetcher, AdEventListener adEventListener) {
        if (TextUtils.isEmpty(pointId)) {
            return null;
        }
        return new SelfFeedAdLoader(pointId, adFetcher, limit, timeout, adEventListener);
    }

    public static AdCache createBaiduLoader(String slotid, int limit, long timeout,
                                            AdFetcher adFetcher, AdEventListener adEventListener) {

        if (TextUtils.isEmpty(slotid)) {
            return null;
        }

        return new BaiduAdLoader(slotid, adFetcher, limit, timeout, adEventListener);
    }

}
