/*
 * Pairs one SDK native ad item with the dispatcher that routes its per-ad callbacks, and is stored
 * as the core object of feed ad records.
 */
package com.solvevio.advertisement.gdt.feed.implGDT;

import com.qq.e.ads.nativ.NativeMediaADData;

import java.io.Serializable;

public class GDTNativeAdWrap implements Serializable {
    private NativeMediaADData mAdNative;
    private NativeAdDispatcher mAdActionStatusCenter;

    public GDTNativeAdWrap(NativeMediaADData native_data, NativeAdDispatcher status_center) {
        mAdNative = native_data;
        mAdActionStatusCenter = status_center;
    }

    /**
     * The adapter's video preload requires this check to pass before it touches the ad.
     */
    public boolean isValid() {
        return mAdActionStatusCenter!=null && mAdNative!=null;
    }

    public NativeMediaADData getNativeMediaADData() {
        return mAdNative;
    }

    /**
     * True only for pattern type 2; a null ad yields false.
     */
    public boolean isVideoAD() {
        return mAdNative != null ? mAdNative.getAdPatternType() == 2 : false;
    }

    public NativeAdDispatcher getAdActionStatusCenter() {
        return mAdActionStatusCenter;
    }
}
