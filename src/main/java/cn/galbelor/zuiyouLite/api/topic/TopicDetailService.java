/*
 * Declares the Retrofit endpoints for topic detail, follow, unfollow and creation. The first three
 * post a fastjson body as JSON. Creation is a multipart POST with an unnamed part and a "json"
 * part, and its reply stays a raw fastjson JSONObject instead of a typed class.
 */
package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.topic.TopicDetailJson;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface TopicDetailService {

    @POST(value = "/topic/detail_v2")
    Observable<TopicDetailJson> loadTopicDetail(@retrofit2.http.Body JSONObject jsonObject);

    @POST(value = "/topic/attention")
    Observable<EmptyJson> followTopic(@retrofit2.http.Body JSONObject jsonObject);

    @POST(value = "/topic/cancel_attention")
    Observable<EmptyJson> cancelFollowTopic(@retrofit2.http.Body JSONObject jsonObject);

    /**
     * The unnamed MultipartBody.Part carries its own headers, and a null value is left out of the
     * request.
     */
    @Multipart
    @POST(value = "/topic/create_v2")
    Observable<JSONObject> createTopic(@Part MultipartBody.Part type, @Part(value = "json") RequestBody body);
}
