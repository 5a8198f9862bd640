// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge.CallBackFunction; the code's obfuscated com.c.b.a.e):
// sends the answer of a call back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
