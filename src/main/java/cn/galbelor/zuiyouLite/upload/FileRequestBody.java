/*
 * Streams a file into an OkHttp request as application/octet-stream, 8 KB at a time, and after
 * each chunk tells the optional ProgressListener the file length and the running byte count; the
 * index argument is always 0 here. contentLength and writeTo both read file.length(), so the
 * declared length and the reported total agree as long as the file does not change.
 */
package cn.galbelor.zuiyouLite.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * A file as a request body, reporting the bytes written to the listener (may be null).
 */
public class FileRequestBody extends RequestBody {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final File file;
    private final ProgressListener listener;

    public FileRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return OCTET_STREAM;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long written = 0;
        byte[] buffer = new byte[8192];
        InputStream in = new FileInputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                written += read;
                if (listener != null) {
                    listener.onProgress(total, written, 0);
                }
            }
        } finally {
            // Closing in finally releases the file even when the sink throws mid-upload; the sink
            // itself belongs to OkHttp and is not closed here.
            in.close();
        }
    }
}
