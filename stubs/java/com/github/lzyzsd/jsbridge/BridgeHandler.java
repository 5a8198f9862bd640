// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge.BridgeHandler; the code's obfuscated com.c.b.a.a_2):
// handles one named call from the page's JavaScript.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
