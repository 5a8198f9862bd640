package cn.galbelor.zuiyouLite.api.search;

import cn.galbelor.zuiyouLite.json.search.SearchPostJson;
import cn.galbelor.zuiyouLite.json.search.SearchTopicJson;
import cn.galbelor.zuiyouLite.json.search.SearchUserJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.o;

import rx.d_2;

/**
 * Each method pairs a server path with its response type, and the JSONObject argument carries the
 * request fields. searchMember and searchUser share SearchUserJson but use different paths.
 */
public interface SearchService {

    @o(a = "/search/topic")
    d_2<SearchTopicJson> searchTopic(@retrofit2.a.a_2 JSONObject jsonObject);

    @o(a = "/search/post")
    d_2<SearchPostJson> searchPost(@retrofit2.a.a_2 JSONObject jsonObject);

    @o(a = "/search/piyou")
    d_2<SearchUserJson> searchMember(@retrofit2.a.a_2 JSONObject jsonObject);

    @o(a = "/search/user")
    d_2<SearchUserJson> searchUser(@retrofit2.a.a_2 JSONObject jsonObject);
}
