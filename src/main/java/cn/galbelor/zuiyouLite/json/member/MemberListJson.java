/*
 * One page of members as fastjson maps it, with the more and offset values that come with the
 * list.
 */
package cn.galbelor.zuiyouLite.json.member;

import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MemberListJson {

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "offset")
    public long offset;

    @JSONField(name = "list")
    public List<MemberInfoBean> memberList;
}
