/*
 * Provides a static init hook that takes the Application; its body is empty.
 */
package com.solvevio.init;

import android.app.Application;

public class SdkInitializer {

    /**
     * 当前为空实现
     */
    public static void init(Application app) {
    }
}
