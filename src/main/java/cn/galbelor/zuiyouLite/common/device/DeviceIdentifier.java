package cn.galbelor.zuiyouLite.common.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.galbelor.zuiyouLite.app.AppController;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceIdentifier {

    /**
     * Process-wide caches, filled by getAndroidId and getImei.
     */
    private static String androidId;
    private static String imei;

    public static String defaultMacAddress = "02:00:00:00:00:00";
    /**
     * Set lazily by getDid and getSecureDid. cachedAndroidId holds the secure did, not the raw
     * Android ID.
     */
    private static String cachedDid;
    private static String cachedAndroidId;

    public static String getDid(Context context) {
        // Checked once outside the lock as the fast path, and again inside it so that only one
        // thread runs generateDid.
        if (cachedDid == null) {
            synchronized (DeviceIdentifier.class) {
                if (cachedDid == null) {
                    cachedDid = generateDid(context);
                }
            }
        }
        return cachedDid;
    }

    public static String getSecureDid(Context context) {
        if (cachedAndroidId == null) {
            synchronized (DeviceIdentifier.class) {
                if (cachedAndroidId == null) {
                    cachedAndroidId = loadDid(context);
                }
            }
        }
        return cachedAndroidId;
    }

    private static String generateDid(Context context) {
        String did = DeviceIdStore.getDid(context);
        // Fallback order: the stored value, then a random UUID string, then the legacy byte-packed
        // id, then a random 16-byte id if building the legacy one throws.
        if (TextUtils.isEmpty(did)) {
            did = DeviceIds.randomUuid();
            if (TextUtils.isEmpty(did)) {
                try {
                    did = buildLegacyDid(context);
                } catch (Exception e) {
                    did = DeviceIds.generateRandomId();
                }
            }
        }
        // Written back even when it came from the store, so the store always ends up holding the
        // value this call returns.
        DeviceIdStore.putDid(context, did);
        return did;
    }

    private static String loadDid(Context context) {
        String did = DeviceIdStore.getSecureDid(context);
        if (TextUtils.isEmpty(did)) {
            did = getAndroidId(context);
        }
        // Reached when there is neither a stored secure id nor an Android ID; the general did is
        // then reused as the secure one.
        if (TextUtils.isEmpty(did)) {
            did = generateDid(context);
        }
        DeviceIdStore.putSecureDid(context, did);
        return did;
    }

    private static String buildLegacyDid(Context context) throws Exception {
        // Layout: 4 bytes of seconds, 4 random bytes, the bytes 3 and 0, and 4 bytes of the device
        // id's hash. Then come 4 bytes hashing the Base64 HMAC-SHA1 of those first 14 bytes. The
        // 18 bytes encode to 24 Base64 characters with no padding.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int time = (int) (System.currentTimeMillis() / 1000);
        int rand = new Random().nextInt();
        outputStream.write(ByteUtils.intToBytes(time), 0, 4);
        outputStream.write(ByteUtils.intToBytes(rand), 0, 4);
        outputStream.write(3);
        outputStream.write(0);
        outputStream.write(ByteUtils.intToBytes(ByteUtils.stringHash(DeviceIds.getDeviceId(context))), 0, 4);
        outputStream.write(ByteUtils.intToBytes(ByteUtils.stringHash(computedHmac(outputStream.toByteArray()))));
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    private static String computedHmac(byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(), mac.getAlgorithm()));
        return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
    }


    public static String getAndroidId(Context context) {
        try {

            // Only a non-empty result is cached, so an empty read is retried on the next call. Any
            // exception yields null.
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            return androidId;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // Before API 23 the permission is granted at install time, so the runtime check is skipped
        // there.
        if (TextUtils.isEmpty(imei) && (Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                ) {
            try {
                TelephonyManager m = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (null == m)
                    return null;

                imei = m.getDeviceId();
            } catch (Exception e) {
                return null;
            }
        }
        // An unavailable or denied read becomes an empty string. A missing TelephonyManager or an
        // exception returns null without caching anything.
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public static void saveDid(Context context, String did) {
        DeviceIdStore.reset(context);
        DeviceIdStore.putSecureDid(context, did);
        // Clearing the cache after the write makes the next getSecureDid read this value from the
        // store rather than the old cached one.
        synchronized (DeviceIdentifier.class) {
            cachedAndroidId = null;
        }
        AppController.instance().updateCurrentDid(did);
    }
}
