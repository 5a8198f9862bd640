/*
 * Loads native feed ads for one placement and turns the SDK's items into AdBasicInfo records and
 * JSON entries for the AdLoader base. canLoad builds the SDK request wired to the shared
 * dispatcher and starts it; the dispatcher's load listener later wraps every item, converts the
 * items with convertAds, and reports either success or failure code 90002. onSuccess preloads
 * video for valid video items before passing the results to the base class.
 */
package com.solvevio.advertisement.gdt.feed.implGDT;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.advertisement.adbasic.bean.ADImage;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.core.AdConfig;
import com.solvevio.advertisement.adbasic.core.AdLoader;
import com.solvevio.json.AdJsonCodec;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeFeedAdapter extends AdLoader {


    private NativeMediaAD nativeAd = null;
    /**
     * The anonymous listener reads the dispatcher field when wrapping items; by the time the SDK
     * calls onLoaded the field is assigned.
     */
    private NativeAdDispatcher dispatcher = new NativeAdDispatcher(new NativeAdDispatcher.LoadListener() {
        @Override
        public void onLoaded(List<NativeMediaADData> data) {
            // A null or empty list and a conversion that yields nothing end in the same 90002
            // failure.
            if (data == null || data.isEmpty()) {
                onFailure(90002, "SDK 返回数据为空");
            } else {
                // Every item is wrapped here whatever its pattern type, while convertAds keeps
                // only types 1, 2 and 4, so infos can hold more entries than the JSON array.
                List<AdBasicInfo> infos = new LinkedList<>();
                for (int i = 0; i < data.size(); ++i) {
                    AdBasicInfo info = new AdBasicInfo();
                    info.adCore = new GDTNativeAdWrap(data.get(i), dispatcher);
                    infos.add(info);
                }
                HashMap<String, AdBasicInfo> images = new HashMap<>();
                JSONArray result = null;
                // Any throwable from conversion is swallowed and handled like an empty result.
                try {
                    result = convertAds(data, images);
                } catch (Throwable ignored) {
                }
                if (result == null || result.length() == 0) {
                    onFailure(90002, "SDK 返回数据为空");
                } else {
                    onSuccess(infos, result, images);
                }
            }
        }

        @Override
        public void onNoAd(AdError error) {
            // When an event listener is set, it gets the SDK error code and message tagged with
            // the placement and request id before the failure is reported.
            if (eventListener != null) {
                eventListener.onEvent(placementId, error.getErrorCode(), error.getErrorMsg(), "" + requestId);
            }
            onFailure(error.getErrorCode(), error.getErrorMsg());
        }
    });
    /**
     * Holds the last placement id given to canLoad, set even when that call then refuses to load.
     */
    public String posId = "";


    @Override
    public boolean canLoad(String posId, int count) {
        this.posId = posId;
        if (TextUtils.isEmpty(posId) || count <= 0) {
            return false;
        }
        nativeAd = createNativeAd(AdConfig.getContext(), posId, dispatcher);
        if (nativeAd == null) {
            return false;
        }
        nativeAd.loadAD(count);
        return true;
    }

    /**
     * Returns null for an empty list, otherwise one object per item of pattern type 1, 2 or 4,
     * with "public" holding the AdBasicInfo serialized through AdJsonCodec and "private" the
     * item's internal JSON read by reflection. Each kept record also goes into extra keyed by its
     * main image URL, so two items sharing a URL leave only the later one.
     */
    private JSONArray convertAds(List<NativeMediaADData> data, HashMap<String, AdBasicInfo> extra) {
        JSONArray result = null;
        if (data.size() > 0) {
            result = new JSONArray();
            for (int i = 0; i < data.size(); ++i) {
                NativeMediaADData bean = data.get(i);
                if (bean.getAdPatternType() == 2 || bean.getAdPatternType() == 1 || bean.getAdPatternType() == 4) {
                    AdBasicInfo info = new AdBasicInfo();
                    info.title = bean.getTitle();
                    info.desc = bean.getDesc();
                    // Fixed sizes go to ADImage.from: 300 by 300 for the icon and 1280 by 720 for
                    // the main image, not read from the item.
                    info.icon = ADImage.from(bean.getIconUrl(), 300, 300);
                    ADImage image = ADImage.from(bean.getImgUrl(), 1280, 720);
                    List<ADImage> image_list = new LinkedList<>();
                    image_list.add(image);
                    info.images = image_list;
                    // App items get type 4 and all others type 2; mode keeps the raw pattern type.
                    info.type = bean.isAPP() ? 4 : 2;
                    info.mode = bean.getAdPatternType();
                    info.adCore = new GDTNativeAdWrap(bean, dispatcher);
                    info.create_time = System.currentTimeMillis();
                    JSONObject ad = new JSONObject();
                    JSONObject privateData = new JSONObject();
                    try {
                        // Any failure here (missing field, null value, failed cast or parse)
                        // leaves privateData as the empty object.
                        JSONObject md = (JSONObject) findAdField(bean.getClass()).get(bean);
                        privateData = AdJsonCodec.parse(md.toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        ad.put("public", AdJsonCodec.parse(AdJsonCodec.toJson(info)));
                        ad.put("private", privateData);
                    } catch (JSONException ignored) {
                        ThrowableExtension.printStackTrace(ignored);
                    }
                    result.put(ad);

                    extra.put(((ADImage) info.images.get(0)).url, info);
                }
            }
        }
        return result;
    }

    /**
     * Static, so a field resolved once is reused for later items and for every adapter instance.
     */
    private static Field cachedField;

    // Looks up the SDK's internal ad data field once by reflection and caches it.
    private Field findAdField(Class<?> clz) {
        // A failed lookup leaves the cache null, so the lookup is retried on the next call and
        // this call returns null.
        if (cachedField == null && clz != null) {
            try {
                cachedField = clz.getDeclaredField("");
                cachedField.setAccessible(true);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return cachedField;
    }

    @Override
    protected void onSuccess(List<AdBasicInfo> list, JSONArray result, Map<String, AdBasicInfo> images) {
        // Preloading runs before the base class sees the results; the cast holds because onLoaded
        // wraps every item in GDTNativeAdWrap, and items that are invalid or not video are
        // skipped.
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); ++i) {
                AdBasicInfo info = list.get(i);
                GDTNativeAdWrap wrap = (GDTNativeAdWrap) info.adCore;
                if (wrap.isValid() && wrap.isVideoAD()) {
                    wrap.getNativeMediaADData().preLoadVideo();
                }
            }
        }
        super.onSuccess(list, result, images);
    }

    /**
     * Returns null for a null context, which canLoad reports as a refused load; the app id comes
     * from AppIdProvider.
     */
    public static NativeMediaAD createNativeAd(Context context, String key, NativeMediaAD.NativeMediaADListener listener) {
        if (context == null) {
            return null;
        }
        return new NativeMediaAD(context, AppIdProvider.getAppId(), key, listener);
    }
}
