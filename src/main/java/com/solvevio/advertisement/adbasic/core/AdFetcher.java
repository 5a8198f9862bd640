/*
 * Base fetcher whose fetch does nothing and never invokes the callback. Subclasses override fetch,
 * and FetchCallback.onFetched, to turn the raw JSON and cached entries into a result list.
 */
package com.solvevio.advertisement.adbasic.core;

import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * @description:  负责拉取广告数据
 */
public class AdFetcher {

    public void fetch(JSONArray rawData, Map<String, AdBasicInfo> cacheMap, FetchCallback callback) {
    }

    public static class FetchCallback {
        public void onFetched(List<AdBasicInfo> adBasicInfos) {
        }
    }
}
