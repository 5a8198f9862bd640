// Stand-in for the Baidu ad SDK (com.baidu.mobads.interfaces.utils.IXAdLogger).
package com.baidu.mobads.interfaces.utils;

public interface IXAdLogger {
    int i(String tag, String msg);
}
