/*
 * Sends comment vote and delete requests through a Retrofit proxy of CommentOperateService created
 * per instance. The four vote calls build the same body of rid, status and from, and differ only
 * in endpoint and response type. Like and dislike return a LikeCommentJson, while the two cancel
 * calls return an EmptyJson. deleteComment sends rid alone.
 */
package cn.galbelor.zuiyouLite.api.comment;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.comment.LikeCommentJson;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class CommentOperateApi {
    private CommentOperateService commentOperateService = RetrofitClient.getInstance().create(CommentOperateService.class);

    /*点赞*/
    public Observable<LikeCommentJson> likeComment(long rid, long status, String from) {
        JSONObject params = new JSONObject();
        params.put("rid", rid);
        params.put("status", status);
        params.put("from", from);
        return commentOperateService.likeComment(params);
    }

    /*点踩*/
    public Observable<LikeCommentJson> dislikeComment(long rid, long status, String from) {
        JSONObject params = new JSONObject();
        params.put("rid", rid);
        params.put("status", status);
        params.put("from", from);
        return commentOperateService.dislikeComment(params);
    }

    /*取消点赞*/
    public Observable<EmptyJson> cancelLike(long rid, long status, String from) {
        JSONObject params = new JSONObject();
        params.put("rid", rid);
        params.put("status", status);
        params.put("from", from);
        return commentOperateService.cancelLike(params);
    }

    /*取消点踩*/
    public Observable<EmptyJson> cancelDislike(long rid, long status, String from) {
        JSONObject params = new JSONObject();
        params.put("rid", rid);
        params.put("status", status);
        params.put("from", from);
        return commentOperateService.cancelDislike(params);
    }

    /*删除评论*/
    public Observable<EmptyJson> deleteComment(long rid) {
        JSONObject params = new JSONObject();
        params.put("rid", rid);
        return commentOperateService.deleteComment(params);
    }

}
