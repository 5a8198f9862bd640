/*
 * Retrofit declaration of two multipart runtime-log uploads. Each sends a prebuilt file part plus
 * a part named "json". The keyed variant also puts key into the URL path, which Retrofit
 * URL-encodes by default.
 */
package cn.galbelor.zuiyouLite.api.log;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

public interface AppLogApi {

    @Multipart
    @POST(value = "/applog/store_runtime_log/key/{key}")
    Observable<Void> uploadKeyValueLog(@Part MultipartBody.Part part,@Part(value = "json") RequestBody body, @Path(value = "key") String key);

    @Multipart
    @POST(value = "/applog/store_runtime_log")
    Observable<Void> uploadLog(@Part MultipartBody.Part part, @Part(value = "json") RequestBody body);

}
