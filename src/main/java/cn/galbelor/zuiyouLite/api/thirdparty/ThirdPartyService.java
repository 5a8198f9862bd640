package cn.galbelor.zuiyouLite.api.thirdparty;

import retrofit2.a.f;
import retrofit2.a.x;

import rx.d_2;

public interface ThirdPartyService {

    /**
     * No fixed path. Each call passes the complete request URL instead.
     */
    @f
    d_2<String> getWXTokenInfo(@x String url);
}
