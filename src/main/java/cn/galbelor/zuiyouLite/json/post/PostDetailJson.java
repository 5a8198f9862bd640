/*
 * A post with a page of ordinary comments and a page of hot comments, each with its own more
 * value, plus a next_cb string.
 */
package cn.galbelor.zuiyouLite.json.post;

import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PostDetailJson {

    @JSONField(name = "post")
    public PostDataBean post;

    @JSONField(name = "more")
    public int more;

    /**
     * Both comment lists start as null and stay null when their key is absent.
     */
    @JSONField(name = "reviews")
    public List<CommentBean> commentList = null;

    @JSONField(name = "hotreviews")
    public List<CommentBean> hotComments = null;

    @JSONField(name = "morehot")
    public int moreHot;

    @JSONField(name = "next_cb")
    public String nextCb;
}
