package cn.galbelor.zuiyouLite.data;

import com.alibaba.fastjson.JSONObject;

public interface PostItem {

    int localPostType();

    long getId();

    JSONObject toJsonObject();

    /**
     * Sets the like status and all four counts in one call.
     */
    void updateLikeStatus(int likeStatus, int likeCount, int dislikeCount, int shareCount, int reviewCount);

    void updateShareCount(int shareCount);

    void updateReviewCount(int reviewCount);

    long getTopicId();

}
