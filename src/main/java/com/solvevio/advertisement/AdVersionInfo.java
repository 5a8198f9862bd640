/*
 * Builds a JSON object from two fixed version strings and two ids read from AdConfig, and hands
 * out a sequence number. nextSequence returns 1 on its first call and 2 on every later call.
 */
package com.solvevio.advertisement;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.advertisement.adbasic.core.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 广告 sdk 版本
 */
public class AdVersionInfo {
    private static int sequence = 1;

    public static JSONObject getVersionJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // If a put throws, the stack trace is printed, the keys already added stay, and the
            // object is still returned.
            jsonObject.put("tt", getTtVersion());
            jsonObject.put("tx", getTxVersion());
            jsonObject.put("tt_aid", getTtAid());
            jsonObject.put("tx_aid", getTxAid());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    public static int nextSequence() {
        // Trace: the first call sees 1, stores 2 and returns 1; later calls find 2 and return it
        // unchanged, because nothing else writes this private field.
        if (sequence == 1) {
            sequence = 2;
            return 1;
        }
        return sequence;
    }

    public static String getTtAid() {
        // Returns whatever AdConfig last stored through setTtAid.
        return AdConfig.getTtAid();
    }

    public static String getTxAid() {
        return AdConfig.getTxAid();
    }

    public static String getTtVersion() {
        return "1.9.6.4.2";
    }

    public static String getTxVersion() {
        return "4.19.574";
    }

}
