/*
 * Reply for one comment's detail: fastjson fills the comment from "review", its replies from
 * "list", the post from "post", and copies "more", "offset" and "reply_status" as sent.
 */
package cn.galbelor.zuiyouLite.json.comment;

import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A comment with its replies; replyStatus != 1 means replying is allowed.
 */
public class CommentDetailJson {

    @JSONField(name = "review")
    public CommentBean comment;

    @JSONField(name = "list")
    public List<CommentBean> commentList;

    @JSONField(name = "post")
    public PostDataBean postDataBean;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "offset")
    public long offset;

    @JSONField(name = "reply_status")
    public int replyStatus;
}
