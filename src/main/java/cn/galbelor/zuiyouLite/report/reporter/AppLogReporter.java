/*
 * Builds a text log of video playback in the shared LogBuffer and uploads such logs as zipped
 * files. openNewAppLog starts a fresh buffer for each new video id, onSourceReady adds the video's
 * JSON once, and the state methods append lines, some with a stack trace. report turns the buffer
 * into a zip in the cache dir, clears the buffer and posts the file with the common request
 * parameters. reportAppRuntime does the same for a short label after a delay, and each upload
 * deletes its zip when it ends, whether it succeeded or failed.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import android.support.annotation.Keep;
import android.text.TextUtils;

import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.log.AppLogApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.post.ServerVideoBean;
import cn.galbelor.zuiyouLite.upload.FileRequestBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.components.log.FileLogger;
import com.solvevio.components.log.LogBuffer;
import com.solvevio.components.log.Logger;
import com.solvevio.components.log.util.StackTraceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Keep
public class AppLogReporter {

    public final static String LOG_TAG_MEDIA = "media_finishing_detect";

    /**
     * Id of the video the buffer currently describes; openNewAppLog compares against it to detect
     * a switch.
     */
    public String videoId;
    /**
     * Set by the first onSourceReady after a reset. It blocks later calls until openNewAppLog or
     * clear sets it back to null.
     */
    public ServerVideoBean serverVideo;

    /**
     * Resets both fields, so the next openNewAppLog with any non-empty vid starts a new buffer and
     * onSourceReady records again.
     */
    public void clear() {
        videoId = null;
        serverVideo = null;
        LogBuffer.getInstance().clear();
    }

    public static AppLogReporter getInstance() {
        return AppLogReporterHolder.INSTANCE;
    }

    private AppLogReporter() {
    }

    public static void report(String tag) {
        // While JZMediaManager.exoEnable is 0, nothing is sent and the buffer is kept.
        if (cn.jzvd.JZMediaManager.exoEnable == 0) {
            return;
        }

        LogBuffer logger = LogBuffer.getInstance();
        // The tag heads the text, followed by the buffer's header and content.
        String textLog = tag + "\n" + logger.getHeader().toString() + logger.getContent();
        // The buffer is emptied before the upload starts, so a failed upload does not resend this
        // text later.
        logger.clear();

        compressStringToFile(textLog)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<File, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(final File file) {
                        FileRequestBody body = new FileRequestBody(file, null);
                        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
                        // The common parameters are parsed as JSON and serialised again, then sent
                        // beside the file part as a body with no media type.
                        RequestBody params = RequestBody.create(null, JSON.parseObject(ApiUrls.getCommonParams()).toString());
                        return RetrofitClient.createServiceProxy(AppLogApi.class).uploadLog(part, params).doAfterTerminate(new Action0() {
                            @Override
                            public void call() {
                                // Each zip has its own name, so it is removed once its upload ends.
                                file.delete();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        // Failures are also written to FileLogger and flushed.
                        FileLogger.e("EventLogger", Logger.getStackTraceString(e));
                        FileLogger.flush();
                    }

                    @Override
                    public void onNext(Void o) {

                    }
                });
    }

    /**
     * Runs on a new thread that first waits three seconds; an interrupted wait is printed and the
     * upload still goes ahead. Example: label "cold" sends "cold-" followed by the package name.
     */
    public static void reportAppRuntime(String tag, String label) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                String fix = label + "-" + AppController.getAppContext().getPackageName();
                reportAppRuntimeLog(tag, fix);
            }
        }.start();
    }

    /**
     * Sends the common parameters on one line with data below it, tagged with tag through the
     * key-value upload. With no observeOn, the subscriber callbacks run on the io thread.
     */
    public static void reportAppRuntimeLog(String tag, String data) {
        compressStringToFile(ApiUrls.getCommonParams() + "\n" + data)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<File, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(final File file) {
                        FileRequestBody body = new FileRequestBody(file, null);
                        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
                        RequestBody params = RequestBody.create(null, JSON.parseObject(ApiUrls.getCommonParams()).toString());
                        return RetrofitClient.createServiceProxy(AppLogApi.class).uploadKeyValueLog(part, params, tag).doAfterTerminate(new Action0() {
                            @Override
                            public void call() {
                                // Each zip has its own name, so it is removed once its upload ends.
                                file.delete();
                            }
                        });
                    }
                }).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onNext(Void o) {
                Logger.info("applog", "report log success");
            }
        });
    }

    /**
     * Does nothing for an empty vid or for the id already tracked, so repeated calls for one video
     * keep adding to the same buffer. A new id clears the buffer and writes pid and vid as its
     * first line.
     */
    public void openNewAppLog(String pid, String vid) {
        LogBuffer logger = LogBuffer.getInstance();
        if (!TextUtils.isEmpty(vid) && !TextUtils.equals(vid, videoId)) {
            logger.clear();
            this.serverVideo = null;

            this.videoId = vid;
            String msg = "pid = " + pid + "  vid = " + vid;
            logger.append("VIDEO_EVENT", msg);
        }
    }

    /**
     * A JSONException from serialising the video is printed and the field stays null, so a later
     * call can record the video.
     */
    public void onSourceReady(ServerVideoBean video) {
        try {
            if (this.serverVideo == null) {
                String json = JSON.toJSONString(video);
                LogBuffer.getInstance().append("VIDEO_EVENT", json);
                this.serverVideo = video;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Writes the same text as onVideoStart, with no stack trace.
     */
    public void onStart() {
        String log = "current state = start";
        writeLog(log);
    }

    /**
     * Writes data in the platform default charset to a new temp file in the cache dir, zips it,
     * deletes the plain file and emits the zip. Null or empty data is signalled as
     * IllegalArgumentException.
     */
    private static Observable<File> compressStringToFile(final String data) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                // Empty data fails the observable before any file is created.
                if (TextUtils.isEmpty(data)) {
                    subscriber.onError(new IllegalArgumentException("video log can not be null"));
                    return;
                }
                FileOutputStream fo = null;
                try {
                    byte[] bytes = data.getBytes();

                    // createTempFile picks a unique name, so concurrent reports do not overwrite
                    // each other's files.
                    File src = File.createTempFile("zuiyou_cache_src", null, AppController.getAppContext().getCacheDir());
                    fo = new FileOutputStream(src);
                    fo.write(bytes);
                    fo.close();
                    File zipFile = FileUtils.zip(src);
                    src.delete();
                    // Only the zip is emitted; the plain file was deleted above.
                    subscriber.onNext(zipFile);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    subscriber.onError(e);
                } finally {
                    try {
                        if (fo != null) {
                            fo.close();
                        }
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * Pause, release and stop add a stack trace, so the buffer shows which code path triggered
     * them.
     */
    public void onPause() {
        String log = "current state = pause";
        writeLog(log, true);
    }

    public void onRelease() {
        String log = "current state = release";
        writeLog(log, true);
    }

    public void onStop() {
        String log = "current state = stop";
        writeLog(log, true);
    }

    public void onVideoStart() {
        String log = "current state = start";
        writeLog(log);
    }

    public void onPlay() {
        String log = "current state = play";
        writeLog(log);
    }

    public void connectionInfo(String info) {
        writeLog(info);
    }

    /**
     * Appends log and a newline under VIDEO_EVENT. When printStack is true, a formatted trace
     * built from a fresh Throwable follows. Any exception is printed and the line is dropped.
     */
    public static void writeLog(String log, boolean printStack) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("").append(log).append("\n")
                    .append(printStack ? StackTraceUtil.formatStackTrace(new Throwable(), 2, 8) : "");
            LogBuffer.getInstance().append("VIDEO_EVENT", sb.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void writeLog(String log) {
        writeLog(log, false);
    }

    public void changeSource(String url) {
        String log = "change source,next url = " + url;
        writeLog(log);
    }

    /**
     * Records whether this is a restart and the source URL, with the URL on an indented second
     * line.
     */
    public void setDataSource(String url, boolean isRestart) {
        String log = "isRestart = " + isRestart + "\n        videoSource =  " + url;
        writeLog(log);
    }

    /**
     * Holder class: the single instance is built on the first call to getInstance.
     */
    static class AppLogReporterHolder {
        public static final AppLogReporter INSTANCE = new AppLogReporter();
    }
}
