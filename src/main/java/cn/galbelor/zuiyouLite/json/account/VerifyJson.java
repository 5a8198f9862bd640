/*
 * Reply whose one read value is the "hash_code" string.
 */
package cn.galbelor.zuiyouLite.json.account;

import com.alibaba.fastjson.annotation.JSONField;

public class VerifyJson {

    @JSONField(name = "hash_code")
    public String hash_code;
}
