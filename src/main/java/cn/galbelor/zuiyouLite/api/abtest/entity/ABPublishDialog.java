/*
 * Bean holding the show_dialog integer read from an experiment's JSON.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ABPublishDialog {
    @JSONField(name = "show_dialog")
    public int showDialog;
}
