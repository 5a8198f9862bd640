/*
 * Binds a self-served ad into a container: bind asks AdDispatcher to load the slot and turns each
 * AdView event into a call on the binder's listener. A loaded AdView is wrapped in a fresh
 * AdBasicInfo and a SelfAdInfoWrapper and handed to notifyAdReady; SelfAdInfoWrapper.bindView is
 * the code that renders it.
 */
package com.solvevio.advertisement.selfsupport.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.core.AdConfig;
import com.solvevio.advertisement.display.AdCallback;
import com.solvevio.advertisement.display.AdViewBinder;
import com.solvevio.advertisement.selfsupport.AdDispatcher;
import com.solvevio.advertisement.selfsupport.AdView;

public class SelfAdAdapter extends AdViewBinder {

    protected String posId = "";
    /**
     * Holds the info of the latest load; each onAdLoaded replaces it with a new instance.
     */
    private AdBasicInfo<AdView> basicInfo = new AdBasicInfo<>();

    public SelfAdAdapter(String posId) {
        this.posId = posId;
    }

    @Override
    public void bind(Activity activity, String adSlot, ViewGroup container, View skipContainer, AdCallback extras) {
        // Runs before the load so that the base binder has received the activity, container and
        // callback first, since the loader may invoke the listener before load returns.
        super.bind(activity, adSlot, container, skipContainer, extras);
        AdDispatcher.load(AdConfig.getOaid(), adSlot, new AdView.AdEventListener(){

            @Override
            public void onClose() {
                // Events that arrive while getListener returns null are dropped.
                if (getListener() != null) {
                    getListener().onAdClose();
                }
            }

            @Override
            public void onComplete() {
                // Completion is forwarded as onAdSkip, because this listener receives no separate
                // completion call.
                if (getListener() != null) {
                    getListener().onAdSkip();
                }
            }

            @Override
            public boolean onAdLoaded(AdView adCore) {
                basicInfo = new AdBasicInfo<>();
                basicInfo.adCore = adCore;
                SelfAdInfoWrapper wrapper = new SelfAdInfoWrapper(basicInfo, null);
                notifyAdReady(wrapper);
                return false;
            }

            @Override
            public void onFail() {
                // The failure carries no code or message from the loader, so it is reported with
                // error code 0 and an empty message.
                notifyAdError(0, "");
            }

            @Override
            public void onShow() {
                if (getListener() != null) {
                    getListener().onAdShow();
                }
            }

            @Override
            public void onClick() {
                if (getListener() != null) {
                    getListener().onAdClick();
                }
            }
        });
    }
}
