/*
 * copy() moves data in 8 KB chunks until the input ends, then flushes, and closes neither stream.
 * closeQuietly() skips null and swallows an IOException from close.
 */
package cn.galbelor.zuiyouLite.widget.bigImage;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamUtils {

    private StreamUtils() {
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
