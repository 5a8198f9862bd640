/*
 * Forwards ad load requests to one static AdLoader installed by setLoader: the listener overload
 * serves view ads, and the callback overload returns a raw result string.
 */
package com.solvevio.advertisement.selfsupport;

public class AdDispatcher {

    private static AdLoader handler;

    public static void load(String oaid, String placementId, LoadCallback callback) {
        // Until setLoader has run, the request is dropped and neither the listener nor the
        // callback ever fires.
        if (handler != null) {
            handler.load(oaid, placementId, callback);
        }
    }

    public static void load(String oaid, String placementId, AdView.AdEventListener eventListener){
        if (handler != null) {
            handler.load(oaid, placementId, eventListener);
        }
    }

    public static void setLoader(AdLoader loader) {
        handler = loader;
    }

    public interface AdLoader {
       void load(String oaid, String placementId, AdView.AdEventListener eventListener);

        void load(String oaid, String placementId, LoadCallback callback);
    }

    public interface LoadCallback {
        void onSuccess(String result);
        void onError(int error, String msg);
    }


}
