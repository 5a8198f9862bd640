package cn.galbelor.zuiyouLite.common.network.custom;

import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.device.DeviceIdentifier;
import cn.galbelor.zuiyouLite.common.network.RequestModifier;

import okhttp3.Request;

/**
 * Adds the account token and the device id as headers to every request.
 */
public class CustomRequestHeaders implements RequestModifier {

    @Override
    public Request modify(Request request) {
        Request.Builder builder = request.newBuilder();
        String token = CacheConfig.getAccountHelper().getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("X-Token", token);
        }
        builder.header("X-Device-Id", DeviceIdentifier.getDid(BaseApplication.getAppContext()));
        return builder.build();
    }
}
