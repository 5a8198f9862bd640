/*
 * Collects APK entries from two sources into ApkInfo records: the download library's task database
 * and .apk files in up to three storage directories. It then acts on those entries by deleting,
 * installing, launching and checking installation. listAllApks puts task records first, read by
 * listTaskApks with their connection blocks, and local files second. For local files, listApksIn
 * sorts each directory newest-first through listFilesSorted and parses every archive with
 * parseApkInfo. That parse reuses one PackageManager cached in a static field. deleteApk deletes
 * plain local files directly and sends anything tied to a task through DownloadManager.
 */
package cn.galbelor.zuiyouLite.download.autodownload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.download.DownloadHelper;
import cn.galbelor.zuiyouLite.download.DownloadManager;

import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ApkHelper {

    /**
     * One APK entry from either source, with sizes in bytes; status defaults to -3 and taskId to
     * 0, the pair deleteApk checks to pick direct file deletion.
     */
    public static class ApkInfo {
        public String filePath = "";
        public String fileName = "";
        public float downloadedSize = 0;
        public float totalSize = 0;
        public String url = "";
        public int status = -3;
        public int taskId = 0;
        public String packageName = "";
        public String appLabel = "";

        public boolean isNotDownloaded() {
            return status == -3;
        }

        /**
         * The byte count is cut to a whole long, multiplied by 10, integer-divided by 1048576 and
         * then divided by 10.0, giving megabytes truncated to one decimal: 5,500,000 bytes gives
         * 55,000,000 / 1048576 = 52, then 5.2.
         */
        public String getDownloadedSizeText() {
            //MB,保留一位小数
            float size = (float) ((long) this.downloadedSize * 10L / 1048576L / 10.0);
            return size + "";
        }

        /**
         * Same truncating one-decimal megabyte conversion, applied to totalSize.
         */
        public String getTotalSizeText() {

            float size = (float) ((long) this.totalSize * 10L / 1048576L / 10.0);
            return size + "";
        }

        /**
         * Derives the name once and caches it in fileName: an explicit name wins, then the text
         * after the last '/' of filePath (/sdcard/a/b.apk gives b.apk; a path with no slash is
         * returned whole since lastIndexOf gives -1), else the placeholder unknow.apk.
         */
        public String getFileName() {

            if (!TextUtils.isEmpty(this.fileName)) {
                return fileName;
            }
            //通过主要字段获取fileName
            if (!TextUtils.isEmpty(filePath)) {
                int index = filePath.lastIndexOf("/");
                fileName = filePath.substring(index + 1);
                return fileName;
            }

            fileName = "unknow.apk";
            return fileName;
        }


    }

    /**
     * Both lists are concatenated as they are, with no check for the same path appearing as a task
     * and as a scanned file.
     */
    public static List<ApkInfo> listAllApks() {

        List<ApkInfo> apkInfos = new ArrayList<>();
        apkInfos.addAll(listDownloadTasks());//下载任务队列
        apkInfos.addAll(listStorageApks());
        return apkInfos;
    }


    /**
     * Missing directories add nothing because listApksIn returns an empty list for them; the
     * GDTDOWNLOAD/apk folder is scanned only while external storage reports MEDIA_MOUNTED.
     */
    public static List<ApkInfo> listStorageApks() {

        List<ApkInfo> apkInfos = new ArrayList<>();//本地apk的文件

        apkInfos.addAll(listApksIn(new File(CacheConfig.getCacheSettings().getDownloadPath())));
        apkInfos.addAll(listApksIn(AppController.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)));

        File sdcardDir = null;
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            sdcardDir = Environment.getExternalStorageDirectory();
        }

        if (sdcardDir != null) {
            apkInfos.addAll(listApksIn(new File(sdcardDir.getAbsolutePath() + "/GDTDOWNLOAD/apk/")));
        }

        return apkInfos;
    }


    //获取下载队列里的下载任务
    public static List<ApkInfo> listDownloadTasks() {
        // Passes true, so records with status -2 are kept; this is the only call into
        // listTaskApks.
        return listTaskApks(true);

    }


    /**
     * 删除一个Apk
     */
    public static boolean deleteApk(ApkInfo info) {

        //未下载或者不是下载队列的apk，直接删除文件
        if (info.isNotDownloaded() && info.taskId == 0) {
            //无任务ID
            File file = new File(info.filePath);
            // Entries from parseApkInfo never set status or taskId, so every directory-scanned
            // file reaches this branch.
            if (file.exists()) {
                return file.delete();
            }
            // A file that is already gone gives false, the same result as a refused delete.
            return false;
        }
        //下载队列或者已下载的apk，走下载管理器流程
        return DownloadManager.deleteTask(info.taskId, info.filePath);
    }


    /**
     * A package counts as installed when getPackageInfo returns and as absent when it throws
     * NameNotFoundException; an empty name returns false without any lookup.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        final PackageManager packageManager = BaseApplication.getAppContext().getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    /**
     * Filled lazily by parseApkInfo and reused for every later archive parse.
     */
    private static PackageManager packageManager;

    /**
     * Keeps a database record only when its status is not -3, its total is positive, it has at
     * least one connection block, its path ends in .apk and isBreakpointAvailable accepts it; with
     * includingFailed false, status -2 records are dropped as well.
     */
    private static List<ApkInfo> listTaskApks(boolean includingFailed) {


        List<ApkInfo> infos = new ArrayList<>();


        if (DownloadHelper.getManager() != null) {
            Iterator<FileDownloadModel> rec = DownloadHelper.getManager().getDatabase().maintainer().iterator();
            if (rec != null) {

                while (rec.hasNext()) {

                    FileDownloadModel record = rec.next();

                    List<com.liulishuo.filedownloader.model.ConnectionModel> blocks = DownloadHelper.getManager().getDatabase().findConnectionModel(record.getId());
                    //下载记录，和已下载数据大小两个条件都满足才显示
                    if (record.getStatus() != -3 && record.getTotal() > 0 && blocks != null && !blocks.isEmpty()) {

                        boolean ifAdd = true;

                        // 不包含时滤过已暂停的任务
                        if (!includingFailed) {
                            if (record.getStatus() == -2) {
                                ifAdd = false;
                            }
                        }

                        if (TextUtils.isEmpty(record.getPath()) || !record.getPath().endsWith(".apk"))
                            ifAdd = false;

                        if (ifAdd) {

                            long totalBytes = record.getTotal();

                            long soFarBytes = record.getSoFar();
                            // When the record's own progress is zero or negative, the library's
                            // combined offset of the stored connection blocks is used as the
                            // downloaded size.
                            if (soFarBytes <= 0) {
                                soFarBytes = com.liulishuo.filedownloader.model.ConnectionModel.getTotalOffset(blocks);
                            }

                            ApkInfo info = new ApkInfo();
                            // Status is looked up live from FileDownloader by id and URL rather
                            // than taken from the stored record.
                            int status = FileDownloader.getImpl().getStatus(record.getId(), record.getUrl());
                            info.status = status;
                            info.url = record.getUrl();
                            info.filePath = record.getPath();
                            info.downloadedSize = soFarBytes;
                            info.totalSize = totalBytes;
                            info.taskId = record.getId();

                            if (!TextUtils.isEmpty(info.filePath))
                                info.fileName = new File(info.filePath).getName();


                            //获取记录状态是否是合法的
                            if (com.liulishuo.filedownloader.util.FileDownloadUtils.isBreakpointAvailable(record.getId(), record)) {

                                // An ApkInfo already built is still discarded if the library does
                                // not accept the record's breakpoint.
                                infos.add(info);
                            }

                        }

                    }
                }
            }
        }

        return infos;
    }

    /**
     * Returns null when the archive cannot be parsed, has no ApplicationInfo, or any field read
     * throws.
     */
    private static ApkInfo parseApkInfo(String apkFilePath) {

        if (packageManager == null)
            packageManager = AppController.getAppContext().getPackageManager();

        PackageInfo pi = packageManager.getPackageArchiveInfo(apkFilePath, 1);

        if (pi != null) {



            ApkInfo info = new ApkInfo();
            ApplicationInfo appInfo = pi.applicationInfo;

            if (appInfo == null)
                return null;

            try {

                // Pointing both source paths at the archive lets loadLabel read the label from
                // that file's resources.
                appInfo.sourceDir = apkFilePath;
                appInfo.publicSourceDir = apkFilePath;

                File apkFile = new File(apkFilePath);

                info.filePath = apkFilePath;
                info.fileName = apkFile.getName();
                // downloadedSize is the whole file length, while totalSize stays 0 for local
                // files.
                info.downloadedSize = apkFile.length();
                info.packageName = appInfo.packageName;
                info.appLabel = String.valueOf(appInfo.loadLabel(packageManager));

            } catch (Exception e) {
                return null;
            }
            return info;
        }
        return null;
    }

    /**
     * Keeps regular .apk files in newest-first order and silently drops any that parseApkInfo
     * rejects.
     */
    private static List<ApkInfo> listApksIn(File fileDir) {

        List<ApkInfo> infos = new ArrayList<>();

        if (fileDir == null || !fileDir.exists())
            return infos;

        List<File> files = listFilesSorted(fileDir.getAbsolutePath());

        for (File cur : files) {

            if (null == cur || !cur.isFile() || !cur.getAbsolutePath().endsWith(".apk"))
                continue;

            ApkInfo info = parseApkInfo(cur.getAbsolutePath());
            if (null != info)
                infos.add(info);

        }
        return infos;
    }


    public static void installApk(String path) {

        File file = new File(path);

        // A bad path shows a toast and returns instead of throwing; errors while starting the
        // installer are only printed.
        if (!file.isFile() || !file.exists() || !file.getAbsolutePath().endsWith(".apk")) {
            ToastUtil.show("安装包路径错误！");
            return;
        }

        Context mContext = AppController.getAppContext();
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                Uri apkUri = FileProvider.getUriForFile(mContext, "com.tiantiankan.video.fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                Uri apkUri = Uri.fromFile(file);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(install);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing for an empty name or a package with no launch intent; NEW_TASK is needed
     * because the application context starts the activity, and any exception is swallowed.
     */
    public static void launchApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) return;
        try {
            PackageManager packageManager = BaseApplication.getAppContext().getPackageManager();
            Intent launcher = packageManager.getLaunchIntentForPackage(packageName);
            if (launcher != null) {
                launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getAppContext().startActivity(launcher);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 文件按照时间排序获取,最新控制在前面
     */
    public static LinkedList<File> listFilesSorted(String dirPath) {
        LinkedList<File> files = new LinkedList<>();

        File file = new File(dirPath);
        // listFiles returns null for a missing path or a non-directory, which yields an empty
        // list.
        File allFiles[] = file.listFiles();

        if (allFiles == null || file.length() == 0) {
            return files;
        }

        Comparator cmp = new Comparator() {
            @Override
            public boolean equals(Object obj) {
                return true;
            }

            // Descending by modification time: if f2 is newer, diff > 0 and f1 sorts after it, so
            // the newest file comes first.
            public int compareByLastModified(File f1, File f2) {
                long diff = f2.lastModified() - f1.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByLastModified((File) lhs, (File) rhs);
            }
        };

        Arrays.sort(allFiles, cmp);

        // Directories are sorted along with files but dropped here, so only regular files reach
        // the result.
        for (File f : allFiles) {
            if (f.isFile()) {
                files.add(f);
            }
        }

        return files;
    }
}
