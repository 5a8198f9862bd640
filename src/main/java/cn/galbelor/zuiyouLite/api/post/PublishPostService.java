/*
 * Declares the single Retrofit endpoint that posts a new-post JSON body to "/post/create" and
 * emits the decoded PublishPostJson.
 */
package cn.galbelor.zuiyouLite.api.post;

import cn.galbelor.zuiyouLite.json.post.PublishPostJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PublishPostService {

    @POST(value = "/post/create")
    Observable<PublishPostJson> publishNewPost(@Body JSONObject object);

}
