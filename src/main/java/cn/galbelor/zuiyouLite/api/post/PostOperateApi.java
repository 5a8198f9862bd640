/*
 * Turns per-post actions into request bodies for a PostOperateService proxy: deleting, favoriting,
 * reporting, liking and disliking with their undo calls, voting, blocking a topic and marking a
 * post as unwanted. Each method builds a new JSONObject from its arguments and returns the
 * service's Observable unchanged. Each undo call sends the same id key as the action it reverses:
 * pid for posts, tid for topics.
 */
package cn.galbelor.zuiyouLite.api.post;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.post.LikePostJson;
import cn.galbelor.zuiyouLite.json.post.PostVoteJson;
import cn.galbelor.zuiyouLite.json.topic.TopicReportTediumJson;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import javax.annotation.Nonnull;

import rx.Observable;

public class PostOperateApi {

    /**
     * One service proxy per PostOperateApi instance, created from the shared RetrofitClient when
     * the object is built.
     */
    private PostOperateService postOperateService = RetrofitClient.getInstance().create(PostOperateService.class);

    public PostOperateApi() {
    }

    public Observable<EmptyJson> deletePost(long pid, int reason) {
        JSONObject object = new JSONObject();
        object.put("pid", Long.valueOf(pid));
        object.put("reason", Integer.valueOf(reason));
        return postOperateService.deletePost(object);
    }

    public Observable<EmptyJson> collectPost(long pid) {
        JSONObject object = new JSONObject();
        object.put("pid", Long.valueOf(pid));
        return postOperateService.collectPost(object);
    }

    public Observable<EmptyJson> cancelCollectPost(long pid) {
        JSONObject object = new JSONObject();
        object.put("pid", Long.valueOf(pid));
        return postOperateService.cancelCollectPost(object);
    }

    public Observable<EmptyJson> reportPost(@Nonnull String type, long id, long parentId, int jubaoType/*reason type*/, String description) {
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("id", id);
        object.put("reason", Integer.valueOf(jubaoType));
        // A parentId of 0 means no parent, so the key is left out rather than sent as 0. For
        // example, parentId 0 with an empty description sends only type, id and reason.
        if (parentId != 0) {
            object.put("parentid", parentId);
        }
        // A null or empty description omits "data" entirely; otherwise the text is nested under it
        // as {"content": description}.
        if (!TextUtils.isEmpty(description)) {
            JSONObject data = new JSONObject();
            data.put("content", description);
            object.put("data", data);
        }
        return postOperateService.reportPost(object);
    }

    public Observable<EmptyJson> blockTopic(long topic_id) {
        JSONObject object = new JSONObject();
        object.put("tid", Long.valueOf(topic_id));
        return postOperateService.blockTopic(object);
    }

    public Observable<EmptyJson> cancelBlockTopic(long topic_id) {
        JSONObject object = new JSONObject();
        object.put("tid", Long.valueOf(topic_id));
        return postOperateService.cancelBlockTopic(object);
    }

    public Observable<TopicReportTediumJson> reportTedium(long pid, long topicId, List<String> lists, String description, String from, long showType) {
        JSONObject object = new JSONObject();
        object.put("pid", Long.valueOf(pid));
        object.put("reasons", lists);
        object.put("msg", description);
        object.put("tid", topicId);
        // reasons, msg and tid are always set, even when empty, while from is added only when
        // non-empty.
        if (!TextUtils.isEmpty(from)) {
            object.put("from", from);
        }
        // showType travels as a long under the "is_new" key.
        object.put("is_new", showType);
        return postOperateService.reportTedium(object);
    }

    public Observable<LikePostJson> likePost(long pid, String from, int like_type) {
        JSONObject object = new JSONObject();
        object.put("pid", Long.valueOf(pid));
        object.put("from", from);
        // like_type is sent only with a like; cancelLike and dislikePost send just pid and from.
        object.put("like_type", like_type);
        return postOperateService.likePost(object);
    }

    public Observable<LikePostJson> dislikePost(long pid, String from) {
        JSONObject object = new JSONObject();
        object.put("pid", Long.valueOf(pid));
        object.put("from", from);
        return postOperateService.dislikePost(object);
    }

    public Observable<EmptyJson> cancelLike(long pid, String from) {
        JSONObject object = new JSONObject();
        object.put("pid", Long.valueOf(pid));
        object.put("from", from);
        return postOperateService.cancelLike(object);
    }

    public Observable<EmptyJson> cancelDislike(long pid, String from) {
        JSONObject object = new JSONObject();
        object.put("pid", Long.valueOf(pid));
        object.put("from", from);
        return postOperateService.cancelDislike(object);
    }

    public Observable<PostVoteJson> vote(long pid, long option, String clickContent, String from) {
        JSONObject object = new JSONObject();
        object.put("pid", Long.valueOf(pid));
        // option goes out as "vid" and clickContent as "opt", alongside pid and from.
        object.put("vid", Long.valueOf(option));
        object.put("opt", clickContent);
        object.put("from", from);
        return postOperateService.vote(object);
    }
}
