// Stand-in for the QQ open SDK (com.tencent.open.utils.Global; the code's obfuscated com.tencent.open.utils.d): keeps
// the application context the SDK works with.
package com.tencent.open.utils;

import android.content.Context;

public final class Global {
    private static Context context;

    private Global() {
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
