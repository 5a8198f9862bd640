/*
 * Reacts to auth failures reported through the network callback. A 401 status on a delivered
 * response, or a ClientErrorException whose error code equals authErrorCode, logs the same message
 * and hands off to the account manager's handleAuthFailure.
 */
package cn.galbelor.zuiyouLite.common.network.custom;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.NetworkCallback;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;

import com.solvevio.components.log.Logger;

import okhttp3.Response;

public class AuthFailureHandler implements NetworkCallback {
    private final int authErrorCode = -11;

    @Override
    public void onSuccess(Response response) {
        if(response.code() == 401){
            Logger.log("401:request error: token auth fail");
            CacheConfig.getAccountManager().handleAuthFailure();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if(throwable instanceof ClientErrorException){
            ClientErrorException exception =(ClientErrorException)throwable;
            // Other ClientErrorException codes and every other kind of throwable are ignored here.
            if(exception.errCode() == authErrorCode){
                Logger.log("401:request error: token auth fail");
                CacheConfig.getAccountManager().handleAuthFailure();
            }
        }
    }
}
