package cn.melsania.jsbridge.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A bridge call's arguments as a JSON object; null when the data is not a JSON object.
 */
public class JSRawData {
    public JSONObject json;

    public JSRawData(String data) {
        try {
            json = JSON.parseObject(data);
        } catch (RuntimeException e) {
            json = null;
        }
    }
}
