/*
 * Declares Retrofit calls that take a full URL for each request. The rx variants return an
 * Observable of the raw body, one with a User-Agent header; the Call variants leave running the
 * request to the caller.
 */
package cn.galbelor.zuiyouLite.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface HttpService {

    @GET
    Observable<ResponseBody> rxGet(@Url String url);

    @GET
    Observable<ResponseBody> rxGet(@Url String url, @Header("User-Agent") String userAgent);

    @POST
    Observable<ResponseBody> rxPost(@Url String url, @Body String body);

    @POST
    Call<ResponseBody> post(@Url String url, @Body String body);

    @GET
    Call<ResponseBody> get(@Url String url);

}
