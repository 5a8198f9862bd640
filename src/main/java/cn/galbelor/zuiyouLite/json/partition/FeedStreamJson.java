/*
 * Holds only the feed stream id, read from feed_stream_id.
 */
package cn.galbelor.zuiyouLite.json.partition;

import com.alibaba.fastjson.annotation.JSONField;

public class FeedStreamJson {

    @JSONField(name = "feed_stream_id")
    public String id;
}
