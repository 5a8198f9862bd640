// Stand-in for Flexbox 1.x (com.google.android.flexbox.FlexDirection).
package com.google.android.flexbox;

/**
 * A class here; Flexbox declares an annotation.
 */
public final class FlexDirection {
    public static final int ROW = 0;
    public static final int ROW_REVERSE = 1;
    public static final int COLUMN = 2;
    public static final int COLUMN_REVERSE = 3;

    private FlexDirection() {
    }
}
