/*
 * Models one post as the server delivers it: fastjson fills the fields from their annotated keys,
 * getPostDataBeanFromJson parses a whole post string, and toJsonObject writes the fields back out.
 * As a PostItem it exposes its id and topic id, lets callers change share, review and like counts
 * in place, and classifies itself into a local display type from c_type and its media. Two posts
 * are equal when their ids match, so collections treat copies of one post as the same entry.
 */
package cn.galbelor.zuiyouLite.data.post;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.LocationCityWideBean;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PostDataBean implements PostItem, Serializable {

    @JSONField(name = "id")
    public long postId;

    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "topic")
    public TopicInfoBean topic; //贴子对应的话题

    @JSONField(name = "member")
    public MemberInfoBean member; //贴子对应的用户

    @JSONField(name = "status")
    public int status;

    @JSONField(name = "reviews")
    public int reviewCount; //贴子的评论量

    @JSONField(name = "likes")
    public int likeCount;

    @JSONField(name = "up")
    public int upCount; //贴子点赞数

    @JSONField(name = "down")
    public int downCount; //贴子点踩数

    @JSONField(name = "ct")
    public long createTime; //贴子发布时间

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "type")
    public int postType; //贴子的类型

    @JSONField(name = "liked")
    public int isLiked;
    @JSONField(name = "liken")
    public int liken;

    @JSONField(name = "gray")
    public int gray;

    @JSONField(name = "share")
    public int shareCount;

    @JSONField(name = "favored")
    public int favored;

    @JSONField(name = "imgs")
    public List<ServerImageBean> images;

    @JSONField(name = "videos")
    public Map<String, ServerVideoBean> videoJsons;

    @JSONField(name = "webpage")
    public WebPageBean webPage;

    @JSONField(name = "vote")
    public VoteInfoBean voteInfo;

    @JSONField(name = "god_review")
    public CommentBean godReview;

    @JSONField(name = "god_reviews")
    public List<CommentBean> godReviews;

    @JSONField(name = "my_reviews")
    public List<CommentBean> myReviews;

    @JSONField(name = "otid")
    public long oldTopicId;

    @JSONField(name = "c_type")
    public int c_type;

    @JSONField(name = "del_flag")
    public int delFlag;

    @JSONField(name = "is_hot")
    public int isHot;

    @JSONField(name = "audio")
    public AudioBean audioBean;
    @JSONField(name = "lbs")
    public LocationCityWideBean locationCityWideBean;

    @JSONField(name = "digg_detail")
    public PostExpressBean postExpressBean;

    public boolean hasUpdate = false;
    public boolean hasReport = false;
    /**
     * Transient, so Java serialization drops this flag and it reads back false.
     */
    public transient boolean hasLastShareIcon;

    public PostDataBean() {
    }

    public static boolean isLikedState(int showLike) {
        // True for every value but 0 and -1, so LIKE_COMMON and each expression type count as
        // liked while DEFAULT and NOT_LIKE do not.
        return showLike != 0 && showLike != -1;
    }

    @Override
    public int localPostType() {
        // -1 is only a starting value; the final else assigns 1, so some branch always overwrites
        // it.
        int localPostType = -1;
        // The c_type values 101, 2, 20, 21, 23, 22 and 102 pass through unchanged and are tested
        // before any media check.
        if (c_type == 101) {
            localPostType = 101;
        } else if (c_type == 2) {
            localPostType = 2;
        } else if (c_type == 20) {
            localPostType = 20;
        } else if (c_type == 21) {
            localPostType = 21;
        } else if (c_type == 23) {
            localPostType = 23;
        } else if (c_type == 22) {
            localPostType = 22;
        } else if (c_type == 102) {
            localPostType = 102;
        } else if (images != null && images.size() == 1) {
            localPostType = 12;
            if (images.get(0).imageIsVideo() && videoJsons != null && videoJsons.size() > 0 && videoJsons.containsKey("" + images.get(0).id)) {
                //视频贴子
                localPostType = 11;
            } else if (images.get(0).imageIsGifMp4()) {
                //gif图带其视频
                localPostType = 14;
            } else if (images.get(0).imageIsGif()) {
                //单纯的一个gif图
                localPostType = 13;
            }
        } else if (c_type == 103) {
            //推文
            localPostType = 1;

            // Audio wins over a web page: a 103 post with a non-empty audio url gives 102 even if
            // webPage has a url, and with neither it stays 1.
            if (audioBean != null && !TextUtils.isEmpty(audioBean.url)) {
                //含有音频
                localPostType = 102;
            } else if (webPage != null && !TextUtils.isEmpty(webPage.url)) {
                //含有url
                localPostType = 101;
            }
        } else {
            //默认其他的也是推文
            localPostType = 1;
        }
        return localPostType;
    }

    @Override
    public long getId() {
        return postId;
    }

    @Override
    public long getTopicId() {
        // Returns 0 when the post has no parsed topic.
        return topic == null ? 0 : topic.topicID;
    }

    @Override
    public void updateShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    @Override
    public void updateReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    @Override
    public void updateLikeStatus(int upCount, int downCount, int likeStatus, int likeType, @PostExpressBean.ExpressCountFlag int expressCountFlag) {
        // Counts and like state are taken as given; the express count moves only when digg detail
        // is present, down one for REDUCE, up one for ADD, unchanged for DEFAULT.
        this.upCount = upCount;
        this.downCount = downCount;
        this.isLiked = likeStatus;
        if (postExpressBean != null) {
            if (expressCountFlag == PostExpressBean.ExpressCountFlag.REDUCE) {
                postExpressBean.count--;
            } else if (expressCountFlag == PostExpressBean.ExpressCountFlag.ADD) {
                postExpressBean.count++;
            }
        }
    }

    @Override
    public JSONObject toJsonObject() {
        // Uses the same keys fastjson reads, so the result parses back into a PostDataBean; lbs,
        // digg_detail and the local flags are not included.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", postId);
        jsonObject.put("mid", mid);
        jsonObject.put("topic", topic);
        jsonObject.put("member", member);
        jsonObject.put("status", status);
        jsonObject.put("reviews", reviewCount);
        jsonObject.put("likes", likeCount);
        jsonObject.put("up", upCount);
        jsonObject.put("down", downCount);
        jsonObject.put("ct", createTime);
        jsonObject.put("content", content);
        jsonObject.put("type", postType);
        jsonObject.put("liked", isLiked);
        jsonObject.put("liken", liken);
        jsonObject.put("gray", gray);
        jsonObject.put("share", shareCount);
        jsonObject.put("favored", favored);
        jsonObject.put("imgs", images);
        jsonObject.put("videos", videoJsons);
        jsonObject.put("webpage", webPage);
        jsonObject.put("vote", voteInfo);
        jsonObject.put("god_review", godReview);
        jsonObject.put("god_reviews", godReviews);
        jsonObject.put("my_reviews", myReviews);
        jsonObject.put("otid", oldTopicId);
        jsonObject.put("c_type", c_type);
        jsonObject.put("del_flag", delFlag);
        jsonObject.put("is_hot", isHot);
        jsonObject.put("audio", audioBean);
        return jsonObject;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PostDataBean))
            return false;

        PostDataBean tmp = (PostDataBean) obj;
        // Every field but postId is ignored, matching hashCode below.
        return this.postId == tmp.postId;
    }

    @Override
    public int hashCode() {
        // XORs the high and low halves of the 64-bit id, as Long.hashCode does; for id 0x100000001
        // both halves are 1, giving 0.
        return (int) (postId ^ (postId >>> 32));
    }

    @JSONField(serialize = false)
    public static PostDataBean getPostDataBeanFromJson(String postJson) {
        // A null or empty string yields null without reaching the parser.
        if (TextUtils.isEmpty(postJson)) {
            return null;
        }
        return JSON.parseObject(postJson, PostDataBean.class);
    }

    public static boolean isExpressState(int showLike) {
        // Narrower than isLikedState: only LAUGH, ENERGY and LIKE (2, 3, 4) count, so LIKE_COMMON
        // 1 does not.
        return showLike == PostLikeType.ENERGY || showLike == PostLikeType.LAUGH || showLike == PostLikeType.LIKE;
    }
}
