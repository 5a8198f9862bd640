/*
 * Uploads a list of local media one item at a time on a thread-pool thread. It then asks
 * ConvertApi to turn the uploaded items into server media ids and reports the outcome on the main
 * thread. upload() starts a FutureTask that walks the list in order, setting currentIndex and
 * currentMedia so that uploadVideo, uploadImage and the progress listeners all act on the current
 * item. Each item first tries the UploadRecordStore path and falls back to ChunkUploader when that
 * fails. The first failure is kept in the volatile error field and stops the loop; otherwise
 * convertMediaInfos fills videoIds, mediaIds and mediaMap for onSuccess.
 */
package cn.galbelor.zuiyouLite.upload;

import android.os.Handler;
import android.os.Looper;

import cn.galbelor.base.util.BitmapUtils;
import cn.galbelor.zuiyouLite.api.upload.ConvertApi;
import cn.galbelor.zuiyouLite.common.thread.ThreadPool;
import cn.galbelor.zuiyouLite.data.ConvertMediaInfo;
import cn.galbelor.zuiyouLite.data.LocalMedia;
import cn.galbelor.zuiyouLite.json.upload.ConvertImageIdJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class MediaUploader {

    /**
     * Checked between steps; when it is true the task returns early and posts no callback at all.
     */
    private volatile boolean cancelled;
    /**
     * Holds the first failure of the current run; it is written on the worker thread and read
     * again inside runnables posted to the main thread.
     */
    private volatile Exception error;
    /**
     * Position of the item being uploaded; every progress listener reports this value, read when
     * the posted runnable runs, in place of its own index argument.
     */
    private volatile int currentIndex;

    /**
     * Recreated on the main looper by resetState at the start of each run, so every callback and
     * progress report runs on the main thread.
     */
    private Handler handler;

    private LocalMedia currentMedia;

    private ProgressListener progressListener;
    private UploadCallback callback;

    /**
     * Results of the conversion step; they are cleared before each conversion and handed to
     * onSuccess as these same list and map objects, not copies.
     */
    private List<Long> videoIds = new ArrayList<>();
    private List<Long> mediaIds = new ArrayList<>();
    /**
     * Keyed by local path, so two items with the same path leave only the later one in the map.
     */
    private HashMap<String, LocalMedia> mediaMap = new HashMap<>();

    private ConvertApi convertService = new ConvertApi();
    private UploadRecordStore videoUploader = new UploadRecordStore();
    private ChunkUploader imageUploader = new ChunkUploader();

    /**
     * Returns at once, because the work runs on the shared ThreadPool executor. Both listeners are
     * stored in fields that posted runnables read only when they run, so a later call replaces
     * them for any reports still queued.
     */
    public void upload(final List<LocalMedia> mediaList, final String postTypeId, final ProgressListener progressListener, final UploadCallback callback) {
        this.progressListener = progressListener;
        this.callback = callback;

        FutureTask futureTask = new FutureTask(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Must run first: it creates the handler used by every post below and clears the
                // flags left by a previous run.
                resetState();
                // upload
                for (int i = 0; i < mediaList.size(); i++) {
                    if (cancelled) {
                        return null;
                    }
                    currentIndex = i;
                    currentMedia = mediaList.get(i);

                    try {
                        // Items with type 1 go through uploadVideo; every other type is uploaded
                        // as an image.
                        if (currentMedia.type == 1) {
                            uploadVideo();
                        } else {
                            // A rotate of 0 is replaced by the rotation BitmapUtils reads from the
                            // file; a nonzero value is kept and later sent in the conversion
                            // request.
                            if (currentMedia != null && currentMedia.rotate == 0) {
                                currentMedia.rotate = BitmapUtils.getRotation(currentMedia.path);
                            }
                            uploadImage();
                        }
                    } catch (Exception e) {
                        // Stops at the first failing item; later items are not uploaded and no
                        // conversion is attempted.
                        error = e;
                        break;
                    }
                }

                if (cancelled) {
                    return null;
                }

                if (error != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // error is read again here on the main thread, at the time the
                            // runnable runs.
                            if (MediaUploader.this.callback != null && error != null) {
                                MediaUploader.this.callback.onError(error.getMessage());
                            }
                        }
                    });
                    return null;
                }

                // Clears the results of any earlier run so that onSuccess gets only this run's
                // ids.
                videoIds.clear();
                mediaIds.clear();
                mediaMap.clear();

                // convert media_info
                try {
                    // convertMediaInfos rethrows the error its subscriber recorded, so a thrown
                    // exception and a reported conversion failure both end in the error branch
                    // below.
                    convertMediaInfos(postTypeId, mediaList);
                } catch (Exception e) {
                    error = e;
                }

                if (cancelled) {
                    return null;
                }

                if (error == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MediaUploader.this.callback != null) {
                                MediaUploader.this.callback.onSuccess(videoIds, mediaIds, mediaMap);
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (error != null && MediaUploader.this.callback != null) {
                                // The fallback text is kept only if getMessage itself throws.
                                String msg="未知错误";
                                try{
                                    msg=error.getMessage();
                                }catch (Exception e){
                                    // keep the default message
                                }
                                MediaUploader.this.callback.onError(msg);
                            }
                        }
                    });
                }

                return null;
            }
        });


        ThreadPool.getInstance().getExecutor().execute(futureTask);
    }

    private void resetState() {
        handler = new Handler(Looper.getMainLooper());
        cancelled = false;
        error = null;
        currentIndex = 0;
    }

    /**
     * Builds one ConvertMediaInfo per item, in list order, from the fields kept on each
     * LocalMedia, and sends them with postTypeId to ConvertApi.
     */
    private void convertMediaInfos(String postTypeId, List<LocalMedia> mediaList) throws Exception {
        List<ConvertMediaInfo> convertMediaInfoList = new ArrayList<>();
        ConvertMediaInfo convertMediaInfo = null;
        LocalMedia localMedia;
        for (int i = 0; i < mediaList.size(); i++) {
            localMedia = mediaList.get(i);
            convertMediaInfo = new ConvertMediaInfo();
            convertMediaInfo.fmt = localMedia.fmt;
            convertMediaInfo.width = localMedia.width;
            convertMediaInfo.height = localMedia.height;
            convertMediaInfo.md5 = localMedia.md5;
            convertMediaInfo.resId = localMedia.resId;
            convertMediaInfo.resType = localMedia.resType;
            // A format of mp4, in any letter case, forces resType to video whatever resType the
            // item carried.
            if("mp4".equalsIgnoreCase(convertMediaInfo.fmt)){
                convertMediaInfo.resType="video";
            }
            convertMediaInfo.rotate = localMedia.rotate;
            convertMediaInfo.uri = localMedia.uri;
            convertMediaInfo.videoThumbUri = localMedia.videoThumbUrl;
            convertMediaInfoList.add(convertMediaInfo);
        }
        convertService.convertMedia(convertMediaInfoList, postTypeId).subscribe(new rx.Subscriber<ConvertImageIdJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The failure is wrapped as an UploadException and left in the shared error field
                // for the check after subscribe.
                error = new UploadException(e);
            }

            @Override
            public void onNext(ConvertImageIdJson imageIdJson) {
                handleConvertResult(imageIdJson);
            }

            // Matches each item to the response by its resId; an item with no entry is skipped, so
            // the id lists can be shorter than mediaList. A missing or empty map counts as an
            // error.
            public void handleConvertResult(ConvertImageIdJson imageIdJson) {
                if (imageIdJson.convertMediaMap == null || imageIdJson.convertMediaMap.size() == 0) {
                    error = new UploadException("json convert to map error");
                    return;
                }

                LocalMedia tempMedia;
                ConvertMediaInfo tempInfo;
                for (int i = 0; i < mediaList.size(); i++) {
                    tempMedia = mediaList.get(i);
                    tempInfo = imageIdJson.convertMediaMap.get(tempMedia.resId);
                    if (tempInfo != null) {
                        // Type 1 items go into videoIds as well as mediaIds; each matched item
                        // also gets its server id written back and is put in mediaMap under its
                        // path.
                        if (tempMedia.type == 1) {
                            videoIds.add(tempInfo.mediaServerId);
                        }
                        tempMedia.id = tempInfo.mediaServerId;
                        mediaIds.add(tempInfo.mediaServerId);
                        mediaMap.put(tempMedia.path, tempMedia);
                    }
                }
            }
        });
        // This check sees an error only if the observable reported it before subscribe returned.
        if (error != null) {
            throw error;
        }
    }

    /**
     * Skips the item when the record store already knows it; otherwise it uploads through
     * UploadRecordStore and, on a retryable failure, through ChunkUploader.
     */
    private void uploadVideo() throws Exception {
        // check video is already uploaded
        try {
            // an exception here is treated as not uploaded yet
            if (isVideoUploaded()) {
                return;
            }
        } catch (Exception e) {
        }

        // Cancellation returns without an exception, so the loop in upload records no error and
        // stops at its own cancelled check.
        if (cancelled) {
            return;
        }

        // upload video file
        Exception tempError;
        //这里吞掉异常，结合外部手动判断error来实现重试
        try {
            uploadVideoFile();
            tempError = null;
        } catch (Exception e) {
            tempError = e;
        }

        if (cancelled) {
            return;
        }

        if (tempError != null) {

            // An UploadException with isNeedRetry false fails the item at once; any other
            // exception, or one marked for retry, leads to the chunked upload.
            if (tempError instanceof UploadException && !((UploadException) tempError).isNeedRetry) {
                throw tempError;
            }

            // fall back to chunked upload
            tempError = null;
            try {
                // A failure here is rethrown and ends the whole run, as there is no further
                // fallback.
                uploadChunks();
            } catch (Exception e) {
                tempError = e;
            }
            if (tempError != null) {
                throw tempError;
            }

        }
    }

    /**
     * Sends the current video through ChunkUploader and reports its progress on the main thread
     * against currentIndex.
     */
    private void uploadChunks() throws Exception {
        imageUploader.uploadVideo(currentMedia, new ProgressListener() {
            @Override
            public void onProgress(final long totalSize, final long size, final int index) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressListener != null) {
                            progressListener.onProgress(totalSize, size, currentIndex);
                        }
                    }
                });
            }
        });
    }

    /**
     * @return boolean if video is already uploaded
     * @throws Exception
     */
    private boolean isVideoUploaded() throws Exception {
        // prepare is called before every use of the record store in this class.
        videoUploader.prepare();
        if (videoUploader.isVideoUploaded(currentMedia)) {
            return true;
        }
        return false;
    }

    /**
     * @return boolean if image is already uploaded
     * @throws Exception
     */
    private boolean isImageUploaded() throws Exception {
        videoUploader.prepare();
        if (videoUploader.isImageUploaded(currentMedia)) {
            return true;
        }
        return false;
    }

    private void uploadVideoFile() throws Exception {
        videoUploader.prepare();
        videoUploader.uploadVideo(currentMedia, new ProgressListener() {
            @Override
            public void onProgress(final long totalSize, final long size, final int index) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (progressListener != null) {
                            progressListener.onProgress(totalSize, size, currentIndex);
                        }
                    }
                });
            }
        });

    }

    /**
     * Follows the same order as uploadVideo, except that any failure of the record-store upload,
     * retryable or not, falls back to ChunkUploader.uploadImage.
     */
    private void uploadImage() throws Exception {
        try {
            // A check that throws counts as not uploaded.
            if (isImageUploaded()) {
                return;
            }
        } catch (Exception e) {
        }

        if (cancelled) {
            return;
        }

        Exception tempError;
        try {
            videoUploader.prepare();
            videoUploader.uploadImage(currentMedia, new ProgressListener() {
                @Override
                public void onProgress(final long totalSize, final long size, final int index) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressListener != null) {
                                progressListener.onProgress(totalSize, size, currentIndex);
                            }
                        }
                    });
                }
            });
            tempError = null;
        } catch (Exception e) {
            tempError = e;
        }

        if (cancelled) {
            return;
        }

        if (tempError != null) {
            tempError = null;
            try {
                imageUploader.uploadImage(currentMedia, new ProgressListener() {
                    @Override
                    public void onProgress(final long totalSize, final long size, final int index) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressListener != null) {
                                    progressListener.onProgress(totalSize, size, currentIndex);
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                tempError = e;
            }

            if (tempError != null) {
                throw tempError;
            }
        }
    }
}
