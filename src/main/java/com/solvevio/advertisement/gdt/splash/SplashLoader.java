/*
 * Presents splash ads: it supplies SplashAd as the renderer, keeps the SplashBinding delivered on
 * ready, and forwards errors, shows and clicks to the AdRequest. Show and click reporting read the
 * stored binding, so onAdReady must run before them.
 */
package com.solvevio.advertisement.gdt.splash;

import com.solvevio.advertisement.display.AdPresenter;
import com.solvevio.advertisement.display.AdRequest;
import com.solvevio.advertisement.display.AdViewBinder;
import com.solvevio.advertisement.display.AdData;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.core.AdFetcher;

public class SplashLoader extends AdPresenter {

    public SplashLoader(AdFetcher fetcher, AdRequest request) {
        super(fetcher, request);
    }

    private SplashBinding binding;

    @Override
    protected AdViewBinder createRenderer() {
        return new SplashAd();
    }

    @Override
    public boolean onAdReady(AdData binding) {
        // loadAd runs before the binding is stored and before the base handler, and the cast
        // expects only SplashBinding instances here.
        loadAd(binding);
        this.binding = (SplashBinding) binding;
        super.onAdReady(binding);
        return true;
    }

    @Override
    protected void onAdLoaded(AdData binding, AdBasicInfo info) {
        // Copies only the ad id from the loaded record into the binding's record.
        if (info != null && binding != null) {
            AdBasicInfo holder = binding.getBasicInfo();
            holder.aid = info.aid;
        }
    }

    @Override
    public void onAdError(int code, String msg) {
        super.onAdError(code, msg);
        if (adRequest != null) {
            adRequest.onError(0, code, msg);
        }
    }

    @Override
    public void onAdShow() {
        super.onAdShow();
        if (adRequest != null) {
            adRequest.onExpose(binding.getBasicInfo());
        }
    }

    @Override
    public void onAdClick() {
        super.onAdClick();
        if (adRequest != null) {
            // A click is reported to the request as onSuccess with the bound record.
            adRequest.onSuccess(binding.getBasicInfo());
        }
    }
}
