/*
 * Uploads the network packet log kept in memory by LogBuffer for a server command. On an io worker
 * it joins the buffer's header and content with a newline and writes them as UTF-8 to a temp file
 * named after the opid. It zips that file and posts it with the opid through
 * LogApi.uploadClientData2. The buffer is cleared only after a successful upload, so entries
 * survive a failed attempt and go out with the next command.
 */
package cn.galbelor.zuiyouLite.ui.debug.log;

import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.api.log.LogApi;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import com.solvevio.components.log.LogBuffer;
import com.solvevio.components.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observer;

/**
 * Uploads the network packet log kept in LogBuffer (header and entries, zipped), tagged with the
 * command's opid.
 */
public class TcpPackageLogTask implements LogCollectTask {
    private LogCommand command;

    public TcpPackageLogTask(LogCommand command) {
        this.command = command;
    }

    @Override
    public void execute() {
        final rx.Scheduler.Worker worker = rx.schedulers.Schedulers.io().createWorker();
        worker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                try {
                    LogBuffer buffer = LogBuffer.getInstance();
                    String text = buffer.getHeader() + "\n" + buffer.getContent();
                    // For opid "42" the file is tcp_package_42.log in the cache temp directory.
                    // Reusing an opid overwrites the earlier file.
                    File file = new File(CacheConfig.getCacheSettings().getTempDir(), "tcp_package_" + command.opid + ".log");
                    FileUtils.copyStreamToFile(new ByteArrayInputStream(text.getBytes("UTF-8")), file);
                    File zip = FileUtils.zip(file);
                    MultipartBody.Part part = MultipartBody.Part.createFormData("file", zip.getName(),
                            RequestBody.create(MediaType.parse("application/zip"), zip));
                    // Unlike RuntimeLogTask, this upload goes through a static LogApi method.
                    LogApi.uploadClientData2(part, command.opid).subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("TcpPackageLog", e);
                        }

                        @Override
                        public void onNext(String s) {
                            // Clearing here, and not before the upload, keeps packets that a
                            // failed upload would otherwise lose. The buffer is cleared as it is
                            // at reply time, which can include entries added after the snapshot
                            // was taken.
                            buffer.clear();
                            Logger.info("TcpPackageLog", "upload success " + s);
                        }
                    });
                } catch (Exception e) {
                    Logger.e("TcpPackageLog", e);
                } finally {
                    // Released in finally so the worker is freed on every path.
                    worker.unsubscribe();
                }
            }
        });
    }
}
