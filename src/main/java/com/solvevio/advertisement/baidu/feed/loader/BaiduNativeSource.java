/*
 * Requests native ads for a placement and turns each video or normal response into an AdBasicInfo
 * plus a JSON object with "public" and "private" parts. canLoad checks its input and starts the
 * request, and results come back asynchronously through the network listener, which calls the
 * inherited onFailure or onSuccess. fillAdInfo runs twice for each kept response, once for the ads
 * list and once inside buildNativeJson. The map from first image URL ends up pointing at the
 * ads-list objects.
 */
package com.solvevio.advertisement.baidu.feed.loader;

import android.text.TextUtils;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.vo.XAdInstanceInfo;
import com.solvevio.advertisement.adbasic.bean.ADImage;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.core.AdConfig;
import com.solvevio.advertisement.adbasic.core.AdLoader;
import com.solvevio.json.AdJsonCodec;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduNativeSource extends AdLoader {

    /**
     * Returns false for an empty placement id or a non-positive count without contacting the SDK.
     */
    @Override
    public boolean canLoad(String placementId, int expectedCount) {
        if (TextUtils.isEmpty(placementId) || expectedCount <= 0) {
            return false;
        }

        return requestBaiduAds(placementId, expectedCount);
    }

    /**
     * Returns true once the request is sent, and results arrive later through onSuccess or
     * onFailure. expectedCount is not passed on, because the request argument is built with a
     * fixed downloadAppConfirmPolicy(3).
     */
    private boolean requestBaiduAds(final String placementId, int expectedCount) {
        com.baidu.mobad.feeds.BaiduNative adSdk = new com.baidu.mobad.feeds.BaiduNative(AdConfig.getContext(), placementId, new com.baidu.mobad.feeds.BaiduNative.BaiduNativeNetworkListener() {
            // The NativeErrorCode ordinal is the numeric code for both the event listener and
            // onFailure; the listener gets empty strings in the last two arguments.
            @Override
            public void onNativeFail(NativeErrorCode code) {
                if(eventListener != null) {
                    eventListener.onEvent(placementId, code.ordinal(), "", "");
                }

                onFailure(code.ordinal(), code.name());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> nativeResponses) {
                // 90002 marks an empty SDK result here and again below when no response passes the
                // material-type filter.
                if(null == nativeResponses || nativeResponses.isEmpty()) {
                    onFailure(90002, "SDK 返回数据为空");
                    return;
                }

                // ads skips the same material types as the JSON array, so the two match in length.
                List<AdBasicInfo> ads = new LinkedList<>();
                for (int i = 0; i < nativeResponses.size(); i ++) {
                    NativeResponse nativeResponse = nativeResponses.get(i);
                    if(nativeResponse.getMaterialType() != NativeResponse.MaterialType.VIDEO && nativeResponse.getMaterialType() != NativeResponse.MaterialType.NORMAL){
                        continue;
                    }
                    AdBasicInfo<NativeResponse> ad = new AdBasicInfo<>();
                    fillAdInfo(ad, nativeResponse);

                    ads.add(ad);
                }

                // buildNativeJson first fills the map with its own copies, and the loop then
                // overwrites each entry with the matching object from ads, so callers see the same
                // instances in both. When two ads share an image URL, the later one wins.
                HashMap<String, AdBasicInfo> imageAdMap = new HashMap<>();
                JSONArray ad_array = buildNativeJson(nativeResponses, imageAdMap);
                for (AdBasicInfo ad : ads) {
                    imageAdMap.put(((ADImage) ad.images.get(0)).url, ad);
                }

                // An empty array here means every response had a material type other than video or
                // normal.
                if (ad_array == null || ad_array.length() == 0) {
                    onFailure(90002, "SDK 返回数据为空");
                    return;
                }

                onSuccess(ads, ad_array, imageAdMap);
            }
        });

        // The listener is bound in the constructor, so it is in place before makeRequest fires.
        adSdk.makeRequest(new com.baidu.mobad.feeds.RequestParameters.Builder().downloadAppConfirmPolicy(3).build());

        return true;
    }

    /**
     * Produces one JSON object per video or normal response, in list order, and records each in
     * imageAdMap under its first image URL.
     */
    private JSONArray buildNativeJson(List<NativeResponse> nativeResponseList, HashMap<String, AdBasicInfo> imageAdMap) {
        JSONArray adArr = new JSONArray();

        for(int i = 0; i < nativeResponseList.size(); i ++) {
            NativeResponse nativeResponse = nativeResponseList.get(i);
            // 只处理视频和普通素材
            if(nativeResponse.getMaterialType() != NativeResponse.MaterialType.VIDEO && nativeResponse.getMaterialType() != NativeResponse.MaterialType.NORMAL){
                continue;
            }
            JSONObject ad_obj = new JSONObject();

            AdBasicInfo<NativeResponse> ad = new AdBasicInfo<>();
            fillAdInfo(ad, nativeResponse);

            JSONObject privateData = new JSONObject();
            XAdInstanceInfo nrAdInfo = null;
            try {
                // Reads the declared field named "a" of the response's class by reflection; on any
                // failure the stack trace is printed, "analyse" is left out and nrAdInfo stays
                // null.
                Field adInfo = nativeResponse.getClass().getDeclaredField("a");
                adInfo.setAccessible(true);
                nrAdInfo = (XAdInstanceInfo) adInfo.get(nativeResponse);

                privateData.put("analyse", nrAdInfo.getOriginJsonObject());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The video size comes from the main picture's width and height; a failed put silently
            // drops the whole "video" entry.
            if(nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                try {
                    JSONObject  video_obj = new JSONObject();

                    video_obj.put("height", nativeResponse.getMainPicHeight());
                    video_obj.put("width", nativeResponse.getMainPicWidth());
                    video_obj.put("duration", nativeResponse.getDuration());
                    video_obj.put("url", nativeResponse.getVideoUrl());

                    privateData.put("video", video_obj);

                } catch (Exception e) {
                }
            }

            // Uses nrAdInfo, so when the reflection above failed the call throws inside this try
            // and no "app" entry is added.
            if(nativeResponse.isDownloadApp()) {
                try {
                    JSONObject  app_obj = new JSONObject();

                    app_obj.put("url", nativeResponse.getAppPackage());
                    app_obj.put("name", nrAdInfo.getAppName());
                    app_obj.put("app", nrAdInfo.getAppPackageName());

                    privateData.put("app", app_obj);

                } catch (Exception e) {
                }
            }

            // The public part is the ad serialized by AdJsonCodec and parsed back; on
            // JSONException the object is still appended, possibly without some keys.
            try {
                ad_obj.put("public", AdJsonCodec.parse(AdJsonCodec.toJson(ad)));
                ad_obj.put("private", privateData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            adArr.put(ad_obj);
            // 百度广告单图
            imageAdMap.put(ad.images.get(0).url, ad);
        }

        return adArr;
    }

    /**
     * Does nothing when either argument is null. The icon size is fixed at 300 by 300, and the
     * single image uses the main picture size.
     */
    private void fillAdInfo(AdBasicInfo<NativeResponse> ad, NativeResponse adCore) {
        if(ad == null || adCore == null) {
            return;
        }

        ad.title = adCore.getTitle();
        ad.desc = adCore.getDesc();
        ad.source = adCore.getBrandName();
        ad.icon = ADImage.from(adCore.getIconUrl(), 300, 300);
        ADImage adImage = ADImage.from(adCore.getImageUrl(), adCore.getMainPicWidth(), adCore.getMainPicHeight());
        LinkedList<ADImage> adImageList = new LinkedList<>();
        adImageList.add(adImage);
        ad.images = adImageList;
        // 下载还是...
        ad.type = TextUtils.isEmpty(adCore.getAppPackage()) ? 2 : 4;
        // 图还是视频...
        ad.mode = (adCore.getMaterialType() == NativeResponse.MaterialType.VIDEO) ? 5 : 3;
        // create_time is stamped here, so isAdTimeOut measures age from this fill.
        ad.adCore = adCore;
        ad.create_time = System.currentTimeMillis();
    }
}
