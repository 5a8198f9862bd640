/*
 * A list of posts as fastjson reads them, each with an id, text content and a callback object. The
 * callback repeats the post id and adds a batch id and a recv_cb object, which is kept as an
 * untyped JSONObject.
 */
package cn.galbelor.zuiyouLite.json.post;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class LocalPushPostJson{

    @JSONField(name = "list")
    public List<LocalPushPost> localPushPosts;

    public static class LocalPushPost {

        @JSONField(name = "id")
        public long postId;

        @JSONField(name = "content")
        public String content;

        @JSONField(name = "callback")
        public LocalPushCallBack localPushCallBack;
    }

    public static class LocalPushCallBack{

        @JSONField(name = "id")
        public long postId;

        @JSONField(name = "batch_id")
        public String batchId;

        @JSONField(name = "recv_cb")
        public JSONObject recvCB;
    }
}
