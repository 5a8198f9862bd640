/*
 * Base binder that records the position id and callback given to bind. Subclasses report readiness
 * or errors through notifyAdReady and notifyAdError, which do nothing until bind has set a
 * callback.
 */
package com.solvevio.advertisement.display;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * @description: 广告加载与展示
 */
public class AdViewBinder {
    private String posId;
    private AdCallback listener;

    public void bind(Activity context, String posId, ViewGroup container, View overlay, AdCallback listener) {
        this.posId = posId;
        this.listener = listener;
    }

    protected void notifyAdReady(AdData presenter) {
        if (listener != null) {
            // The boolean returned by onAdReady is discarded here.
            listener.onAdReady(presenter);
        }
    }

    protected void notifyAdError(int code, String msg) {
        if (listener != null) {
            listener.onAdError(code, msg);
        }
    }

    protected AdCallback getListener() {
        return listener;
    }
}
