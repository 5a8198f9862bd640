/*
 * Maps the followed-topics response: the "list" entries as topic items and the "total" count.
 */
package cn.galbelor.zuiyouLite.json.topic;

import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TopicListJsonMyFollow {

    @JSONField(name = "list")
    public List<TopicInfoBean> topicInfoBeanList;

    @JSONField(name = "total")
    public int total;
}
