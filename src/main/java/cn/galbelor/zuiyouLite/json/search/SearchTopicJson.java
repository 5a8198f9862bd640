/*
 * Page whose "list" fastjson parses straight into topic beans, with "more" and "next_cb" read as
 * sent.
 */
package cn.galbelor.zuiyouLite.json.search;

import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SearchTopicJson {

    @JSONField(name = "list")
    public List<TopicInfoBean> searchList;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "next_cb")
    public String nextCb;
}
