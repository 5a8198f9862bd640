package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.json.topic.TypeTopicList;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.o;

import rx.d_2;

public interface TypeTopicService {

    /**
     * Both paths return TypeTopicList, so callers can handle the results with the same code.
     */
    @o(a = "/topic/get_mcategories")
    d_2<TypeTopicList> loadTypeTopicDetail(@retrofit2.a.a_2 JSONObject jsonObject);

    @o(a = "/topic/get_list_by_mcid")
    d_2<TypeTopicList> appendTypeTopicList(@retrofit2.a.a_2 JSONObject jsonObject);
}
