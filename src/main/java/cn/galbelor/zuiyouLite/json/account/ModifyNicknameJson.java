/*
 * Reply to a nickname change, carrying the member profile read from "member_info".
 */
package cn.galbelor.zuiyouLite.json.account;

import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

public class ModifyNicknameJson {

    @JSONField(name = "member_info")
    public MemberInfoBean memberInfo;
}
