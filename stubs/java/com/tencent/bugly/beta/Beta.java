// Stand-in for Tencent Bugly upgrades (com.tencent.bugly.beta.Beta): there is no upgrade service here, so a check
// finds no upgrade and shows nothing.
package com.tencent.bugly.beta;

import android.util.Log;

public final class Beta {
    private Beta() {
    }

    public static void checkUpgrade() {
        checkUpgrade(true, false);
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Log.i("Beta", "no upgrade service; nothing to check");
    }
}
