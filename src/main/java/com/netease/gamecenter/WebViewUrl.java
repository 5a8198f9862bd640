/*
 * Supplies the address that the game-center web view loads; the method reads no state and returns
 * a constant string.
 */
package com.netease.gamecenter;

public class WebViewUrl {

    // Every environment currently uses the same endpoint.
    public static String getWebViewUrl() {
        if ("".equals("online")) {
            return "https://open.game.163.com/dp-sdk/webview";
        } else if ("".equals("pre")) {
            return "https://open.game.163.com/dp-sdk/webview";
        } else if ("".equals("qa")) {
            return "https://open.game.163.com/dp-sdk/webview";
        } else {
            return "https://open.game.163.com/dp-sdk/webview";
        }
    }
}
