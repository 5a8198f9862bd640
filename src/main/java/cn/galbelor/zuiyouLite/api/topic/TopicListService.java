package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.json.topic.TopicListJsonHotTopic;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonMyFollow;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.o;

import rx.d_2;

public interface TopicListService {

    /**
     * The recommend and both create-list paths return TopicListJsonHotTopic, so they share one
     * response type.
     */
    @o(a = "/topic/attention_list")
    d_2<TopicListJsonMyFollow> loadMyFollowTopic(@retrofit2.a.a_2 JSONObject jsonObject);

    @o(a = "/topic/recommend_page")
    d_2<TopicListJsonHotTopic> loadHotTopicList(@retrofit2.a.a_2 JSONObject jsonObject);

    @o(a = "/topic/get_create_list")
    d_2<TopicListJsonHotTopic> loadCreateTopicList(@retrofit2.a.a_2 JSONObject jsonObject);

    @o(a = "/topic/get_create_list_v2")
    d_2<TopicListJsonHotTopic> loadCreatePostTopicList(@retrofit2.a.a_2 JSONObject jsonObject);
}
