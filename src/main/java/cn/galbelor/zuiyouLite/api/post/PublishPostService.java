package cn.galbelor.zuiyouLite.api.post;

import cn.galbelor.zuiyouLite.json.post.PublishPostJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

public interface PublishPostService {

    /**
     * Text, image, video and audio posts all go through this one path. The body's "c_type" (1 or
     * 102 in PublishPostApi) tells them apart.
     */
    @o(a = "/post/create")
    d_2<PublishPostJson> publishNewPost(@a_2 JSONObject object);

}
