// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge.DefaultHandler): answers a call no named handler
// takes with an empty response, so the page's callback still runs.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
