/*
 * Declares the upload endpoints: a whole file or one chunk is sent as multipart, then a JSON call
 * exchanges the uploaded files for media ids.
 */
package cn.galbelor.zuiyouLite.api.upload;

import cn.galbelor.zuiyouLite.json.upload.ConvertImageIdJson;

import com.alibaba.fastjson.JSONObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Next to the file part, upload adds a "type" text part and uploadChunk adds a "json" text part.
 */
public interface ConvertService {
    //上传文件
    @Multipart
    @POST("/upload/file")
    Observable<JSONObject> upload(@Part MultipartBody.Part file, @Part("type") RequestBody type);

    //分片上传
    @Multipart
    @POST("/upload/chunk")
    Observable<JSONObject> uploadChunk(@Part MultipartBody.Part file, @Part("json") RequestBody json);

    //上传后的文件换成媒体 id
    @POST("/upload/convert")
    Observable<ConvertImageIdJson> convertMedia(@Body JSONObject paramsJson);
}
