/*
 * Page of topic beans parsed from "list", with "more", "offset", and a "next_list_cb" value that
 * lands in nextCb, unlike the "next_cb" key other pages use.
 */
package cn.galbelor.zuiyouLite.json.topic;

import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TopicListJsonHotTopic {

    @JSONField(name = "list")
    public List<TopicInfoBean> topicInfoBeanList;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "next_list_cb")
    public String nextCb;

    @JSONField(name = "offset")
    public long offset;
}
