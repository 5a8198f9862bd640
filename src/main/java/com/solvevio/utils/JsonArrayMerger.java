package com.solvevio.utils;

import org.json.JSONArray;

/**
 * Joins JSON arrays.
 */
public class JsonArrayMerger {

    /**
     * A new array with the items of first, then those of second; null arrays count as empty.
     */
    public static JSONArray merge(JSONArray first, JSONArray second) {
        JSONArray merged = new JSONArray();
        if (first != null) {
            for (int i = 0; i < first.length(); i++) {
                merged.put(first.opt(i));
            }
        }
        if (second != null) {
            for (int i = 0; i < second.length(); i++) {
                merged.put(second.opt(i));
            }
        }
        return merged;
    }
}
