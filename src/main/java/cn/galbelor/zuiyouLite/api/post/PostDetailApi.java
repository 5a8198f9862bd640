/*
 * Builds the JSON bodies for loading one post's detail and for loading a page of its reviews. Each
 * body goes to a Retrofit proxy of PostDetailService, which posts it and returns an Observable of
 * the parsed reply. Both bodies carry the same fixed "adver", "sdk_ver" and "audio" entries.
 */
package cn.galbelor.zuiyouLite.api.post;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.comment.HotReviewsJson;
import cn.galbelor.zuiyouLite.json.post.PostDetailJson;
import cn.galbelor.zuiyouLite.push.localpush.LocalPushManager;

import com.alibaba.fastjson.JSONObject;
import com.solvevio.advertisement.AdVersionInfo;

import rx.Observable;

public class PostDetailApi {

    /**
     * Each PostDetailApi instance gets its own proxy of the service interface from the shared
     * RetrofitClient when it is constructed.
     */
    private PostDetailService postDetailService = RetrofitClient.getInstance().create(PostDetailService.class);

    public PostDetailApi() {
    }

    public Observable<PostDetailJson> fetchPostDetail(long pid, String from, int review_sort) {
        JSONObject object = new JSONObject();
        object.put("pid", pid);
        object.put("from", from);
        // The isEmpty check keeps a null from away from equals. push_batch_id is sent only for a
        // "push" open whose stored batch id is non-empty, so from "push" with no stored id gives a
        // body without that key.
        if (!TextUtils.isEmpty(from) && from.equals("push")) {
            if (!TextUtils.isEmpty(LocalPushManager.getInstance().getBatchId())) {
                object.put("push_batch_id", LocalPushManager.getInstance().getBatchId());
            }
        }
        object.put("review_server_sort", review_sort);
        object.put("adver", "1.0");
        object.put("sdk_ver", AdVersionInfo.getVersionJson());
        object.put("audio", 1);
        return postDetailService.postDetail(object);
    }

    public Observable<HotReviewsJson> fetchReviewPage(long id, int cmtType, String nextCb, String order) {
        JSONObject object = new JSONObject();
        object.put("pid", id);
        object.put("next_cb", nextCb);
        object.put("adver", "1.0");
        object.put("page", cmtType);
        object.put("sort", order);
        object.put("sdk_ver", AdVersionInfo.getVersionJson());
        object.put("audio", 1);
        return postDetailService.appendReview(object);
    }
}
