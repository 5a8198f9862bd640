/*
 * Uploads one local file through ConvertApi as a multipart part named file and reports a single
 * result to an UploadListener on the main thread. upload builds the part, cancels any earlier
 * subscription and subscribes a new Subscriber. That Subscriber turns the response JSON into
 * either success with its uri or failure with a message. cancel and unsubscribeSafely end the
 * subscription.
 */
package cn.galbelor.zuiyouLite.draft;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import cn.galbelor.zuiyouLite.api.upload.ConvertApi;
import cn.galbelor.zuiyouLite.upload.FileRequestBody;

import okhttp3.MultipartBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 语音上传
 */
public class DraftUploader {

    private String filePath;
    private String mimeType;
    private UploadListener callback;
    private ConvertApi uploadApi = new ConvertApi();
    /**
     * The live subscription, kept so that a later upload or cancel can unsubscribe it.
     */
    private Subscriber<JSONObject> subscriber;

    public DraftUploader(String filePath, String mimeType, UploadListener callback) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.callback = callback;
    }

    public void upload() {
        MultipartBody.Part part = null;
        // With a null path the part stays null, and the request is still made with only the mime
        // type.
        if (filePath != null) {
            File file = new File(filePath);
            FileRequestBody fileRequestBody = new FileRequestBody(file, null);
            part = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);
        }

        // Unsubscribing the previous request first means a repeated upload reports only the newest
        // response.
        cancel();
        subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // With no listener the error is dropped silently.
                if (callback == null) {
                    return;
                }
                // A null error still produces a failure, with the default message.
                if (e == null) {
                    callback.onUploadFinished(false, null, "上传失败");
                    return;
                }
                callback.onUploadFinished(false, null, e.getMessage());
            }

            @Override
            public void onNext(JSONObject object) {
                handleResult(object);
            }

            // Success needs a non-empty uri field in the response; a null object or an empty uri
            // is reported as failure with the default message.
            void handleResult(JSONObject object) {
                if (callback == null) {
                    return;
                }

                if (object == null) {
                    callback.onUploadFinished(false, null, "上传失败");
                } else {
                    String uri = object.getString("uri");
                    if (TextUtils.isEmpty(uri)) {
                        callback.onUploadFinished(false, null, "上传失败");
                    } else {
                        callback.onUploadFinished(true, uri, null);
                    }
                }
            }
        };

        uploadApi.upload(part, mimeType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void cancel() {
        unsubscribeSafely(subscriber);
        subscriber = null;
    }

    /**
     * Catches both Exception and Error from unsubscribe and only prints them, so cancel always
     * goes on to clear the field.
     */
    public <T> void unsubscribeSafely(Subscriber<T> subscriber) {
        if (subscriber == null) return;
        try {
            subscriber.unsubscribe();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Error error) {
            ThrowableExtension.printStackTrace(error);
        }
    }

    public interface UploadListener {
        void onUploadFinished(boolean success, String uri, String errorMsg);
    }
}
