/*
 * Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar,
 * not served by any registry): only the method the code calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
