/*
 * Wraps the topic list endpoints. Followed topics and the created-topic list send an empty body,
 * while hot topics and the v2 created-topic list send paging fields. Each method builds a fresh
 * fastjson object and returns TopicListService's Observable, which sends nothing until it is
 * subscribed.
 */
package cn.galbelor.zuiyouLite.api.topic;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonHotTopic;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonMyFollow;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class TopicListApi {
    private TopicListService topicListService = RetrofitClient.getInstance().create(TopicListService.class);

    public Observable<TopicListJsonMyFollow> loadMyFollowTopics() {
        // The empty object still goes out as a "{}" body, because the endpoint takes a @Body
        // parameter.
        JSONObject jsonObject = new JSONObject();
        return topicListService.loadMyFollowTopic(jsonObject);
    }

    public Observable<TopicListJsonHotTopic> loadHotTopics(long topicId, String cb) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cid", 0);
        // The topicId argument is sent as "offset", next to the list cursor under "next_list_cb",
        // and "cid" is always 0.
        jsonObject.put("offset", topicId);
        jsonObject.put("next_list_cb", cb);
        return topicListService.loadHotTopicList(jsonObject);
    }

    public Observable<TopicListJsonHotTopic> loadCreateTopics() {
        JSONObject jsonObject = new JSONObject();
        return topicListService.loadCreateTopicList(jsonObject);
    }

    public Observable<TopicListJsonHotTopic> loadCreatePostTopics(long offset) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("offset", offset);
        return topicListService.loadCreatePostTopicList(jsonObject);
    }
}
