/*
 * Receives the guest-registration response, binding the token, mid, pw and "did_action" keys onto
 * public fields.
 */
package cn.galbelor.zuiyouLite.json.account;

import com.alibaba.fastjson.annotation.JSONField;

public class GuestRegisterJson {
    @JSONField(name = "token")
    public String token;

    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "pw")
    public String pw;

    @JSONField(name = "did_action")
    public String didAction;
}
