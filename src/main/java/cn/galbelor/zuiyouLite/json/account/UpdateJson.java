/*
 * Parses an update response into the member id, a nested MemberInfoBean and the integer
 * "point_inc" value.
 */
package cn.galbelor.zuiyouLite.json.account;

import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

public class UpdateJson {
    @JSONField(name = "mid")
    public long memberId;
    @JSONField(name = "member_info")
    public MemberInfoBean member;
    @JSONField(name = "point_inc")
    public int incPoint;
}
