/*
 * Parses a publish-comment response: the "reviews" count and the "review" object as a CommentBean.
 */
package cn.galbelor.zuiyouLite.json.comment;

import cn.galbelor.zuiyouLite.data.CommentBean;

import com.alibaba.fastjson.annotation.JSONField;

public class PublishCommentJson {
    @JSONField(name = "reviews")
    public int currentReviews;
    @JSONField(name = "review")
    public CommentBean comment;
}
