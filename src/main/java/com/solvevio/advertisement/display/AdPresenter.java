/*
 * Drives the showing of one ad. show asks createRenderer for a binder, stores the caller's
 * callback and binds with itself as the binder's callback, so each AdCallback event the binder
 * raises is passed on to the caller. loadAd runs the fetcher over an AdData's raw array and hands
 * the first fetched entry to onAdLoaded. The base createRenderer returns null and the base
 * onAdLoaded is empty, so a subclass has to supply both for an ad to appear.
 */
package com.solvevio.advertisement.display;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.core.AdFetcher;

import java.util.List;

public class AdPresenter implements AdCallback {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    protected AdFetcher loader;
    protected AdRequest adRequest;
    private AdCallback listener;

    public AdPresenter(AdFetcher loader, AdRequest adRequest) {
        this.loader = loader;
        this.adRequest = adRequest;
    }

    public void show(Activity activity, String posId, ViewGroup container, View adContainer, AdCallback listener) {
        AdViewBinder binder = createRenderer();
        // Without a binder, the error (code 0, empty message) goes straight to the given listener,
        // which is then not stored.
        if (binder == null) {
            if (listener != null) {
                listener.onAdError(0, "");
            }
            return;
        }
        // The listener is stored before bind, so events the binder raises during bind already
        // reach the caller.
        this.listener = listener;
        binder.bind(activity, posId, container, adContainer, this);
    }

    protected void loadAd(AdData adData) {
        if (loader != null) {
            // With a fetcher, a null or empty list gives onAdLoaded(null, null), and a non-empty
            // one gives the adData with its first entry; the map argument is null.
            loader.fetch(adData.getRawArray(), null, new AdFetcher.FetchCallback() {
                @Override
                public void onFetched(List<AdBasicInfo> infos) {
                    AdBasicInfo info = null;
                    if (infos != null && !infos.isEmpty()) {
                        info = infos.get(0);
                    }
                    AdPresenter.this.onAdLoaded(null != info ? adData : null, info);
                }
            });
            return;
        }
        // Without a fetcher, the data is passed on unchanged with a null info.
        onAdLoaded(adData, null);
    }

    protected void onAdLoaded(AdData adData, AdBasicInfo cache) {

    }

    protected AdViewBinder createRenderer() {
        return null;
    }

    @Override
    public boolean onAdReady(AdData adData) {
        // Returns false when no caller listener is stored; otherwise it returns the caller's
        // answer.
        return listener == null ? false : listener.onAdReady(adData);
    }

    @Override
    public void onAdError(int code, String msg) {
        // This and the remaining events are passed on only when a caller listener is stored, and
        // are dropped otherwise.
        if (listener != null) {
            listener.onAdError(code, msg);
        }
    }

    @Override
    public void onAdShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void onAdSkip() {
        if (listener != null) {
            listener.onAdSkip();
        }
    }
}
