/*
 * Uploads today's runtime log for a server log-collection command. execute() schedules the work on
 * an io worker and returns at once. The worker flushes FileLogger so buffered lines reach the
 * file, zips that file and posts it as a multipart "file" part together with the command's opid.
 * Both failures and successes are only logged.
 */
package cn.galbelor.zuiyouLite.ui.debug.log;

import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.api.log.LogApi;

import com.solvevio.components.log.FileLogger;
import com.solvevio.components.log.Logger;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observer;

/**
 * Uploads the runtime log (today's log file, zipped), tagged with the command's opid.
 */
public class RuntimeLogTask implements LogCollectTask {
    private LogCommand command;

    public RuntimeLogTask(LogCommand command) {
        this.command = command;
    }

    @Override
    public void execute() {
        final rx.Scheduler.Worker worker = rx.schedulers.Schedulers.io().createWorker();
        worker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                try {
                    // The flush comes first so the zip holds the latest lines and not an older
                    // file.
                    FileLogger.flush();
                    // FileUtils.zip packs one file: today's log file
                    File zip = FileUtils.zip(FileLogger.getLogFile());
                    MultipartBody.Part part = MultipartBody.Part.createFormData("file", zip.getName(),
                            RequestBody.create(MediaType.parse("application/zip"), zip));
                    // The upload result is only logged. A failed upload is not retried.
                    new LogApi().uploadClientLog(part, command.opid).subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("RuntimeLog", e);
                        }

                        @Override
                        public void onNext(String s) {
                            Logger.info("RuntimeLog", "upload success " + s);
                        }
                    });
                } catch (Exception e) {
                    Logger.e("RuntimeLog", e);
                } finally {
                    // The worker is released when the run ends, whether it succeeded or threw.
                    worker.unsubscribe();
                }
            }
        });
    }
}
