/*
 * Holds a package name and app name, mapped from JSON by fastjson.
 */
package cn.galbelor.zuiyouLite.common.statistics;

import com.alibaba.fastjson.annotation.JSONField;

public class Statistics {
    @JSONField(name = "packageName")
    public String packageName;
    @JSONField(name = "appName")
    public String appName;

}
