/*
 * Parses a page of liked posts, pairing each PostDataBean with a MemberInfoBean and creation time
 * in a PostStruct.
 */
package cn.galbelor.zuiyouLite.json.like;

import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class PostLikeJson implements Serializable {

    public static class PostStruct implements Serializable {
        @JSONField(name = "post")
        public PostDataBean post;
        @JSONField(name = "member")
        public MemberInfoBean member;
        @JSONField(name = "ct")
        public long createTime;
    }

    /**
     * Offset is a String here, unlike the long offsets in AlertListJson and LikeJson, so it cannot
     * be treated as a number.
     */
    @JSONField(name = "offset")
    public String offset;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "list")
    public List<PostStruct> likeValueList;

}
