// Stand-in for Xiaomi analytics (com.xiaomi.analytics.AdAction): an ad event with its monitor URLs.
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

public class AdAction extends Action {
    private final String actionName;
    private final List<String> adMonitors = new ArrayList<>();

    AdAction(String actionName) {
        this.actionName = actionName;
        params.put("_action_", actionName);
    }

    @Override
    public AdAction addParam(String key, String value) {
        super.addParam(key, value);
        return this;
    }

    public AdAction addAdMonitor(List<String> urls) {
        if (urls != null) {
            adMonitors.addAll(urls);
        }
        return this;
    }

    @Override
    public String toString() {
        return "AdAction[" + actionName + ", " + params + ", monitors " + adMonitors + "]";
    }
}
