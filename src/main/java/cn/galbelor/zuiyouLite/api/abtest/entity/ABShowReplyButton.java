/*
 * Bean mapping an experiment's show_bt JSON integer to the showButton field.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ABShowReplyButton {
    @JSONField(name = "show_bt")
    public int showButton;
}
