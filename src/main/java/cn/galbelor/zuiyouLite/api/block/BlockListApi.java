/*
 * Builds paged request bodies for the blocked-users and blocked-topics lists and hands them to a
 * Retrofit proxy of BlockListService.
 */
package cn.galbelor.zuiyouLite.api.block;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.member.MemberListJson;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonHotTopic;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class BlockListApi {

    private BlockListService blockListService = RetrofitClient.getInstance().create(BlockListService.class);

    public Observable<MemberListJson> fetchBlockedUsers(long offset) {
        JSONObject params = new JSONObject();
        params.put("offset", offset);
        // Users come in pages of 20, and the caller passes the next offset. The topics request
        // sends only the offset, with no limit.
        params.put("limit", 20);
        return blockListService.blockUserList(params);
    }

    public Observable<TopicListJsonHotTopic> fetchBlockedTopics(long offset) {
        JSONObject params = new JSONObject();
        params.put("offset", offset);
        return blockListService.blockTopicList(params);
    }
}
