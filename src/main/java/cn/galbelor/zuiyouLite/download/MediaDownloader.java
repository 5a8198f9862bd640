/*
 * Starts and follows media downloads for posts, keyed by post id. downloadWithTitle works out the
 * URL, file name and path, reads the library status for the task id from DownloadHelper.getTaskId,
 * reuses or creates a MediaFileDownloadListener from a shared map and starts the download through
 * DownloadHelper.startDownload. attachListener lets one UI callback at a time follow a post. It
 * unbinds the previous current listener, binds the new callback, reports the current state and
 * makes the map's listener the library listener for the task. This class never removes entries
 * from the map.
 */
package cn.galbelor.zuiyouLite.download;

import android.text.TextUtils;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.solvevio.components.log.Logger;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class MediaDownloader {

    /**
     * In the shown calls, the boolean results of both methods are ignored.
     */
    public interface DownloadCallback{

        /**
         * 文件已存在
         */
        boolean onFileExists(long postId);

        /**
         * 通知进度
         */
        boolean onProgress(long total, long soFar, int process, long postId);

    }

    /**
     * Shared by the download and attach paths, so one listener per post receives progress
     * whichever path started the download.
     */
    private static ConcurrentHashMap<Long, MediaFileDownloadListener> listeners = new ConcurrentHashMap<>();

    /**
     * The only listener currently bound to a UI callback. Each attachListener call replaces it.
     */
    private static MediaFileDownloadListener currentListener;


    /**
     * 自动根据帖子类型，下载不同类型的文件
     */
    public static void download(ServerImageBean imageBean) {
        downloadWithTitle("皮皮搞笑下载", imageBean);
    }

    /**
     * 自动根据帖子类型，下载不同类型的文件
     */
    public static void downloadWithTitle(String title, ServerImageBean imageBean) {
        // Forces the video format before the name and URL are derived, and changes the caller's
        // bean.
        if(imageBean.videoBean != null){
            imageBean.fmt = "mp4";
        }
        String fileUrl = getDownloadUrl(imageBean);

        // A null or empty URL, as getDownloadUrl returns for a video without usable URLs, ends the
        // call with no toast.
        if(TextUtils.isEmpty(fileUrl)) return;

        // Computed from the URL only, which matches the id the generator in DownloadHelper
        // assigns, so getStatus finds the task.
        int taskId = DownloadHelper.getTaskId(fileUrl);
        String fileName = getFileName(imageBean);


        // Plain concatenation, so the download path must end with a separator. For example, ".../"
        // plus "123.mp4".
        String filePath = CacheConfig.getDownloadPath() + fileName;

        if (TextUtils.isEmpty(title)) {
            title = "皮皮搞笑下载";
        }

        byte downloadStatus = FileDownloader.getImpl().getStatus(taskId, filePath);

        MediaFileDownloadListener listener = null;
        // An existing listener is reused unchanged, even when the title or path passed now
        // differs.
        if (!listeners.containsKey(imageBean.id)) {
            listener = new MediaFileDownloadListener(imageBean.id, title, fileName, imageBean.fmt, filePath, fileUrl);
            listeners.put(imageBean.id, listener);
        } else {
            listener = listeners.get(imageBean.id);
        }

        // 已经下载完成
        if (downloadStatus == -3) {
            // A status of -3 shows the save folder name, lets the listener finish and does not
            // restart the download.
            ToastUtil.show("" + getSaveDirName() + "");
            listener.finish();
            return;
        } else if (downloadStatus < 0) {
            listener.onProgress(0);
        } else if (downloadStatus > 0) {
            listener.onProgress(0);
        }


        ToastUtil.show("");

        DownloadHelper.startDownload(filePath, fileUrl, listener);
    }

    public static String getFileName(ServerImageBean imageBean) {
        // For example, id 123 with an empty fmt gives "123.jpg", and a video gives "123.mp4".
        return String.valueOf(imageBean.id) + "." + (!TextUtils.isEmpty(imageBean.fmt) ? imageBean.fmt : "jpg");
    }


    /**
     * The same get-or-create step as in downloadWithTitle. An existing listener keeps its original
     * fields.
     */
    public static MediaFileDownloadListener getOrCreateListener(long id,String title, String fileName, String fmt, String filePath, String fileUrl) {

        if (listeners.containsKey(id)) {
            return listeners.get(id);
        }
        MediaFileDownloadListener listener = new MediaFileDownloadListener(id, title, fileName, fmt, filePath, fileUrl);
        listeners.put(id, listener);
        return listener;
    }


    public static void attachListener(ServerImageBean imageBean,DownloadCallback callback){
        if(imageBean.videoBean != null){
            imageBean.fmt = "mp4";
        }
        String fileUrl = getDownloadUrl(imageBean);
        String fileName = getFileName(imageBean);

        String filePath = CacheConfig.getDownloadPath() + fileName;
        // Unbinds the previous callback so that only the newest one receives progress.
        if (currentListener != null) {
            currentListener.removeListener();
        }

        int taskId = DownloadHelper.getTaskId(fileUrl);
        long id = imageBean.id;

        byte downloadStatus = FileDownloader.getImpl().getStatus(taskId, filePath);

        MediaFileDownloadListener listener = listeners.get(id);

        // A listener created here is put into the map below, so later download calls reuse it with
        // this callback still bound.
        if (listener == null) {//创建
            listener = new MediaFileDownloadListener(id, "皮皮搞笑下载", fileName, imageBean.fmt, filePath, fileUrl);
        }

        listener.bindListener(callback);
        currentListener = listener;
        listeners.put(id, currentListener);

        if (downloadStatus == 0) {
            // A process value of -1 is what the callback receives when status is 0.
            if (callback != null) callback.onProgress(0, 0, -1, id);
        } else if (downloadStatus == -3) {
            // 不存在文件了
            if (!new File(filePath).exists()) {
                if (callback != null) callback.onProgress(0, 0, -1, id);

                DownloadStore downloadStore = DownloadHelper.getManager();
                if (downloadStore != null) {
                    downloadStore.getDatabase().remove(taskId);
                    downloadStore.getDatabase().removeConnections(taskId);
                }

            } else {
                if (callback != null) callback.onFileExists(id);
            }
            // Every non-zero status ends by making this listener the task's library listener.
            FileDownloader.getImpl().replaceListener(taskId, listener);
        } else if (downloadStatus < 0) {
            if (callback != null) callback.onProgress(0, 0, 0, id);
            FileDownloader.getImpl().replaceListener(taskId, listener);
        } else {
            if (downloadStatus == 3) {
                long totalBytes = 0;
                long loadedBytes = 0;
                totalBytes = FileDownloader.getImpl().getTotal(taskId);
                loadedBytes = FileDownloader.getImpl().getSoFar(taskId);

                if (totalBytes != 0) {
                    Logger.log("Media", "total:" + totalBytes + "" + loadedBytes);

                    // For example, 300 of 1200 bytes gives 25.
                    float percent = loadedBytes * 100.0f / totalBytes;

                    if (callback != null) callback.onProgress(totalBytes, loadedBytes, (int) percent, id);
                } else {
                    // A zero total reports 0 percent, which avoids dividing by zero.
                    if (callback != null) callback.onProgress(totalBytes, loadedBytes, 0, id);
                }
            } else {
                if (callback != null) callback.onProgress(0, 0, 0, id);
            }

            FileDownloader.getImpl().replaceListener(taskId, listener);
        }

    }


    private static String getDownloadUrl(ServerImageBean imageBean) {
        // Gif, long pictures, gif-mp4 and the default case all build the image URL with argument
        // 5. Only video differs: it prefers originUrl, then urlsrc, and otherwise returns null.
        if (imageBean.imageIsGif() || imageBean.imageIsLongPic()) {
            return ImageUrlBuilder.buildImage(imageBean.id, imageBean, 5).getUrl();
        } else if(imageBean.imageIsGifMp4()) {
            return ImageUrlBuilder.buildImage(imageBean.id, imageBean, 5).getUrl();
        } else if (imageBean.imageIsVideo()) {
            if (imageBean.videoBean != null) {
                if (!TextUtils.isEmpty(imageBean.videoBean.originUrl)) {
                    return imageBean.videoBean.originUrl;
                } else if (!TextUtils.isEmpty(imageBean.videoBean.urlsrc)){
                    return imageBean.videoBean.urlsrc;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return ImageUrlBuilder.buildImage(imageBean.id, imageBean, 5).getUrl();
        }

    }


    public static String getSaveDirName() {
        String path = CacheConfig.getDownloadPath();
        // A path containing this DCIM subfolder returns its fixed name. Otherwise the last
        // non-empty segment is used, so ".../Download/app/" gives "app", and a path with no
        // segments gives "".
        if(path.contains("/DCIM/pipi"))
            return "DCIM/pipi";

        String[] paths = path.split("/");

        String dirName = "";

        for (int i = paths.length - 1; i >= 0; i--) {
            if(!TextUtils.isEmpty(paths[i])){
                dirName = paths[i];
                break;
            }
        }
        return dirName;
    }

    /**
     * Returns null for a post that has no listener yet.
     */
    public static MediaFileDownloadListener getListener(long id){
        return listeners.get(id);
    }
}
