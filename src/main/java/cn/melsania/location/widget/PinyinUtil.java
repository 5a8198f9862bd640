/*
 * Turns text into lower-case ASCII letters through an ICU transliterator and takes the index
 * letter from the result's first character.
 */
package cn.melsania.location.widget;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Lower-case pinyin (letters only) of Chinese text, and its index letter.
 */
class PinyinUtil {
    /**
     * Created on first use; the synchronized toPinyin keeps threads from creating or using it at
     * the same time.
     */
    private static Transliterator sTransliterator;

    static synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String latin = sTransliterator.transliterate(text).toLowerCase(Locale.US);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < latin.length(); i++) {
            char c = latin.charAt(i);
            // Keeps only a to z, so spaces, digits and punctuation are dropped.
            if (c >= 'a' && c <= 'z') {
                sb.append(c);
            } else if (c == '+') {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * "A".."Z", or "#" for text without a leading letter.
     */
    static String indexOf(String pinyin) {
        if (pinyin == null || pinyin.isEmpty()) {
            return "#";
        }
        // For the pinyin "shanghai" this returns "S".
        return String.valueOf(Character.toUpperCase(pinyin.charAt(0)));
    }
}
