/*
 * Maps the two blocked-list POST endpoints to typed responses: member lists for users, and the
 * hot-topic list model for topics.
 */
package cn.galbelor.zuiyouLite.api.block;

import cn.galbelor.zuiyouLite.json.member.MemberListJson;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonHotTopic;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface BlockListService {

    @POST("/my/blocked_users")
    Observable<MemberListJson> blockUserList(@Body JSONObject params);

    @POST("/my/blocked_topics")
    Observable<TopicListJsonHotTopic> blockTopicList(@Body JSONObject params);
}
