/*
 * Per-instance counter that lets each action key pass a fixed number of times and then reports it
 * as over the limit; the counts sit in an unsynchronized HashMap.
 */
package com.solvevio.advertisement.adbasic.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActionsMaxLimit implements Serializable {
    public static final int MAX_REPORT_COUNT = 2;

    private Map<String, Long> mMapLimit = new HashMap<>();

    /**
     * With MAX_REPORT_COUNT at 2, calls for one key return false, false, then true on the third
     * and every later call, because only a false result raises the stored count.
     */
    public boolean isAdActionOutOfLimit(String actionKey) {
        if (mMapLimit.get(actionKey) == null) {
            mMapLimit.put(actionKey, new Long(0));
        }

        Long count = mMapLimit.get(actionKey);
        if (count == null) {
            return false;
        }

        if (count >= MAX_REPORT_COUNT) {
            return true;
        } else {
            count++;
            mMapLimit.put(actionKey, count);
            return false;
        }
    }
}
