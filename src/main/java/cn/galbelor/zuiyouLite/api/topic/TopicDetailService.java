package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.topic.TopicDetailJson;

import com.alibaba.fastjson.JSONObject;

import okhttp3.aa;
import okhttp3.w;

import retrofit2.a.l;
import retrofit2.a.o;
import retrofit2.a.q;

import rx.d_2;

public interface TopicDetailService {

    @o(a = "/topic/detail_v2")
    d_2<TopicDetailJson> loadTopicDetail(@retrofit2.a.a_2 JSONObject jsonObject);

    @o(a = "/topic/attention")
    d_2<EmptyJson> followTopic(@retrofit2.a.a_2 JSONObject jsonObject);

    @o(a = "/topic/cancel_attention")
    d_2<EmptyJson> cancelFollowTopic(@retrofit2.a.a_2 JSONObject jsonObject);

    /**
     * Unlike the other methods, createTopic takes two separate arguments and returns a plain
     * JSONObject rather than a typed response class.
     */
    @l
    @o(a = "/topic/create_v2")
    d_2<JSONObject> createTopic(@q w.b_2 type, @q(a = "json") aa body);
}
