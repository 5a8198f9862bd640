/*
 * Declares the Retrofit search endpoints, each a POST whose body is the given fastjson object and
 * whose reply is decoded into the typed result. The paths begin with a slash, so they resolve
 * against the host of the shared client's base URL.
 */
package cn.galbelor.zuiyouLite.api.search;

import cn.galbelor.zuiyouLite.json.search.SearchPostJson;
import cn.galbelor.zuiyouLite.json.search.SearchTopicJson;
import cn.galbelor.zuiyouLite.json.search.SearchUserJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.POST;

import rx.Observable;

public interface SearchService {

    @POST(value = "/search/topic")
    Observable<SearchTopicJson> searchTopic(@retrofit2.http.Body JSONObject jsonObject);

    @POST(value = "/search/post")
    Observable<SearchPostJson> searchPost(@retrofit2.http.Body JSONObject jsonObject);

    /**
     * Member search posts to /search/piyou but decodes into the same SearchUserJson type as
     * searchUser below.
     */
    @POST(value = "/search/piyou")
    Observable<SearchUserJson> searchMember(@retrofit2.http.Body JSONObject jsonObject);

    @POST(value = "/search/user")
    Observable<SearchUserJson> searchUser(@retrofit2.http.Body JSONObject jsonObject);
}
