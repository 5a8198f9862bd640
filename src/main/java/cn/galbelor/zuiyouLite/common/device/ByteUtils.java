/*
 * Packs ints into big-endian bytes and folds strings into int hashes with a multiplier of 31, as
 * building blocks for device identifiers.
 */
package cn.galbelor.zuiyouLite.common.device;

public class ByteUtils {

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        // Negative values work too, because value % 256 keeps the low byte's residue and >> 8 is
        // arithmetic. So 0x01020304 gives {1,2,3,4}, and -1 gives four 0xFF bytes.
        src[3] = (byte) (value % 256);
        value = value >> 8;
        src[2] = (byte) (value % 256);
        value = value >> 8;
        src[1] = (byte) (value % 256);
        value = value >> 8;
        src[0] = (byte) (value % 256);
        return src;
    }

    public static int stringHash(String string) {
        char[] chars;
        int i;
        int h = 0;
        if (string != null && string.length() > 0) {
            h = 0;
            chars = string.toCharArray();
            for (i = 0; i < chars.length; i++) {
                // Overflow wraps silently, and null or empty input returns 0. For example, "ab"
                // gives 97*31+98 = 3105.
                h = (h * 31) + chars[i];
            }
        }
        return h;
    }
}
