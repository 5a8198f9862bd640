/*
 * Handles taps on the download-failure notifications: it clears the notification, then restarts
 * the download in the way named by the "download_type" extra. Type 1 retries an image, type 2 an
 * APK through DownloadManager, and type 3 a media file with its listener rebuilt from the extras.
 */
package cn.galbelor.zuiyouLite.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.galbelor.zuiyouLite.push.PushChannelHelper;

import com.facebook.common.util.UriUtil;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        // APK retry intents carry no media id, so -1 is used and cancelNotification receives -1.
        long id = intent.getLongExtra("download_media_id", -1);
        PushChannelHelper.getInstance().cancelNotification((int) id);
        // Any other action only clears the notification above and does nothing more.
        if ("cn.melsania.download.retry".equalsIgnoreCase(intent.getAction())) {

            String url = intent.getStringExtra("download_url");
            Uri uri = Uri.parse(url);
            // Only network URIs are retried, so a local or malformed url ends here.
            if (!UriUtil.isNetworkUri(uri)) {
                return;
            }
            int type = intent.getIntExtra("download_type", 0);
            if (type == 1) {
                DownloadHelper.downloadImage(url);
            } else if (type == 2) {
                DownloadManager.download(url, intent.getStringExtra("download_title"), null);
            } else if (type == 3) {
                String title = intent.getStringExtra("download_title");
                String fileName = intent.getStringExtra("download_file_name");
                String fmt = intent.getStringExtra("download_fmt");
                String dest = intent.getStringExtra("download_file_dest");
                // The extras are the fields that MediaFileDownloadListener.error packed, which
                // lets MediaDownloader return or build a listener for the same media id.
                DownloadHelper.startDownload(dest, url, MediaDownloader.getOrCreateListener(id,
                        title, fileName, fmt, dest, url));
            }
        }
    }
}
