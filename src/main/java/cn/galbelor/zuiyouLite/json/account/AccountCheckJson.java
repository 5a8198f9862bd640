/*
 * Holds the parsed account-check response: an integer enable value and an accompanying message.
 */
package cn.galbelor.zuiyouLite.json.account;

import com.alibaba.fastjson.annotation.JSONField;

public class AccountCheckJson {

    @JSONField(name = "enable")
    public int enable;

    @JSONField(name = "msg")
    public String msg;
}
