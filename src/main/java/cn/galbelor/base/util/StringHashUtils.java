package cn.galbelor.base.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 keys for cache files, the password hash sent at login, and phone and password checks.
 */
public class StringHashUtils {

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String hash(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }

    public static String encodePassword(String password) {
        return hash(password);
    }

    /**
     * 6 to 20 characters, no spaces.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20 && !password.contains(" ");
    }

    /**
     * Mainland numbers (region 86) have 11 digits starting with 1; others 5 to 15 digits.
     */
    public static boolean isValidPhone(String region, String phone) {
        if (phone == null || !phone.matches("\\d+")) {
            return false;
        }
        if (region == null || region.length() == 0 || "86".equals(region)) {
            return phone.length() == 11 && phone.charAt(0) == '1';
        }
        return phone.length() >= 5 && phone.length() <= 15;
    }
}
