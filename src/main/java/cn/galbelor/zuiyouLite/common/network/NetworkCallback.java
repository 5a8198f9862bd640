/*
 * Receives either a completed okhttp Response or the Throwable a request failed with.
 */
package cn.galbelor.zuiyouLite.common.network;

import okhttp3.Response;

public interface NetworkCallback {

    void onSuccess(Response response);

    void onError(Throwable throwable);
}
