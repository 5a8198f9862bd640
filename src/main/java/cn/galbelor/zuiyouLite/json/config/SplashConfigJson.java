/*
 * Parses the splash configuration: a status int, a long version and a list of ActivityConfigInfo
 * entries.
 */
package cn.galbelor.zuiyouLite.json.config;

import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SplashConfigJson {
    @JSONField(name = "status")
    public int status;

    @JSONField(name = "version")
    public long version;

    @JSONField(name = "list")
    public List<ActivityConfigInfo> list;
}
