/*
 * Declares four Retrofit POST endpoints for topic lists, each taking a fastjson body. Followed
 * topics decode into TopicListJsonMyFollow. The other three share TopicListJsonHotTopic, which
 * covers both the original and the v2 created-topic lists.
 */
package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.json.topic.TopicListJsonHotTopic;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonMyFollow;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.POST;

import rx.Observable;

public interface TopicListService {

    @POST(value = "/topic/attention_list")
    Observable<TopicListJsonMyFollow> loadMyFollowTopic(@retrofit2.http.Body JSONObject jsonObject);

    @POST(value = "/topic/recommend_page")
    Observable<TopicListJsonHotTopic> loadHotTopicList(@retrofit2.http.Body JSONObject jsonObject);

    @POST(value = "/topic/get_create_list")
    Observable<TopicListJsonHotTopic> loadCreateTopicList(@retrofit2.http.Body JSONObject jsonObject);

    @POST(value = "/topic/get_create_list_v2")
    Observable<TopicListJsonHotTopic> loadCreatePostTopicList(@retrofit2.http.Body JSONObject jsonObject);
}
