/*
 * Reply holding only the topic beans parsed from "list".
 */
package cn.galbelor.zuiyouLite.json.topic;

import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TypeTopicList {

    @JSONField(name = "list")
    public List<TopicInfoBean> list;
}
