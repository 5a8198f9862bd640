// Stand-in for Xiaomi analytics (com.xiaomi.analytics.Actions): makes actions.
package com.xiaomi.analytics;

public final class Actions {
    private Actions() {
    }

    public static AdAction newAdAction(String action) {
        return new AdAction(action);
    }
}
