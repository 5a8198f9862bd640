/*
 * Receives a MediaUploader result on the main thread: ids and path-keyed media, or an error
 * message.
 */
package cn.galbelor.zuiyouLite.upload;

import cn.galbelor.zuiyouLite.data.LocalMedia;

import java.util.HashMap;
import java.util.List;

public interface UploadCallback {
    public void onSuccess(List<Long> videoIdList, List<Long> mediaIdList, HashMap<String, LocalMedia> mediaInfoMap);
    public void onError(String reason);
}
