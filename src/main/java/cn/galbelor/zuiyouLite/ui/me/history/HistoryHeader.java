/*
 * A day header placed among the posts in the history list. It reports local type 15 and zero for
 * both ids, ignores every update call and returns null JSON. Only its title carries data, and
 * LocalHistoryModel sets it.
 */
package cn.galbelor.zuiyouLite.ui.me.history;

import com.alibaba.fastjson.JSONObject;

import cn.galbelor.zuiyouLite.data.PostItem;

class HistoryHeader implements PostItem {
    String title;

    @Override
    public long getId() {
        return 0L;
    }

    @Override
    public int localPostType() {
        return 15;
    }

    @Override
    public long getTopicId() {
        return 0;
    }

    @Override
    public void updateLikeStatus(int likeStatus, int likeCount, int dislikeCount, int shareCount, int collectCount) {

    }

    @Override
    public void updateReviewCount(int reviewCount) {

    }

    @Override
    public void updateShareCount(int shareCount) {

    }

    @Override
    public JSONObject toJsonObject() {
        return null;
    }
}
