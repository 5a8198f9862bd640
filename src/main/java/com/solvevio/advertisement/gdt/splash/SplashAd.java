/*
 * Shows a splash ad by building an SDK SplashAD in the given container and turning its callbacks
 * into AdCallback events. On presentation, the current record is built into a one-element JSON
 * array (public fields plus private SDK data read by reflection) and handed up as a SplashBinding
 * through notifyAdReady. On dismissal, skip or close is chosen from the last countdown value
 * recorded before any click.
 */
package com.solvevio.advertisement.gdt.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.advertisement.display.AdCallback;
import com.solvevio.advertisement.display.AdViewBinder;
import com.solvevio.advertisement.adbasic.bean.ADImage;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.gdt.feed.implGDT.AppIdProvider;
import com.solvevio.json.AdJsonCodec;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAd extends AdViewBinder {
    /**
     * onADPresent reads this field when it fires, so it uses the record assigned at that moment:
     * this empty one until bind stores the SDK-backed record.
     */
    private AdBasicInfo<SplashAD> adInfo=new AdBasicInfo<SplashAD>();

    @Override
    public void bind(Activity activity, String key, ViewGroup container, View skipContainer, AdCallback listener) {
        super.bind(activity, key, container, skipContainer, listener);

        String AppID = AppIdProvider.getAppId();
        String PosID = key;
        SplashAD splashADCore = new SplashAD(activity, container, skipContainer, AppID,PosID, new SplashADListener() {

                    // Last remaining countdown in milliseconds seen before a click; it starts at 0
                    // and a click resets it to 0.
                    private long timer = 0L;
                    private boolean isClick = false;

                    @Override
                    public void onADDismissed() {
                        // Less than one second left counts as a skip, and so do no tick yet or a
                        // prior click, since timer is then 0; otherwise it is a close. Example:
                        // last tick 3200 gives onAdClose, last tick 800 gives onAdSkip.
                        if (timer < 1000) {
                            if (getListener() != null) {
                                getListener().onAdSkip();
                            }
                        } else {
                            if (getListener() != null) {
                                getListener().onAdClose();
                            }
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        notifyAdError(error.getErrorCode(), error.getErrorMsg());
                    }

                    @Override
                    public void onADPresent() {
                        JSONArray result = buildAdJson(adInfo, adInfo.adCore);
                        SplashBinding combination = new SplashBinding(adInfo, result);
                        notifyAdReady(combination);
                        if (getListener() != null) {
                            getListener().onAdShow();
                        }
                    }

                    @Override
                    public void onADClicked() {
                        isClick = true;
                        timer = 0L;
                        if (getListener() != null) {
                            getListener().onAdClick();
                        }
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        // A tick at 100 ms or less reports a skip here, and the dismissal that
                        // follows sees timer below 1000 and reports a skip again.
                        if (millisUntilFinished<= 100) {
                            if (getListener() != null) {
                                getListener().onAdSkip();
                            }
                        }
                        // After a click ticks are no longer recorded, so timer stays 0.
                        if (!isClick) {
                            timer = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onADExposure() {
                        if (getListener() != null) {
                            getListener().onAdShow();
                        }
                    }
                },
                2000);

        // Created after the SDK object exists because the record wraps it.
        adInfo=createInfo(splashADCore);

    }


    private AdBasicInfo<SplashAD> createInfo(SplashAD nativeData) {
        AdBasicInfo<SplashAD> info = new AdBasicInfo<>();
        info.adCore = nativeData;
        info.create_time = System.currentTimeMillis();
        return info;
    }

    /**
     * Reads the private data and tries once more if the result is null or empty; if the data holds
     * the id key, the ad id is set again from it. The record is serialized only after this, so
     * "public" includes the image and id that parsePrivateData filled in. JSON errors are logged
     * and can leave adData partly filled.
     */
    private JSONArray buildAdJson(AdBasicInfo<SplashAD> adInfo, SplashAD nativeData) {
        JSONObject adData = new JSONObject();
        JSONObject privateData = new JSONObject();
        privateData=parsePrivateData(nativeData,adInfo,"");
        if (privateData == null || privateData.length() == 0) {
            privateData = parsePrivateData(nativeData,adInfo,"");
        }
        if (privateData != null && privateData.has("")) {
            adInfo.setAId(privateData.optLong(""));
        }
        try {
            adData.put("public", AdJsonCodec.parse(AdJsonCodec.toJson(adInfo)));
            adData.put("private", privateData);
        } catch (JSONException ignored) {
            ThrowableExtension.printStackTrace(ignored);
        }
        JSONArray result = new JSONArray();
        result.put(adData);
        return result;
    }

    // Reads the SDK's internal ad data by reflection and fills in the image and ad id.
    private JSONObject parsePrivateData(SplashAD nativeData, AdBasicInfo<SplashAD> adInfo, String imageKey) {
        try {
            Field dataField = nativeData.getClass().getDeclaredField("");
            dataField.setAccessible(true);
            Object data = dataField.get(nativeData);
            Field field = data.getClass().getDeclaredField(imageKey);
            field.setAccessible(true);
            Object json = field.get(data);
            JSONObject result = AdJsonCodec.parse(json.toString());

            List<ADImage> images = new ArrayList<>();
            ADImage image = new ADImage();
            image.url = result.getString("img");
            image.width = 1080;
            image.height = 1920;
            images.add(image);
            adInfo.images = images;
            adInfo.setAId(Long.parseLong(result.getString("")));
            return result;
        } catch (Exception e1) {
            ThrowableExtension.printStackTrace(e1);
        }
        return null;
    }
}
