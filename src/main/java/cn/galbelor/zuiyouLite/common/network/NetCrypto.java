package cn.galbelor.zuiyouLite.common.network;

import cn.galbelor.base.util.StringHashUtils;

import okhttp3.HttpUrl;

/**
 * Request signing: the URL of a JSON request gets the MD5 of its body as "sign", so the server
 * can tell the body arrived whole. Also tells device ids that cannot identify a device.
 */
public class NetCrypto {

    // ANDROID_ID that many devices of one old model share
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static volatile boolean ready;

    public static void init() {
        ready = true;
    }

    /**
     * Returns the URL to send the request to. Throws IllegalArgumentException for a URL that does
     * not parse; the caller then sends the request unchanged.
     */
    public static String encrypt(String url, String body) {
        HttpUrl httpUrl = HttpUrl.get(url);
        if (!ready) {
            return url;
        }
        return httpUrl.newBuilder()
                .setQueryParameter("sign", StringHashUtils.hash(body))
                .build()
                .toString();
    }

    /**
     * An empty id, one made of a single repeated character, or the shared ANDROID_ID.
     */
    public static boolean isInvalidDeviceId(byte[] did) {
        if (did == null || did.length == 0) {
            return true;
        }
        boolean same = true;
        for (byte b : did) {
            if (b != did[0]) {
                same = false;
                break;
            }
        }
        return same || SHARED_ANDROID_ID.equals(new String(did));
    }
}
