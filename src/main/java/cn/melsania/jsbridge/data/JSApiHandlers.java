/*
 * Provides a shared handler that reports which handler names the calling web view has. It looks
 * them up through JsWebViewAccess while that web view's dispatch is running.
 */
package cn.melsania.jsbridge.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import cn.melsania.jsbridge.JsWebViewAccess;

/**
 * Handlers every bridge page can use.
 */
public class JSApiHandlers {

    /**
     * {"jsApiList":["a","b"]} is answered with {"a":true,"b":false}: whether the calling web view
     * has a handler of that name.
     */
    public static final BridgeHandler checkJsApiHandler = new BridgeHandler() {
        @Override
        public void handler(String data, CallBackFunction function) {
            JSONObject result = new JSONObject();
            JSONArray names = null;
            try {
                // Unparsable data, a non-object value or a missing jsApiList leaves names null,
                // and the answer is then an empty object {}.
                JSONObject request = JSON.parseObject(data);
                names = request == null ? null : request.getJSONArray("jsApiList");
            } catch (RuntimeException ignore) {
            }
            if (names != null) {
                for (int i = 0; i < names.size(); i++) {
                    String name = names.getString(i);
                    // hasHandler only sees named handlers, so a name served only by the default
                    // handler is reported false. Duplicate names collapse into one key.
                    result.put(name, JsWebViewAccess.hasHandler(name));
                }
            }
            // A null callback means the result is computed but not sent.
            if (function != null) {
                function.onCallBack(result.toJSONString());
            }
        }
    };
}
