/*
 * Parses a page of comments in which each entry bundles a post, a comment and a preview comment,
 * together with a more value and a timestamp.
 */
package cn.galbelor.zuiyouLite.json.comment;

import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CommentListJson {

    @JSONField(name = "list")
    public List<ComposeComment> commentList;

    public long memberId;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "t")
    public long timestamp;

    /**
     * One list entry: the "review" key fills comment and the "preview" key fills parentComment.
     */
    public static class ComposeComment {
        @JSONField(name = "post")
        public PostDataBean post;
        @JSONField(name = "review")
        public CommentBean comment;
        @JSONField(name = "preview")
        public CommentBean parentComment;
    }
}
