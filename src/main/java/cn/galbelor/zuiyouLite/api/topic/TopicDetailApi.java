/*
 * Builds the requests for a topic: loading its posts page by page, following it, unfollowing it
 * and creating a new one. The first three fill a fastjson object that TopicDetailService sends as
 * the JSON body. Topic creation instead builds an org.json object with the common parameters from
 * ApiUrls and sends its text as the "json" part of a multipart request. All four return the
 * service's Observable without subscribing.
 */
package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.topic.TopicDetailJson;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONException;

import rx.Observable;

public class TopicDetailApi {

    private TopicDetailService topicDetailService = RetrofitClient.getInstance().create(TopicDetailService.class);

    /**
     * 加载主题对应的帖子
     *
     * @param topicId   主题的id
     * @param fromCache 拉取请求的标志
     * @param pid       下页请求的指针
     */
    public Observable<TopicDetailJson> loadTopicDetail(long topicId, String fromCache, long pid, long hotStamp) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tid", topicId);
        jsonObject.put("from", fromCache);
        jsonObject.put("pid", pid);
        // pid and hotStamp are passed through as given, and the class keeps no paging state
        // between calls.
        jsonObject.put("hotstamp", hotStamp);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(1);
        jsonArray.add(2);
        jsonArray.add(101);
        // Every topic load sends the same c_types list, so changing it affects all calls.
        jsonObject.put("c_types", jsonArray);

        return topicDetailService.loadTopicDetail(jsonObject);
    }

    public Observable<EmptyJson> followTopic(long memberId, long topicId, String from) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mid", memberId);
        jsonObject.put("tid", topicId);
        jsonObject.put("from", from);
        return topicDetailService.followTopic(jsonObject);
    }

    /**
     * Unfollowing sends only the topic id, whereas followTopic also sends the member id and the
     * source.
     */
    public Observable<EmptyJson> cancelFollowTopic(long topicId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tid", topicId);

        return topicDetailService.cancelFollowTopic(jsonObject);
    }

    public Observable<JSONObject> createTopic(String topic) {
        org.json.JSONObject object = new org.json.JSONObject();
        // Common parameters go in first, so the topic fields put afterwards overwrite any common
        // key with the same name.
        ApiUrls.fillCommonParams(object);
        try {
            object.put("topic", topic);
            object.put("brief", "");
            object.put("atts_title", "");
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), object.toString());
        // Retrofit skips a null @Part argument, so only the "json" part is sent.
        return topicDetailService.createTopic(null, body);
    }
}
