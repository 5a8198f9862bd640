package cn.galbelor.zuiyouLite.api.upload;

import cn.galbelor.zuiyouLite.data.ConvertMediaInfo;
import cn.galbelor.zuiyouLite.json.upload.ConvertImageIdJson;
import cn.galbelor.zuiyouLite.upload.UploadClientFactory;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * Upload requests. They go through the upload client, so they run on the subscribing thread
 * unless the caller picks a scheduler.
 */
public class ConvertApi {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private ConvertService convertService;

    public ConvertApi() {
        convertService = UploadClientFactory.create(ConvertService.class);
    }

    /**
     * type tells the server what the file is ("wav", "img", "video").
     */
    public Observable<JSONObject> upload(MultipartBody.Part file, String type) {
        return convertService.upload(file, RequestBody.create(TEXT, type == null ? "" : type));
    }

    public Observable<JSONObject> uploadChunk(MultipartBody.Part chunk, JSONObject info) {
        return convertService.uploadChunk(chunk, RequestBody.create(TEXT, info.toJSONString()));
    }

    public Observable<ConvertImageIdJson> convertMedia(List<ConvertMediaInfo> mediaInfoList, String postTypeId) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("list", mediaInfoList);
        paramsJson.put("type", postTypeId);
        return convertService.convertMedia(paramsJson);
    }
}
