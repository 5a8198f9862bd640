package cn.galbelor.zuiyouLite.common;

/**
 * Preference keys built from a name.
 */
public class PrefKeys {

    /**
     * Last refresh time of a home tab.
     */
    public static String refreshTime(String ename) {
        return "key_refresh_time_" + ename;
    }
}
