package cn.galbelor.zuiyouLite.common.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Random;
import java.util.UUID;

public class DeviceIds {

    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (context != null) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    deviceId = manager.getDeviceId();
                }
            } catch (Exception e) {
            }
        }
        // Exceptions are swallowed, so callers always get a non-empty string: either the telephony
        // id or a fresh random token.
        return TextUtils.isEmpty(deviceId) ? generateRandomId() : deviceId;
    }

    public static String generateRandomId() {
        // Bytes 0-3 hold seconds since the epoch, bytes 4-7 the low 32 bits of nanoTime, and bytes
        // 8-15 two random ints. The 16 bytes encode to 24 Base64 characters ending in "==".
        int time = (int) (System.currentTimeMillis() / 1000);
        int nanos = (int) System.nanoTime();
        int rand = new Random().nextInt();
        int secondRand = new Random().nextInt();

        byte[] data = new byte[16];
        System.arraycopy(ByteUtils.intToBytes(time), 0, data, 0, 4);
        System.arraycopy(ByteUtils.intToBytes(nanos), 0, data, 4, 4);
        System.arraycopy(ByteUtils.intToBytes(rand), 0, data, 8, 4);
        System.arraycopy(ByteUtils.intToBytes(secondRand), 0, data, 12, 4);
        String ids = Base64.encodeToString(data, Base64.NO_WRAP);
        if (ids.endsWith("\n")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    public static String randomUuid() {
        // Returns the 36-character canonical form, hyphens included.
        UUID uuid = UUID.randomUUID();
        if (uuid == null) {
            return null;
        }
        return uuid.toString();
    }
}
