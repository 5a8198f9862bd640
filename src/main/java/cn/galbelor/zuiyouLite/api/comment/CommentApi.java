/*
 * Builds the JSON bodies for reading and posting comments and sends them through a Retrofit proxy
 * of CommentService created per CommentApi instance. The three read calls add audio=1 alongside
 * their paging keys. publishComment and replyComment share one body shape that differs only in pid
 * versus rid and in the endpoint. Each method returns the service Observable unchanged, so
 * threading and errors are left to the subscriber.
 */
package cn.galbelor.zuiyouLite.api.comment;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.json.comment.CommentDetailJson;
import cn.galbelor.zuiyouLite.json.comment.CommentListJson;
import cn.galbelor.zuiyouLite.json.comment.PublishCommentJson;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import rx.Observable;

public class CommentApi {
    private CommentService commentService = RetrofitClient.getInstance().create(CommentService.class);

    /*会员发表的评论列表*/
    public Observable<CommentListJson> loadMemberComments(long uid, String tag, long time) {
        JSONObject param = new JSONObject();
        param.put("uid", uid);
        param.put("tag", tag);
        param.put("t", time);
        param.put("audio", 1);
        return commentService.memberComments(param);
    }

    /*评论楼层列表*/
    public Observable<CommentDetailJson> loadCommentThread(long prid, long pid, long status, int isGetPost, long offset,
                                                    String sort, String from) {
        JSONObject param = new JSONObject();
        param.put("pid", pid);
        param.put("prid", prid);
        param.put("status", status);
        param.put("getpost", isGetPost);
        param.put("offset", offset);
        param.put("from", from);
        param.put("sort", sort);
        param.put("audio", 1);
        return commentService.loadCommentDetail(param);
    }

    public Observable<CommentDetailJson> loadLateComments(long pid, long prid, long sid, long rid, long offset,
                                                   boolean showPost) {
        JSONObject params = new JSONObject();
        params.put("pid", pid);
        params.put("prid", prid);
        params.put("sid", sid);
        params.put("rid", rid);
        params.put("type", "late");
        params.put("offset", offset);
        // getPost is sent as 1 only when showPost is true; otherwise the key is left out and is
        // never sent as 0.
        if (showPost) {
            params.put("getPost", 1);
        }
        params.put("audio", 1);
        return commentService.notifyCommentList(params);
    }

    public Observable<PublishCommentJson> publishComment(long pid, String content, List<Long> imgs,
                                                  List<Long> videos, AudioBean audio) {
        JSONObject params = new JSONObject();
        // localid is the client clock in milliseconds, so two comments built in the same
        // millisecond carry the same value.
        params.put("localid", System.currentTimeMillis());
        params.put("pid", pid);
        params.put("review", content);
        // An empty image list is still sent, but videos are sent only when at least one id is
        // present.
        if (imgs != null) {
            params.put("imgs", imgs);
        }
        if (videos != null && videos.size() > 0) {
            params.put("videos", videos);
        }
        // Here the audio key holds the AudioBean itself for fastjson to serialize, not the flag 1
        // used by the read requests. A null audio leaves the key out.
        if (audio != null) {
            params.put("audio", audio);
        }
        return commentService.publishComment(params);
    }

    public Observable<PublishCommentJson> replyComment(long rid, String content, List<Long> imgsList,
                                                List<Long> listVideo, AudioBean audio) {
        JSONObject params = new JSONObject();
        params.put("localid", System.currentTimeMillis());
        params.put("rid", rid);
        params.put("review", content);
        if (imgsList != null) {
            params.put("imgs", imgsList);
        }
        if (listVideo != null && listVideo.size() > 0) {
            params.put("videos", listVideo);
        }
        if (audio != null) {
            params.put("audio", audio);
        }
        return commentService.replyComment(params);
    }

}
