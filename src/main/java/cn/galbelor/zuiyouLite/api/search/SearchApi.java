/*
 * Builds search requests for topics, posts and members and passes each to the matching
 * SearchService call, using a service created once per SearchApi instance. Every method sends the
 * same two-key body, with the keyword under "q" and the paging cursor under "next_cb". Each
 * returns the Retrofit Observable without subscribing, so no request goes out until the caller
 * subscribes.
 */
package cn.galbelor.zuiyouLite.api.search;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.search.SearchPostJson;
import cn.galbelor.zuiyouLite.json.search.SearchTopicJson;
import cn.galbelor.zuiyouLite.json.search.SearchUserJson;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class SearchApi {
    private SearchService searchService = RetrofitClient.getInstance().create(SearchService.class);

    public Observable<SearchTopicJson> searchTopics(String searchKeyword, String cb) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("q" ,searchKeyword);
        jsonObject.put("next_cb" ,cb);
        return searchService.searchTopic(jsonObject);
    }

    public Observable<SearchPostJson> searchPosts(String searchKeyword, String cb) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("q" ,searchKeyword);
        jsonObject.put("next_cb" ,cb);
        return searchService.searchPost(jsonObject);
    }

    public Observable<SearchUserJson> searchMembers(String searchKeyword, String cb) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("q" ,searchKeyword);
        jsonObject.put("next_cb" ,cb);
        return searchService.searchMember(jsonObject);
    }
}
