/*
 * Maps an activity configuration response, reading "upid" into version and the "list" entries into
 * activity config items.
 */
package cn.galbelor.zuiyouLite.json.topic;

import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 通用活动
 */
public class BannerJson {

    @JSONField(name = "upid")
    public long version;

    @JSONField(name = "list")
    public List<ActivityConfigInfo> structList;
}
