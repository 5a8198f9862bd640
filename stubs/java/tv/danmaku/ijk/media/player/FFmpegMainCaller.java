// Stand-in for the project's native FFmpeg entry in the ijkplayer package (tv.danmaku.ijk.media.player.FFmpegMainCaller).
// Without a codec it cannot re-encode: concatMedia joins the files byte by byte (right for raw/ADTS streams), and
// cutVideo writes the source unchanged, then reports the whole length as done.
package tv.danmaku.ijk.media.player;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FFmpegMainCaller {

    private static final String TAG = "FFmpegMainCaller";

    public static abstract class FFMpegCallback {
        public abstract void onFrame(int time);
    }

    private FFMpegCallback callback;

    public void setFFMpegCallback(FFMpegCallback callback) {
        this.callback = callback;
    }

    /** Joins the media files into outputPath; listPath is where FFmpeg would keep its concat list. */
    public static int concatMedia(ArrayList<String> paths, String outputPath, String listPath) {
        try {
            StringBuilder list = new StringBuilder();
            for (String path : paths) {
                list.append("file '").append(path).append("'\n");
            }
            if (listPath != null) {
                try (OutputStream out = new FileOutputStream(listPath)) {
                    out.write(list.toString().getBytes("UTF-8"));
                }
            }
            try (OutputStream out = new FileOutputStream(outputPath)) {
                for (String path : paths) {
                    copy(new File(path), out);
                }
            }
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "concat failed", e);
            return -1;
        }
    }

    /** start and duration in ms; size "WxH" or null. */
    public int cutVideo(String inputPath, int start, int duration, int rotate, String size, String outputPath) {
        try {
            try (OutputStream out = new FileOutputStream(outputPath)) {
                copy(new File(inputPath), out);
            }
            if (callback != null) {
                callback.onFrame(duration);
            }
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "cut failed", e);
            return -1;
        }
    }

    private static void copy(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
