package cn.galbelor.zuiyouLite.api.game;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

public interface GameService {

    /**
     * No leading slash: Retrofit resolves this path against the base URL path, not the host root.
     */
    @o(a = "oauth/gencode")
    d_2<JSONObject> getCode(@a_2 JSONObject paramsJson);

}
