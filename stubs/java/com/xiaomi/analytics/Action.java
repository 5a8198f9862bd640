// Stand-in for Xiaomi analytics (com.xiaomi.analytics.Action): an event with its parameters.
package com.xiaomi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Action {
    protected final Map<String, String> params = new LinkedHashMap<>();

    public Action addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + params;
    }
}
