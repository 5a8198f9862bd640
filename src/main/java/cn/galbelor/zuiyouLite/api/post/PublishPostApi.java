/*
 * Builds the request body for creating a post, either a topic post with optional image and video
 * ids or an audio post, and sends both kinds to the same PublishPostService endpoint. Each body
 * gets a "localid" from the current time in milliseconds and a "c_type" of 1 or 102 that tells the
 * two kinds apart.
 */
package cn.galbelor.zuiyouLite.api.post;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.LocalMedia;
import cn.galbelor.zuiyouLite.json.post.PublishPostJson;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import rx.Observable;

public class PublishPostApi {

    private PublishPostService publishPostService = RetrofitClient.getInstance().create(PublishPostService.class);

    public PublishPostApi() {
    }

    public Observable<PublishPostJson> publishPost(long topic_id, String content, List<Long> selectImageIds, List<Long> selectVideoIds) {
        JSONObject object = new JSONObject();
        object.put("localid", Long.valueOf(System.currentTimeMillis()));
        object.put("tid", Long.valueOf(topic_id));
        object.put("content", content);
        object.put("c_type", Integer.valueOf(1));
        // Null and empty id lists are treated alike: "imgs" is left out rather than sent as an
        // empty array, and the same holds for "videos" below.
        if (selectImageIds != null && !selectImageIds.isEmpty()) {
            JSONArray array = new JSONArray();
            array.addAll(selectImageIds);
            object.put("imgs", array);
        }
        if (selectVideoIds != null && !selectVideoIds.isEmpty()) {
            JSONArray array = new JSONArray();
            array.addAll(selectVideoIds);
            object.put("videos", array);
        }
        return publishPostService.publishNewPost(object);
    }

    public Observable<PublishPostJson> publishAudioPost(String content, LocalMedia media) {
        JSONObject object = new JSONObject();
        object.put("localid", Long.valueOf(System.currentTimeMillis()));
        object.put("content", content);
        object.put("c_type", Integer.valueOf(102));
        // A null media, or one with an empty uri, still publishes, just without the "audio"
        // object; otherwise uri and dur come from the media.
        if (media != null && !TextUtils.isEmpty(media.uri)) {
            JSONObject audio = new JSONObject();
            audio.put("uri", media.uri);
            audio.put("dur", Long.valueOf(media.duration));
            object.put("audio", audio);
        }
        return publishPostService.publishNewPost(object);
    }
}
