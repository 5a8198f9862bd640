// Stand-in for the Baidu ad SDK (com.baidu.mobads.utils.XAdSDKFoundationFacade): gives the SDK's logger, which writes to logcat.
package com.baidu.mobads.utils;

import android.util.Log;

import com.baidu.mobads.interfaces.utils.IXAdLogger;

public final class XAdSDKFoundationFacade {
    private static final XAdSDKFoundationFacade INSTANCE = new XAdSDKFoundationFacade();

    private final IXAdLogger logger = new IXAdLogger() {
        @Override
        public int i(String tag, String msg) {
            return Log.i(tag, msg);
        }
    };

    public static XAdSDKFoundationFacade getInstance() {
        return INSTANCE;
    }

    public IXAdLogger getAdLogger() {
        return logger;
    }
}
