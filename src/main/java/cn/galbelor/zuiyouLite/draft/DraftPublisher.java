/*
 * Sends a comment draft to the server. publishDraft first uploads any attached media, then
 * publishComment posts the comment or reply with the media ids or audio link that came back.
 * Upload progress is pushed to DraftManager, and results reach the caller through SendCallback's
 * onFailure or onSuccess with the draft id. A successful post also broadcasts a CommentUpdateEvent
 * on EventBus. Requests run on the io scheduler and deliver their results on the Android main
 * thread.
 */
package cn.galbelor.zuiyouLite.draft;

import android.util.Log;

import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.api.comment.CommentApi;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.LocalMedia;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.draft.entity.CommentDraft;
import cn.galbelor.zuiyouLite.event.CommentUpdateEvent;
import cn.galbelor.zuiyouLite.json.comment.PublishCommentJson;
import cn.galbelor.zuiyouLite.upload.MediaUploader;
import cn.galbelor.zuiyouLite.upload.ProgressListener;
import cn.galbelor.zuiyouLite.upload.UploadCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.validation.constraints.NotNull;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DraftPublisher {

    /**
     * synchronized on the class only serializes the start of each publish; the uploads and
     * requests it launches finish later, after the lock is released.
     */
    public synchronized static void publishDraft(@NotNull final CommentDraft draft,
                                                 final DraftManager.SendCallback callback) {
        Log.d("DraftPublisher", "publishPost: 开始发布帖子" + draft.id);
        boolean hasMedia = false;
        if (draft.medias != null && !draft.medias.isEmpty()) {
            hasMedia = true;
        }
        // Seeds progress before any work, with index 0: 5 when media must still be uploaded, 90
        // when only the text request remains.
        DraftManager.getInstance().updateProgress(hasMedia ? 5 : 90, 0);
        // Drafts owned by another account are not sent; the caller gets onFailure with the draft's
        // id.
        if (draft == null || draft.owner != CacheConfig.getAccountHelper().getUserId()) {
            if (callback != null)
                callback.onFailure(draft.id, "文件上传失败 draft == null", null);
            return;
        }
        List<LocalMedia> medias = draft.medias;
        // With no media the comment goes out at once, with no ids and no audio.
        if (medias == null || medias.isEmpty()) {
            publishComment(draft, null, null, null, callback);
            return;
        }
        // Only the first media's type picks the path. Types 1 and 2 send the whole list to
        // MediaUploader, type 3 uploads just this first file, and any other type matches neither
        // branch, so no request and no callback follow.
        final LocalMedia media = medias.get(0);
        // media types 1 and 2 are uploaded as images/videos, 3 as audio
        if (media.type == 1
                || media.type == 2) {
            MediaUploader mediaUploader = new MediaUploader();
            mediaUploader.upload(medias, "", new ProgressListener() {
                @Override
                public void onProgress(long totalSize, long size, int index) {
                    // Progress is size over totalSize times 100; for example, 300 of 1200 gives
                    // 25, reported with the index of the media being uploaded.
                    DraftManager.getInstance().updateProgress((int) (((double) size / totalSize) * 100), index);
                }
            }, new UploadCallback() {
                @Override
                public void onSuccess(List<Long> vidList, List<Long> midList, HashMap<String, LocalMedia> mediaInfoMap) {
                    // The ids from the uploader become the comment's media and video ids, and the
                    // audio stays null.
                    publishComment(draft, midList, vidList, null, callback);
                }

                @Override
                public void onError(String error) {
                    if (callback != null)
                        callback.onFailure(draft.id, "文件上传失败", null);
                }
            });
        } else if (media.type == 3) {
            // The audio uploads as a single file tagged "wav"; on success the returned url and the
            // media's duration, cast to int, form the AudioBean sent with the comment.
            new DraftUploader(media.path, "wav", new DraftUploader.UploadListener() {
                @Override
                public void onUploadFinished(boolean succeeded, String url, String reason) {
                    if (succeeded) {
                        AudioBean audioBean = new AudioBean();
                        audioBean.uri = url;
                        audioBean.dur = (int) media.duration;
                        publishComment(draft, null, null, audioBean, callback);
                    } else {
                        if (callback != null)
                            callback.onFailure(draft.id, "文件上传失败", null);
                    }
                }
            }).upload();
        }
    }

    /**
     * Picks the endpoint by which target id is set: a postId other than -1 posts a comment on that
     * post, otherwise a commentId other than -1 posts a reply. When both are -1 nothing is sent
     * and the callback is never called.
     */
    private static void publishComment(@Nonnull CommentDraft draft,
                                       List<Long> mIds, List<Long> vIds, AudioBean audioBean,
                                       @Nonnull final DraftManager.SendCallback callback) {
        if (draft == null) {
            if (callback != null)
                callback.onFailure(-1, "发帖失败", null);
            return;
        }
        // Copied into a final local so the anonymous subscribers can report it when the request
        // finishes.
        final long draftId = draft.id;
        long postId = draft.postId;
        long commentId = draft.commentId;

        CommentApi api = new CommentApi();
        if (postId != -1) {
            // subscribeOn runs the request on the io scheduler, and observeOn delivers onNext and
            // onError on the main thread, so the callback and the EventBus post run there.
            api.publishComment(postId, draft.text, mIds, vIds, audioBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The error goes to ErrorReporter first, then the caller is told, with
                            // the throwable passed along.
                            ErrorReporter.report(e);
                            if (callback != null)
                                callback.onFailure(draftId, "发布评论失败", e);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((PublishCommentJson) o);
                        }

                        public void handleResult(PublishCommentJson json) {
                            // A response without a comment counts as a failure even though the
                            // request itself completed.
                            if (json == null || json.comment == null) {
                                if (callback != null)
                                    callback.onFailure(draftId, "发布评论失败", null);
                            } else {
                                // The event is posted before onSuccess, so its subscribers already
                                // have the new comment when the caller reacts.
                                EventBus.getDefault().post(new CommentUpdateEvent(json.comment));
                                if (callback != null)
                                    callback.onSuccess(draftId);
                            }
                        }
                    });
        } else if (commentId != -1) {
            // Mirrors the post path, except that replyComment takes the parent comment id.
            api.replyComment(commentId, draft.text, mIds, vIds, audioBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorReporter.report(e);
                            if (callback != null)
                                callback.onFailure(draftId, "发布评论失败", e);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((PublishCommentJson) o);
                        }

                        public void handleResult(PublishCommentJson json) {
                            if (json == null || json.comment == null) {
                                if (callback != null)
                                    callback.onFailure(draftId, "发布评论失败", null);
                            } else {
                                EventBus.getDefault().post(new CommentUpdateEvent(json.comment));
                                if (callback != null)
                                    callback.onSuccess(draftId);
                            }

                        }
                    });
        }
    }
}
