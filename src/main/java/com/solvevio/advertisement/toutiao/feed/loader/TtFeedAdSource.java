/*
 * Requests feed ads through a TTAdNative shared by all instances and turns each ad with images
 * into an AdBasicInfo plus a JSON object with "public" and "private" parts. canLoad checks its
 * input, creates the shared TTAdNative on demand and starts the request, and the feed listener
 * then calls the inherited onFailure or onSuccess. The ads list holds bare AdBasicInfo objects
 * whose only set field is adCore. buildFeedJson builds separate, fully filled objects for the JSON
 * and for the map keyed by first image URL.
 */
package com.solvevio.advertisement.toutiao.feed.loader;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.core.AdLoader;
import com.solvevio.advertisement.toutiao.TtImageConverter;
import com.solvevio.json.AdJsonCodec;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtFeedAdSource extends AdLoader {
    /**
     * Static and created lazily; if creation returns null, each later canLoad tries again.
     */
    private static TTAdNative adNative = null;

    /**
     * Returns false for an empty placement id, a non-positive count or a missing TTAdNative; true
     * only means the request was started.
     */
    @Override
    public boolean canLoad(String placementId, int expectedCount) {
        if (TextUtils.isEmpty(placementId) || expectedCount <= 0) {
            return false;
        }

        if (adNative == null) {
            adNative = TtAdManagerHolder.createAdNative();
        }

        if (adNative == null) {
            return false;
        }

        return requestTtAds(placementId, expectedCount);
    }

    private boolean requestTtAds(final String placementId, int expectedCount) {
        // expectedCount goes straight into the slot as the ad count, along with an accepted image
        // size of 690 by 388.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId) //广告位id
                .setSupportDeepLink(false)
                .setImageAcceptedSize(690, 388)
                .setOrientation(2) //期望广告view的方向
                .setAdCount(expectedCount) //请求广告数量
                .build();

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // requestId is an inherited field sent as a string, and the listener is told
                // before onFailure runs.
                if(eventListener != null) {
                    eventListener.onEvent(placementId, code, message, requestId + "");
                }

                onFailure(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> feedAdList) {
                // 90002 also covers the cases where no ad has images or JSON building fails.
                if(null == feedAdList || feedAdList.isEmpty()) {
                    onFailure(90002, "SDK 返回数据为空");
                    return;
                }

                // ads drops the feed ads without images, as buildFeedJson does.
                List<AdBasicInfo> ads = new LinkedList<>();
                // An ad is skipped when its image list is null or empty; the others get only
                // adCore, with title, images and the other fields left unset.
                for (int i = 0; i < feedAdList.size(); i ++) {
                    if (feedAdList.get(i).getImageList() == null || feedAdList.get(i).getImageList().isEmpty()) {
                        continue;
                    }
                    AdBasicInfo<TtFeedAdHolder> ad = new AdBasicInfo<>();
                    ad.adCore = new TtFeedAdHolder(feedAdList.get(i));

                    ads.add(ad);
                }

                // Unlike in BaiduNativeSource, the map values here are buildFeedJson's own
                // objects, not the entries of ads.
                HashMap<String, AdBasicInfo> imageAdMap = new HashMap<>();
                JSONArray ad_array = null;
                try {
                    // Any exception thrown while building leaves ad_array null, which is then
                    // reported as the same 90002 failure.
                    ad_array = buildFeedJson(feedAdList, imageAdMap);
                } catch (Exception e) {
                }
                if (ad_array == null || ad_array.length() == 0) {
                    onFailure(90002, "SDK 返回数据为空");
                    return;
                }
                onSuccess(ads, ad_array, imageAdMap);
            }
        });

        return true;
    }

    /**
     * Emits one JSON object per ad with a non-empty image list, in list order. The public part
     * mirrors the fields taken from the SDK getters, and the private part gathers extra data read
     * by reflection. Each block below repeats its own field lookups, so a failure in one leaves
     * the others intact.
     */
    private JSONArray buildFeedJson(List<TTFeedAd> feedAdList, HashMap<String, AdBasicInfo> imageAdMap) {
        JSONArray adArr = new JSONArray();
        for(int i = 0; i < feedAdList.size(); i ++) {
            TTFeedAd feedAd = feedAdList.get(i);
            //过滤掉无图广告
            if (feedAd.getImageList().isEmpty()) {
                continue;
            }
            JSONObject ad_obj = new JSONObject();

            AdBasicInfo<TtFeedAdHolder> ad = new AdBasicInfo<>();
            ad.title = feedAd.getTitle();
            ad.desc = feedAd.getDescription();
            ad.source = feedAd.getSource();
            ad.icon = TtImageConverter.toAdImage(feedAd.getIcon());
            ad.images = TtImageConverter.toAdImages(feedAd.getImageList());
            // 下载还是...
            ad.type = feedAd.getInteractionType();
            // 图还是视频...
            ad.mode = feedAd.getImageMode();
            ad.adCore = new TtFeedAdHolder(feedAd);
            ad.create_time = System.currentTimeMillis();

            JSONObject privateData = new JSONObject();

            // Reads declared field "b" of class core.v from the feed ad, then field "o" of class
            // core.e.i from that value, and parses its string form. get throws unless feedAd is an
            // instance of core.v, and any failure only leaves out "analyse".
            try {
                Class<?> classV = Class.forName("com.bytedance.sdk.openadsdk.core.v");
                Field fieldAdInfo = classV.getDeclaredField("b");
                fieldAdInfo.setAccessible(true);
                Object adInfo = fieldAdInfo.get(feedAd);

                Class<?> classAdInfoModel = Class.forName("com.bytedance.sdk.openadsdk.core.e.i");
                Field fieldAnalyse = classAdInfoModel.getDeclaredField("o");
                fieldAnalyse.setAccessible(true);
                String analyse = String.valueOf(fieldAnalyse.get(adInfo));

                privateData.put("analyse", AdJsonCodec.parse(analyse));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Interaction type 4 adds "app", filled from fields "a", "b" and "c" of the object in
            // field "k" and stored as url, name and app.
            if(feedAd.getInteractionType() == 4) {
                try {
                    JSONObject  app_obj = new JSONObject();

                    Class<?> classV = Class.forName("com.bytedance.sdk.openadsdk.core.v");
                    Field fieldAdInfo = classV.getDeclaredField("b");
                    fieldAdInfo.setAccessible(true);
                    Object adInfo = fieldAdInfo.get(feedAd);

                    Class<?> classAdInfoModel = Class.forName("com.bytedance.sdk.openadsdk.core.e.i");
                    Field fieldLandingModel = classAdInfoModel.getDeclaredField("k");
                    fieldLandingModel.setAccessible(true);
                    Object landingModel = fieldLandingModel.get(adInfo);

                    Class<?> classLandingModel = Class.forName("com.bytedance.sdk.openadsdk.core.e.b");
                    Field fieldLink = classLandingModel.getDeclaredField("a");
                    Field fieldName = classLandingModel.getDeclaredField("b");
                    Field fieldPackage = classLandingModel.getDeclaredField("c");

                    fieldLink.setAccessible(true);
                    fieldName.setAccessible(true);
                    fieldPackage.setAccessible(true);

                    app_obj.put("url", fieldLink.get(landingModel));
                    app_obj.put("name", fieldName.get(landingModel));
                    app_obj.put("app", fieldPackage.get(landingModel));

                    privateData.put("app", app_obj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(feedAd.getInteractionType() == 3) {
                // Interaction type 3 adds "land-page" with the url read from field "c".
                try {
                    JSONObject  landing_obj = new JSONObject();

                    Class<?> classV = Class.forName("com.bytedance.sdk.openadsdk.core.v");
                    Field fieldAdInfo = classV.getDeclaredField("b");
                    fieldAdInfo.setAccessible(true);
                    Object adInfo = fieldAdInfo.get(feedAd);

                    Class<?> classAdInfoModel = Class.forName("com.bytedance.sdk.openadsdk.core.e.i");
                    Field fieldLink = classAdInfoModel.getDeclaredField("c");
                    fieldLink.setAccessible(true);

                    landing_obj.put("url", fieldLink.get(adInfo));
                    privateData.put("land-page", landing_obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Image mode 5, marked as video in AdBasicInfo, adds "video" from the object in field
            // "s"; getInt and getDouble throw when a field's type cannot widen to int or double,
            // which drops the entry.
            if(feedAd.getImageMode() == 5) {
                try {
                    JSONObject  video_obj = new JSONObject();

                    Class<?> classV = Class.forName("com.bytedance.sdk.openadsdk.core.v");
                    Field fieldAdInfo = classV.getDeclaredField("b");
                    fieldAdInfo.setAccessible(true);
                    Object adInfo = fieldAdInfo.get(feedAd);

                    Class<?> classAdInfoModel = Class.forName("com.bytedance.sdk.openadsdk.core.e.i");
                    Field fieldVideoModel = classAdInfoModel.getDeclaredField("s");
                    fieldVideoModel.setAccessible(true);
                    Object videoModel = fieldVideoModel.get(adInfo);

                    Class<?> classVideoModel = Class.forName("com.bytedance.sdk.openadsdk.core.e.n");
                    Field fieldHeight = classVideoModel.getDeclaredField("a");
                    Field fieldWidth = classVideoModel.getDeclaredField("b");
                    Field fieldDuration = classVideoModel.getDeclaredField("d");
                    Field fieldVideoUrl = classVideoModel.getDeclaredField("g");

                    fieldHeight.setAccessible(true);
                    fieldWidth.setAccessible(true);
                    fieldDuration.setAccessible(true);
                    fieldVideoUrl.setAccessible(true);

                    int height = fieldHeight.getInt(videoModel);
                    int width = fieldWidth.getInt(videoModel);
                    double duration = fieldDuration.getDouble(videoModel);
                    Object vUrl = fieldVideoUrl.get(videoModel);

                    video_obj.put("height", height);
                    video_obj.put("width", width);
                    video_obj.put("duration", duration);
                    video_obj.put("url", vUrl);

                    privateData.put("video", video_obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On JSONException the object is still appended, possibly without one of its keys.
            try {
                ad_obj.put("public", AdJsonCodec.parse(AdJsonCodec.toJson(ad)));
                ad_obj.put("private", privateData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adArr.put(ad_obj);
            // Only a non-empty first-image URL is indexed, and a later ad with the same URL
            // replaces the earlier entry.
            if (ad.images != null) {
                if (ad.images.get(0) != null) {
                    if (!TextUtils.isEmpty(ad.images.get(0).url)) {
                        imageAdMap.put(ad.images.get(0).url, ad);
                    }
                }
            }

        }

        return adArr;
    }
}
