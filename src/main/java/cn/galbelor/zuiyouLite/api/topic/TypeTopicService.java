/*
 * Declares two Retrofit POST endpoints, one to /topic/get_mcategories and one to
 * /topic/get_list_by_mcid, and both decode their replies into TypeTopicList.
 */
package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.json.topic.TypeTopicList;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.POST;

import rx.Observable;

public interface TypeTopicService {

    @POST(value = "/topic/get_mcategories")
    Observable<TypeTopicList> loadTypeTopicDetail(@retrofit2.http.Body JSONObject jsonObject);

    @POST(value = "/topic/get_list_by_mcid")
    Observable<TypeTopicList> appendTypeTopicList(@retrofit2.http.Body JSONObject jsonObject);
}
