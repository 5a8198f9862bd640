// Stand-in for Huawei Mobile Services (com.huawei.hms.support.api.push.HuaweiPushApi): with no HMS on this host, a token request answers "not connected".
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class HuaweiPushApi {

    public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
        Status status = client != null && client.isConnected() ? Status.SUCCESS
                : new Status(ConnectionResult.SERVICE_MISSING, "client not connected");
        return new PendingResult<>(new TokenResult(status, null));
    }

    public void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
    }

    public void enableReceiveNotifyMsg(HuaweiApiClient client, boolean enable) {
    }
}
