/*
 * Parses a response whose only mapped content is an account's numeric "id".
 */
package cn.galbelor.zuiyouLite.json.account;

import com.alibaba.fastjson.annotation.JSONField;

public class AccountJson {
    @JSONField(name = "id")
    public long id;
}
