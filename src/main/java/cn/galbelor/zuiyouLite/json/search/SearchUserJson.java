/*
 * Holds one page of user search results as mapped by fastjson: the matched members plus the paging
 * fields offset, next_cb, more and total.
 */
package cn.galbelor.zuiyouLite.json.search;

import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 搜索用户结构
 */
public class SearchUserJson {

    @JSONField(name = "offset")
    public long offset;

    @JSONField(name = "next_cb")
    public String nextCB;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "total")
    public long total;

    @JSONField(name = "list")
    public List<MemberInfoBean> memberList;
}
