/*
 * Holds one page of hot comments plus the paging values returned with it: a next_cb string,
 * offset, more value and total count.
 */
package cn.galbelor.zuiyouLite.json.comment;

import cn.galbelor.zuiyouLite.data.CommentBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class HotReviewsJson {
    @JSONField(name = "list")
    public List<CommentBean> commentList;
    @JSONField(name = "next_cb")
    public String nextCB;
    @JSONField(name = "offset")
    public long offset;
    @JSONField(name = "more")
    public int more;
    @JSONField(name = "total")
    public long total;
}
