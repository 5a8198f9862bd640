// Stand-in for an unidentified debug-only SDK (obfuscated com.f.a.a.a_2): the app starts it in debug builds with
// a(Application); the tool itself is not part of this build, so starting it only says so in the log.
package com.f.a.a;

import android.app.Application;
import android.util.Log;

public class a_2 {
    public static void a(Application application) {
        Log.i("DebugTool", "debug tool not included; " + application.getPackageName() + " runs without it");
    }
}
