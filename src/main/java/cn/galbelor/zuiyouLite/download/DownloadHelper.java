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

import com.liulishuo.filedownloader.e.b_2;
import com.liulishuo.filedownloader.q;

import java.io.File;

public class DownloadHelper {

    private static DownloadStore manager = null;

    public static void init(Application application) {
        com.liulishuo.filedownloader.g.d.a = false;
        if (manager == null) {
            manager = new DownloadStore();
        }
        q.a(application)
                .a(new com.liulishuo.filedownloader.a.a_2() {
                    @Override
                    public int a(int oldId, String url, String path, long fileLength) {
                        if (url.contains("media-host.example")) {
                            // single connection for this host
                            return 1;
                        }
                        return super.a(oldId, url, path, fileLength);
                    }

                })
                .a(new com.liulishuo.filedownloader.g.c.d() {
                    @Override
                    public int a(int downloadId, String url, String path, boolean pathAsDirectory) {
                        return a(url, path, pathAsDirectory);
                    }

                    @Override
                    public int a(String url, String path, boolean pathAsDirectory) {
                        if (pathAsDirectory) {
                            return getTaskId(com.liulishuo.filedownloader.g.f.a("%s@dir", url));
                        } else {
                            return getTaskId(com.liulishuo.filedownloader.g.f.a("", url));
                        }
                    }
                })
                .a(manager)
                .a(4)
                .a();
    }


    private static final b_2<ImageNotificationItem> listeners = new b_2<>();

    public static b_2<ImageNotificationItem> getListeners() {
        // creates the push channel helper if needed
        PushChannelHelper.getInstance();

        return listeners;
    }

    public static void downloadImage(String fileUrl) {
        ImageDownloadNotifier pendListener = new ImageDownloadNotifier(fileUrl);
        downloadImageWithListener(fileUrl, pendListener);
    }

    public static void downloadImageWithListener(String fileUrl, com.liulishuo.filedownloader.i listener) {
        ensureServiceStarted();
        Uri uri = Uri.parse(fileUrl);
        String fileName = org.apache.commons.io.FilenameUtils.getName(uri.getPath());
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(System.currentTimeMillis());
        }

        if (!fileName.contains(".jpeg")) {
            fileName += ".jpeg";
        }

        File file = new File(CacheConfig.getDownloadPath(), fileName);
        if (file.exists()) {
            file = getAvailableFile(fileName, 1);
        }


        q.a().a(fileUrl)
                .a(file.getAbsolutePath())
                .a((Object) fileUrl)
                .a(listener)
                .c();

    }


    public static int getTaskId(String url) {
        final String urlPathKey = "";
        int id = com.liulishuo.filedownloader.g.f.e(com.liulishuo.filedownloader.g.f.a(urlPathKey, url)).hashCode();
        return id;
    }

    public static int startDownload(String savePath, String url, MediaFileDownloadListener listener) {
        ensureServiceStarted();
        return q.a().a(url)
                .b("Host")
                .a(10000)
                .b(100)
                .a(savePath)
                .a((Object) url)
                .a(listener).c();
    }

    private static void ensureServiceStarted() {
        try {
            if (!q.a().c()) {
                q.a().a(new Runnable() {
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
        downloadApk(file, "pipi.apk");
    }

    private static void downloadApk(String url, String fileName) {
        ensureServiceStarted();

        File f = new File(CacheConfig.getCacheSettings().getApkDir(), fileName);
        q downloader = q.a();
        com.liulishuo.filedownloader.a_2 task = downloader.a(url);

        if (!com.liulishuo.filedownloader.d.d.b(
                downloader.b(task.e(), url))) {
            task.a(f.getAbsolutePath())
                    .a((Object) url)
                    .a(new ApkDownloadListener(url, fileName))
                    .b(20)
                    .c(3)
                    .b(false)
                    .a(true)
                    .c();
        }
    }


    public static void downloadApkWithListener(String downloadUrl, String fileName, com.liulishuo.filedownloader.i downListener) {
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
        q downloader = q.a();

        com.liulishuo.filedownloader.a_2 task = downloader.a(downloadUrl);
        task.a(f.getAbsolutePath());

        boolean interceptStart = com.liulishuo.filedownloader.d.d.b(
                downloader.b(task.e(), downloadUrl));
        if (!interceptStart) {
            task.a((Object) downloadUrl)
                    .b(20)
                    .c(3)
                    .b(false)
                    .a(false)
                    .a(downListener).c();
        } else {
            downloader.a(downloadUrl, downListener);
            ToastUtil.show("正在下载，请稍后");
        }

    }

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


    public static void showNotification(int id, String title, String
            content, String url, PendingIntent pendingIntent) {
        if (!com.facebook.common.util.UriUtil.b(Uri.parse(url))) {
            return;
        }
        Context context = com.liulishuo.filedownloader.g.c.a();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "");


        builder
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle(title)
                .setContentText(content)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.mipush_small_notification);

        builder.setContentIntent(pendingIntent);

        PushChannelHelper.getInstance().notify(id, builder.build());
    }

    public static DownloadStore getManager() {
        return manager;
    }
}
