/*
 * Bean holding the single enable integer read from an experiment's JSON.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ABSplashWarmStart {

    @JSONField(name = "enable")
    public int enable;
}
