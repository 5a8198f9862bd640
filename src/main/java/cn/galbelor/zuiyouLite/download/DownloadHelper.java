/*
 * Static front end to the FileDownloader library. init configures it once, with a DownloadStore as
 * its database, one connection for a particular host and task ids computed only from the URL. The
 * download methods each try to bind the download service, then build a task with a target path,
 * the URL as tag and a listener, and start it. Image downloads pick a file name that does not
 * clash with an existing file, while APK downloads are skipped when the task is already in an
 * active state. getTaskId must match the installed id generator, because MediaDownloader uses it
 * to look up task status. init has to run before the other calls so that the store and the id
 * generator are in place.
 */
package cn.galbelor.zuiyouLite.download;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.push.PushChannelHelper;

import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownloadHelper {

    /**
     * The store handed to the library as its database. It stays null until init runs, and
     * getManager exposes it so MediaDownloader can delete task records directly.
     */
    private static DownloadStore manager = null;

    public static void init(Application application) {
        // Turns off the library's internal logging.
        com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = false;
        // Keeps a single store across repeated init calls, but the library setup below still runs
        // on every call.
        if (manager == null) {
            manager = new DownloadStore();
        }
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCountAdapter(new com.liulishuo.filedownloader.connection.DefaultConnectionCountAdapter() {
                    @Override
                    public int determineConnectionCount(int oldId, String url, String path, long fileLength) {
                        // Any URL containing this host substring downloads over one connection;
                        // every other URL gets the library's default count.
                        if (url.contains("media-host.example")) {
                            // single connection for this host
                            return 1;
                        }
                        return super.determineConnectionCount(oldId, url, path, fileLength);
                    }

                })
                .idGenerator(new com.liulishuo.filedownloader.util.FileDownloadHelper.IdGenerator() {
                    @Override
                    public int transOldId(int downloadId, String url, String path, boolean pathAsDirectory) {
                        // Ids from old records are recomputed from the URL alone, so they match
                        // ids for new tasks and the old downloadId is ignored.
                        return generateId(url, path, pathAsDirectory);
                    }

                    @Override
                    public int generateId(String url, String path, boolean pathAsDirectory) {
                        // Directory downloads hash "url@dir", so they get a different id from a
                        // single-file download of the same URL. The path never enters the id, so
                        // two file downloads of one URL to different paths share an id.
                        if (pathAsDirectory) {
                            return getTaskId(com.liulishuo.filedownloader.util.FileDownloadUtils.formatString("%s@dir", url));
                        } else {
                            return getTaskId(com.liulishuo.filedownloader.util.FileDownloadUtils.formatString("%s", url));
                        }
                    }
                })
                .database(manager)
                .maxNetworkThreadCount(4)
                .commit();
    }


    /**
     * A single helper shared by every ImageDownloadNotifier, which passes it to its superclass so
     * that all image notification items are tracked together.
     */
    private static final FileDownloadNotificationHelper<ImageNotificationItem> listeners = new FileDownloadNotificationHelper<>();

    public static FileDownloadNotificationHelper<ImageNotificationItem> getListeners() {
        // creates the push channel helper if needed
        PushChannelHelper.getInstance();

        return listeners;
    }

    /**
     * Uses ImageDownloadNotifier as the listener, which drives progress notifications, a retry
     * notification on error and a media scan on completion.
     */
    public static void downloadImage(String fileUrl) {
        ImageDownloadNotifier pendListener = new ImageDownloadNotifier(fileUrl);
        downloadImageWithListener(fileUrl, pendListener);
    }

    public static void downloadImageWithListener(String fileUrl, com.liulishuo.filedownloader.FileDownloadListener listener) {
        ensureServiceStarted();
        Uri uri = Uri.parse(fileUrl);
        // The name comes from the last segment of the URL path. An empty name, for example from a
        // URL ending in "/", is replaced with the current time in milliseconds.
        String fileName = org.apache.commons.io.FilenameUtils.getName(uri.getPath());
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(System.currentTimeMillis());
        }

        // This tests contains rather than endsWith, so "a.jpeg.png" is kept as it is, while
        // "a.png" becomes "a.png.jpeg".
        if (!fileName.contains(".jpeg")) {
            fileName += ".jpeg";
        }

        File file = new File(CacheConfig.getDownloadPath(), fileName);
        // When the name is taken, numbered variants are tried, for example "cat.jpeg" becomes
        // "cat-(1).jpeg" and then "cat-(2).jpeg".
        if (file.exists()) {
            file = getAvailableFile(fileName, 1);
        }


        FileDownloader.getImpl().create(fileUrl)
                .setPath(file.getAbsolutePath())
                .setTag(fileUrl)
                .setListener(listener)
                .start();

    }


    /**
     * Formats the URL, takes its MD5 hex string and returns String.hashCode of that string, so the
     * result can be negative. It equals the generator's id for non-directory tasks, which lets
     * status lookups find tasks started from this class.
     */
    public static int getTaskId(String url) {
        final String urlPathKey = "%s";
        return com.liulishuo.filedownloader.util.FileDownloadUtils.md5(com.liulishuo.filedownloader.util.FileDownloadUtils.formatString(urlPathKey, url)).hashCode();
    }

    /**
     * Returns the task id from start(). It removes any "Host" header, sets a 10000 minimum
     * interval for speed updates and asks for 100 progress callbacks.
     */
    public static int startDownload(String savePath, String url, MediaFileDownloadListener listener) {
        ensureServiceStarted();
        return FileDownloader.getImpl().create(url)
                .removeAllHeaders("Host")
                .setMinIntervalUpdateSpeed(10000)
                .setCallbackProgressTimes(100)
                .setPath(savePath)
                .setTag(url)
                .setListener(listener).start();
    }

    /**
     * When the service is not connected, binding starts with an empty callback. Any exception is
     * printed and swallowed so the caller still goes on to create its task.
     */
    private static void ensureServiceStarted() {
        try {
            if (!FileDownloader.getImpl().isServiceConnected()) {
                FileDownloader.getImpl().bindService(new Runnable() {
                    @Override
                    public void run() {
                        // nothing to do once bound
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void downloadApk(String file) {
        // Saves under a fixed file name in the APK directory.
        downloadApk(file, "pipi.apk");
    }

    private static void downloadApk(String url, String fileName) {
        ensureServiceStarted();

        File f = new File(CacheConfig.getCacheSettings().getApkDir(), fileName);
        FileDownloader downloader = FileDownloader.getImpl();
        com.liulishuo.filedownloader.BaseDownloadTask task = downloader.create(url);

        // Starts only when the status for this task id is not an active one. Otherwise the call
        // does nothing. Force re-download makes an existing file download again.
        if (!com.liulishuo.filedownloader.model.FileDownloadStatus.isIng(
                downloader.getStatus(task.getId(), url))) {
            task.setPath(f.getAbsolutePath())
                    .setTag(url)
                    .setListener(new ApkDownloadListener(url, fileName))
                    .setCallbackProgressTimes(20)
                    .setAutoRetryTimes(3)
                    .setSyncCallback(false)
                    .setForceReDownload(true)
                    .start();
        }
    }


    /**
     * An empty URL returns at once. An empty name becomes a hash of the URL plus ".apk". A name
     * without ".apk" is trimmed and suffixed, so " app " becomes "app.apk", while a name already
     * ending in ".apk" is left untrimmed.
     */
    public static void downloadApkWithListener(String downloadUrl, String fileName, com.liulishuo.filedownloader.FileDownloadListener downListener) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = StringHashUtils.hash(downloadUrl) + ".apk";
        } else if (!fileName.endsWith(".apk")) {
            fileName = fileName.trim() + ".apk";
        }

        File f = new File(CacheConfig.getCacheSettings().getApkDir(), fileName);
        ensureServiceStarted();
        FileDownloader downloader = FileDownloader.getImpl();

        com.liulishuo.filedownloader.BaseDownloadTask task = downloader.create(downloadUrl);
        task.setPath(f.getAbsolutePath());

        // For a task that is already active, the listener for that URL is replaced and a toast is
        // shown instead of starting a second download. Force re-download is off here, unlike in
        // downloadApk.
        boolean interceptStart = com.liulishuo.filedownloader.model.FileDownloadStatus.isIng(
                downloader.getStatus(task.getId(), downloadUrl));
        if (!interceptStart) {
            task.setTag(downloadUrl)
                    .setCallbackProgressTimes(20)
                    .setAutoRetryTimes(3)
                    .setSyncCallback(false)
                    .setForceReDownload(false)
                    .setListener(downListener).start();
        } else {
            downloader.replaceListener(downloadUrl, downListener);
            ToastUtil.show("正在下载，请稍后");
        }

    }

    /**
     * Recursively tries "title-(n).ext" in the download directory, starting with the count given.
     * From count 101 on, the number is replaced by a hash of the original name, which is the same
     * on every attempt.
     */
    private static File getAvailableFile(String name, int tryAppendCount) {
        String title = org.apache.commons.io.FilenameUtils.getBaseName(name);
        String extension = org.apache.commons.io.FilenameUtils.getExtension(name);
        String appendStr = "";
        if (tryAppendCount > 100) {
            appendStr = "(" + StringHashUtils.hash(name) + ").";
        } else {
            appendStr = "(" + tryAppendCount + ").";
        }

        String fileName = title + "-" + appendStr + extension;
        File file = new File(CacheConfig.getDownloadPath(), fileName);
        if (file.exists()) {
            return getAvailableFile(name, tryAppendCount + 1);
        }
        return file;
    }


    /**
     * Returns silently unless the URL parses as a network URI. The notification is built with an
     * empty channel id and posted through PushChannelHelper under the given id.
     */
    public static void showNotification(int id, String title, String
            content, String url, PendingIntent pendingIntent) {
        if (!com.facebook.common.util.UriUtil.isNetworkUri(Uri.parse(url))) {
            return;
        }
        Context context = com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "");


        builder
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle(title)
                .setContentText(content)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.mipush_small_notification);

        builder.setContentIntent(pendingIntent);

        PushChannelHelper.getInstance().showNotification(id, builder.build());
    }

    /**
     * Returns null until init has run.
     */
    public static DownloadStore getManager() {
        return manager;
    }
}
