/*
 * Bean holding the auto_play integer read from an experiment's JSON.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ABWifiAutoPlay {

    @JSONField(name = "auto_play")
    public int autoPlay;
}
