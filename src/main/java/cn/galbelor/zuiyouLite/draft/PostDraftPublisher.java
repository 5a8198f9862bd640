/*
 * Publishes a PostDraft by uploading its media first and then calling PublishPostApi, and reports
 * the outcome through DraftManager.SendCallback. publishPost picks one of three paths. A draft
 * with no media posts its text and topic straight away. A draft with an audio item uploads only
 * that item through DraftUploader and sends an audio post. Otherwise MediaUploader uploads all the
 * media, passes progress to DraftManager, and the returned image and video ids go into the post.
 * Both posting paths broadcast the new post on the publish_new_post channel before calling
 * onSuccess.
 */
package cn.galbelor.zuiyouLite.draft;

import android.text.TextUtils;
import android.util.Log;

import cn.galbelor.zuiyouLite.api.post.PublishPostApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.LocalMedia;
import cn.galbelor.zuiyouLite.draft.entity.PostDraft;
import cn.galbelor.zuiyouLite.event.EventPublishNewPost;
import cn.galbelor.zuiyouLite.json.post.PublishPostJson;
import cn.galbelor.zuiyouLite.upload.MediaUploader;
import cn.galbelor.zuiyouLite.upload.ProgressListener;
import cn.galbelor.zuiyouLite.upload.UploadCallback;

import com.solvevio.liveeventbus.LiveEventBus;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.validation.constraints.NotNull;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class PostDraftPublisher {

    /**
     * Static and synchronized, so calls are serialized only for this setup; the uploads and the
     * post request finish asynchronously and call back later.
     */
    public synchronized static void publishPost(@NotNull final PostDraft draft, final DraftManager.SendCallback sendCallback) {
        Log.d("DraftPublisher", "publishPost: 开始发布帖子" + draft.id);
        boolean ismediasEmpty = draft.medias == null || draft.medias.isEmpty();
        // Starts at 90 for a text-only post; a media draft passes 5 for index 0, and
        // updateProgress turns that into 5 + 0.9/n*5, so one media item gives 9.
        int startProgress = ismediasEmpty ? 90 : 5;
        DraftManager.getInstance().updateProgress(startProgress, 0);
        // A draft from another account fails without any upload.
        if (draft == null || draft.owner != CacheConfig.getAccountHelper().getUserId()) { //草稿不存在或不属于当前账号
            if (sendCallback != null)
                sendCallback.onFailure(draft.id, "文件上传失败 draft == null", null);
            return;
        }
        final List<LocalMedia> medias = draft.medias;
        // Only the first media item of type 3 is picked; when one exists, the other media in the
        // list are not uploaded.
        final LocalMedia audio = findAudioMedia(medias);

        if (medias == null || medias.isEmpty()) {
            publishMediaPost(draft, null, null, sendCallback);
        } else if (audio != null && audio.type == 3) { // 3: audio
            // The audio is sent with mime type wav, and on success its uri is stored on the
            // LocalMedia, which publishAudioPost requires.
            DraftUploader uploader = new DraftUploader(audio.path, "wav",
                    new DraftUploader.UploadListener() {
                        @Override
                        public void onUploadFinished(boolean success, String uri, String errorMsg) {
                            if (success) {
                                audio.uri = uri;
                                publishAudioPost(draft, audio, sendCallback);
                            } else {
                                //失败了
                                if (sendCallback != null)
                                    sendCallback.onFailure(draft.id, "文件上传失败", null);
                            }
                        }
                    });
            uploader.upload();
        } else {
            MediaUploader mediaUploader = new MediaUploader();
            mediaUploader.upload(medias, "post", new ProgressListener() {

                @Override
                public void onProgress(long total, long current, int index) {
                    //更新进度
                    DraftManager.getInstance().updateProgress((int) ((current / (double) total) * 100),index);
                }

            }, new UploadCallback() {
                @Override
                public void onSuccess(List<Long> videoIds, List<Long> imageIds, HashMap<String, LocalMedia> mediaInfoMap) {
                    // The uploaded ids go straight into the post, with imageIds passed before
                    // videoIds.
                    publishMediaPost(draft, imageIds, videoIds, sendCallback);
                }

                @Override
                public void onError(String msg) {
                    if (sendCallback != null)
                        sendCallback.onFailure(draft.id, "文件上传失败", null);

                }

            });
        }
    }

    /**
     * Returns the first media item of type 3, or null for a null list, an empty list or a list
     * without audio.
     */
    private static LocalMedia findAudioMedia(List<LocalMedia> medias) {
        if (medias == null || medias.isEmpty()) return null;
        for (LocalMedia media : medias) {
            if (media.type == 3) {
                return media;
            }
        }
        return null;
    }

    /**
     * Posts the draft text with the uploaded audio, and fails at once when the media item or its
     * uri is missing.
     */
    private static void publishAudioPost(@Nonnull PostDraft draft, LocalMedia localMedia, @Nonnull DraftManager.SendCallback sendCallback) {
        if (localMedia == null || TextUtils.isEmpty(localMedia.uri)) {
            sendCallback.onFailure(draft.id, "发帖失败", null);
            return;
        }
        //不为空，发布带语音的帖子
        new PublishPostApi().publishAudioPost(draft.text, localMedia)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is reported through ErrorReporter before the failure callback
                        // receives the throwable.
                        ErrorReporter.report(e);
                        if (sendCallback != null)
                            sendCallback.onFailure(draft.id, "发帖失败", e);
                    }

                    @Override
                    public void onNext(Object result) {
                        // The result is cast to PublishPostJson; a null result, or one without
                        // postDataBean, counts as a failure.
                        handleResult((PublishPostJson) result);
                    }

                    void handleResult(PublishPostJson info) {
                        if (info == null || info.postDataBean == null) {
                            if (sendCallback != null)
                                sendCallback.onFailure(draft.id, "发帖失败", null);
                        } else {
                            // The broadcast comes before onSuccess, so listeners of
                            // publish_new_post get the post before the queue moves on.
                            LiveEventBus.get().with("publish_new_post").post((new EventPublishNewPost(info.postDataBean)));
                            if (sendCallback != null)
                                sendCallback.onSuccess(draft.id);
                        }
                    }

                });
    }

    /**
     * Posts the topic and text with optional image and video ids; the text-only path passes null
     * for both lists.
     */
    private static void publishMediaPost(@Nonnull PostDraft draft, List<Long> imageIds, List<Long> videoIds, @Nonnull DraftManager.SendCallback sendCallback) {
        new PublishPostApi().publishPost(draft.topicId, draft.text
                , imageIds, videoIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorReporter.report(e);
                        if (sendCallback != null)
                            sendCallback.onFailure(draft.id, "发帖失败", e);
                    }

                    @Override
                    public void onNext(Object result) {
                        handleResult((PublishPostJson) result);
                    }

                    // Same handling as the audio post: a missing postDataBean fails, otherwise the
                    // new post is broadcast and onSuccess receives the draft id.
                    void handleResult(PublishPostJson info) {
                        if (info == null || info.postDataBean == null) {
                            if (sendCallback != null)
                                sendCallback.onFailure(draft.id, "发帖失败", null);
                        } else {
                            LiveEventBus.get().with("publish_new_post").post((new EventPublishNewPost(info.postDataBean)));
                            if (sendCallback != null)
                                sendCallback.onSuccess(draft.id);
                        }
                    }

                });
    }

}
