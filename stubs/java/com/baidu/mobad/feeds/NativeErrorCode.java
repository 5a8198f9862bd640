// Stand-in for the Baidu ad SDK (com.baidu.mobad.feeds.NativeErrorCode): why a native ad request failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    UNKNOWN,
    LOAD_AD_FAILED,
    CONFIG_ERROR
}
