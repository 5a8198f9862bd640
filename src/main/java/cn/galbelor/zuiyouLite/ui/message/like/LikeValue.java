/*
 * Builds a row from either a post-like struct or a comment-like struct. Both go through fromMember
 * for the liker and the time, then fill the target fields from the post or comment when it is
 * present.
 */
package cn.galbelor.zuiyouLite.ui.message.like;

import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.like.PostLikeJson;
import cn.galbelor.zuiyouLite.json.like.ReviewLikeJson;

/**
 * One row of a like list: who liked (creator), when (seconds), and the liked post or comment
 * with its first image as the thumbnail.
 */
public class LikeValue {
    public long postId;
    public long reviewId;
    public long creatorId;
    /**
     * Holds the member's avatarId, a number and not a URL.
     */
    public long creatorAvatar;
    public String creatorName;
    public long createTime;
    public long thumbId;
    public boolean hasImage;
    public boolean hasVideo;
    public String content;

    /**
     * A null member leaves creatorId 0, creatorAvatar 0 and creatorName null, but the time is
     * still set.
     */
    private static LikeValue fromMember(MemberInfoBean member, long createTime) {
        LikeValue value = new LikeValue();
        if (member != null) {
            value.creatorId = member.id;
            value.creatorAvatar = member.avatarId;
            value.creatorName = member.nickName;
        }
        value.createTime = createTime;
        return value;
    }

    public static LikeValue from(PostLikeJson.PostStruct struct) {
        LikeValue value = fromMember(struct.member, struct.createTime);
        PostDataBean post = struct.post;
        if (post != null) {
            value.postId = post.postId;
            value.content = post.content;
            value.hasImage = post.images != null && !post.images.isEmpty();
            // Takes the id of the first image, for example 7 for images with ids [7, 9], or 0 when
            // there are none; test hasImage rather than thumbId, since 0 is only the default.
            value.thumbId = value.hasImage ? post.images.get(0).id : 0;
        }
        return value;
    }

    public static LikeValue from(ReviewLikeJson.ReviewStruct struct) {
        LikeValue value = fromMember(struct.member, struct.createTime);
        CommentBean review = struct.review;
        if (review != null) {
            // Keeps the parent post's id as well as the comment's, so a comment row carries both
            // ids.
            value.postId = review.postId;
            value.reviewId = review.commentId;
            value.content = review.reviewContent;
            value.hasImage = review.serverImages != null && !review.serverImages.isEmpty();
            value.thumbId = value.hasImage ? review.serverImages.get(0).id : 0;
        }
        return value;
    }
}
