package cn.galbelor.zuiyouLite.data;

import com.alibaba.fastjson.JSONObject;

public interface PostItem {

    int localPostType();

    long getId();

    JSONObject toJsonObject();

    /**
     * Sets the up and down counts and the like status; expressCountFlag moves the express count.
     */
    void updateLikeStatus(int upCount, int downCount, int likeStatus, int likeType, int expressCountFlag);

    void updateShareCount(int shareCount);

    void updateReviewCount(int reviewCount);

    long getTopicId();

}
