/*
 * A Retrofit GET whose full address comes from each call's @Url argument instead of the base URL.
 */
package cn.galbelor.zuiyouLite.api.thirdparty;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

public interface ThirdPartyService {

    @GET
    Observable<String> getWXTokenInfo(@Url String url);
}
