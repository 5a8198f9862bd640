/*
 * Maps the "block_topic" integer of a topic report response into block.
 */
package cn.galbelor.zuiyouLite.json.topic;

import com.alibaba.fastjson.annotation.JSONField;

public class TopicReportTediumJson {

    @JSONField(name = "block_topic")
    public int block;
}
