/*
 * Bean mapping three integer settings, is_localpush, number_of_trigger and is_refresh, from an
 * experiment's JSON.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ABLocalPush {

    @JSONField(name = "is_localpush")
    public int isLocalPush;

    @JSONField(name = "number_of_trigger")
    public int numberOfTrigger;

    @JSONField(name = "is_refresh")
    public int isRefresh;
}
