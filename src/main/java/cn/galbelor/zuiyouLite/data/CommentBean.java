/*
 * Holds one comment as fastjson maps it, with each @JSONField name binding a short server key to a
 * readable field. The bean nests itself through subComment and localReview, so a comment can carry
 * a reply of the same shape, while SubReview holds lighter preview entries. Fields marked
 * serialize = false, deserialize = false are client-only and are never read from or written to
 * JSON.
 */
package cn.galbelor.zuiyouLite.data;

import cn.galbelor.zuiyouLite.data.member.KolInfo;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.data.post.ServerVideoBean;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A comment (review) on a post. Sub-comments use the same bean.
 */
public class CommentBean implements Serializable {

    @JSONField(name = "id")
    public long commentId;

    @JSONField(name = "pid")
    public long postId;

    @JSONField(name = "prid")
    public long parentCommentId;

    @JSONField(name = "sid")
    public long sourceId;

    @JSONField(name = "smid")
    public long sourceMemberId;

    @JSONField(name = "sname")
    public String sourceName;

    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "name")
    public String nickName;

    @JSONField(name = "avatar")
    public long avatarId;

    @JSONField(name = "review")
    public String reviewContent;

    @JSONField(name = "imgs")
    public List<ServerImageBean> serverImages;

    // keyed by the image id, as in PostDataBean
    @JSONField(name = "videos")
    public Map<String, ServerVideoBean> commentVideos;

    @JSONField(name = "audio")
    public AudioBean audio;

    @JSONField(name = "up")
    public int upCount;

    @JSONField(name = "down")
    public int downCount;

    @JSONField(name = "likes")
    public int likeCount;

    @JSONField(name = "liked")
    public int liked;

    @JSONField(name = "status")
    public long status;

    @JSONField(name = "ct")
    public long createTime;

    @JSONField(name = "isgod")
    public int isGod;

    @JSONField(name = "isad")
    public int isAd;

    /**
     * The ad payload stays as a raw JSONObject and is not mapped to a typed bean during parsing.
     */
    @JSONField(name = "ad")
    public JSONObject adJson;

    /**
     * Not filled by JSON parsing. Because it is also transient, Java serialization drops it, while
     * adJson is kept.
     */
    @JSONField(serialize = false, deserialize = false)
    public transient AdBasicInfo adBasicInfo;

    // set on the client for the guide comment
    @JSONField(serialize = false, deserialize = false)
    public boolean isGuide;

    @JSONField(name = "kol")
    public KolInfo kolInfo;

    @JSONField(name = "reviewer_type")
    public int reviewerType;

    @JSONField(name = "atted")
    public int followStatus;

    @JSONField(name = "point")
    public int point;

    @JSONField(name = "tag")
    public String commentTag;

    @JSONField(name = "reviews")
    public int postReviewCount;

    @JSONField(name = "sub_review_count")
    public int subReviewCount;

    @JSONField(name = "sub_reviews")
    public List<SubReview> subReviews;

    /**
     * The nested reply uses the full CommentBean shape, so the type is recursive and a reply can
     * itself hold a subComment.
     */
    @JSONField(name = "subreview")
    public CommentBean subComment;

    // the reply just published on this device
    @JSONField(serialize = false, deserialize = false)
    public CommentBean localReview;

    /**
     * Excluded from JSON, but it is not transient, so it is kept when the bean is Java-serialized.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<Long> reviewIdList;

    /**
     * Serializable like the outer bean, so a CommentBean holding subReviews can still be
     * Java-serialized. It keeps only the name, member id, text and reviewer type, not a full
     * comment.
     */
    public static class SubReview implements Serializable {

        @JSONField(name = "name")
        public String memberName;

        @JSONField(name = "mid")
        public long mid;

        @JSONField(name = "review")
        public String reviewContent;

        @JSONField(name = "reviewer_type")
        public int reviewerType;
    }
}
