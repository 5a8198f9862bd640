package cn.melsania.push;

import com.alibaba.fastjson.JSONObject;

/**
 * A message received by a push channel: its JSON body, where it came from, and its type and id.
 */
public class PushMessage {
    public String source;
    public JSONObject data;
    public int type;
    public long id;

    public static PushMessage parse(JSONObject json, String source) {
        PushMessage message = new PushMessage();
        message.source = source;
        message.data = json == null ? new JSONObject() : json;
        message.type = message.data.getIntValue("type");
        message.id = message.data.getLongValue("id");
        return message;
    }

    @Override
    public String toString() {
        return source + ":" + data.toJSONString();
    }
}
