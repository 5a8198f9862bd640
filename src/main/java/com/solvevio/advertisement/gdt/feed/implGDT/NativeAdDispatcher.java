/*
 * Serves as the one SDK listener for a native ad request. Batch results and no-ad errors go to the
 * LoadListener given at construction, while per-item events (status change, error, video loaded,
 * exposure, click) go to the ActionListener registered for that item. Registrations are keyed by
 * the string form of the item's hashCode, so an item must be registered before its events fire,
 * and events for unregistered items are dropped.
 */
package com.solvevio.advertisement.gdt.feed.implGDT;

import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdDispatcher implements NativeMediaAD.NativeMediaADListener {
    private LoadListener listener = null;
    /**
     * Holds one listener per key, so registering again for the same item replaces the earlier
     * listener.
     */
    private Map<String, ActionListener> adMap = new HashMap<>();

    public NativeAdDispatcher(LoadListener listener) {
        this.listener = listener;
    }

    public void register(final NativeMediaADData data, ActionListener listener) {
        // A null item or null listener is ignored and leaves any existing registration in place.
        if (data != null && listener != null) {
            adMap.remove(String.valueOf(data.hashCode()));
            adMap.put(String.valueOf(data.hashCode()), listener);
        }
    }

    public void unregister(final NativeMediaADData data) {
        if (data != null) {
            adMap.remove(String.valueOf(data.hashCode()));
        }
    }

    /**
     * Returns null for a null item or when nothing is registered, and every event method then
     * drops the event.
     */
    private ActionListener findListener(final NativeMediaADData data) {
        return data != null ? adMap.get(String.valueOf(data.hashCode())) : null;
    }

    @Override
    public void onADLoaded(List<NativeMediaADData> list) {
        // With a null load listener, load results and no-ad errors are discarded.
        if (listener != null) {
            listener.onLoaded(list);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (listener != null) {
            listener.onNoAd(adError);
        }
    }

    @Override
    public void onADStatusChanged(NativeMediaADData data) {
        ActionListener listener = findListener(data);
        if (listener != null) {
            listener.onStatusChanged(data);
        }
    }

    @Override
    public void onADError(NativeMediaADData data, AdError adError) {
        ActionListener listener = findListener(data);
        if (listener != null) {
            listener.onError(data, adError);
        }
    }

    @Override
    public void onADVideoLoaded(NativeMediaADData data) {
        ActionListener listener = findListener(data);
        if (listener != null) {
            listener.onVideoLoaded(data);
        }
    }

    @Override
    public void onADExposure(NativeMediaADData data) {
        ActionListener listener = findListener(data);
        if (listener != null) {
            listener.onExposure(data);
        }
    }

    @Override
    public void onADClicked(NativeMediaADData data) {
        ActionListener listener = findListener(data);
        if (listener != null) {
            listener.onClicked(data);
        }
    }

    /**
     * Receives whole-request outcomes; onLoaded gets the SDK's list unfiltered.
     */
    public interface LoadListener {
        void onNoAd(AdError adError);

        void onLoaded(List<NativeMediaADData> data);
    }

    /**
     * Per-item callbacks, each called only for the item it was registered against.
     */
    public interface ActionListener {
        void onStatusChanged(final NativeMediaADData data);

        void onError(final NativeMediaADData data, AdError adError);

        void onVideoLoaded(final NativeMediaADData data);

        void onExposure(final NativeMediaADData data);

        void onClicked(final NativeMediaADData data);
    }
}
