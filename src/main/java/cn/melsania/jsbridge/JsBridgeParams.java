package cn.melsania.jsbridge;

import java.io.Serializable;

/**
 * What a web page screen opens: its title (null or empty: the page's own) and URL.
 */
public class JsBridgeParams implements Serializable {
    public String title;
    public String url;

    public static JsBridgeParams create(String title, String url) {
        JsBridgeParams params = new JsBridgeParams();
        params.title = title;
        params.url = url;
        return params;
    }
}
