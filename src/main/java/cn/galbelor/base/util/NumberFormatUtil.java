/*
 * Formats a long with US comma grouping and no decimals, e.g. 1234567 becomes "1,234,567".
 */
package cn.galbelor.base.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Point values with thousands separators.
 */
public class NumberFormatUtil {

    public static String format(long value) {
        return NumberFormat.getIntegerInstance(Locale.US).format(value);
    }
}
