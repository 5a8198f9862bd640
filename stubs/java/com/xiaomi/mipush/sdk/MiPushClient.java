// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient): nothing is registered here, so there is
// nothing to unregister.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static void unregisterPush(Context context) {
    }
}
