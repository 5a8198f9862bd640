/*
 * Maps a basic user-account response (mid, member info, token, password and register value) onto
 * public fields.
 */
package cn.galbelor.zuiyouLite.json.account;

import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户基本信息
 */
public class UserAccountBasicJson {

    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "member_info")
    public MemberInfoBean memberInfo;

    @JSONField(name = "token")
    public String token;

    /**
     * The wire key is "passwd" while the field is pw, so the field can be renamed only if this
     * annotation stays.
     */
    @JSONField(name = "passwd")
    public String pw;

    @JSONField(name = "register")
    public int register;

}
