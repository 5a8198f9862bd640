/*
 * Parses a page of liked comments, pairing each CommentBean with a MemberInfoBean and creation
 * time in a ReviewStruct; it mirrors PostLikeJson with review in place of post.
 */
package cn.galbelor.zuiyouLite.json.like;

import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class ReviewLikeJson implements Serializable {

    public static class ReviewStruct implements Serializable {
        @JSONField(name = "review")
        public CommentBean review;
        @JSONField(name = "member")
        public MemberInfoBean member;
        @JSONField(name = "ct")
        public long createTime;
    }

    /**
     * Offset is a String, as in PostLikeJson, so it is kept as an opaque value rather than a
     * number.
     */
    @JSONField(name = "offset")
    public String offset;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "list")
    public List<ReviewStruct> likeValueList;

}
