/*
 * Keeps a persisted map from download URL to TaskInfo and uses it to decide which APK download
 * tasks to start or pause as connectivity changes. Each TaskInfo holds the network at enqueue
 * time, a manual-pause flag and a retry count. Network callbacks and removeTask post messages to a
 * main-looper ScheduleHandler. That handler runs startPendingDownloads after a 5-second debounce,
 * or resumePausedDownloads at once. Both walk ApkHelper.listDownloadTasks and act only on URLs
 * present in the map. addTask, pauseTask and removeTask write the map to preferences as JSON, and
 * construction reloads it.
 */
package cn.galbelor.zuiyouLite.download.autodownload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.NetworkMonitor;
import cn.galbelor.zuiyouLite.download.DownloadManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.solvevio.json.AdJsonCodec;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//为APK下载提供的自动下载管理类
public class AutoDownloadManager implements NetworkMonitor.NetworkStateListener {

    private static String tag = "pipi";
    /**
     * Internal network codes returned by getNetworkType and stored in TaskInfo.networkStatus.
     */
    public static int networkNone = 0;
    public static int networkWifi = 1;
    public static int networkMobile = 4;


    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile AutoDownloadManager instance;

    private static String statusKey = "KEY_APK_AUTODOWNLOAD_STATUS";

    /**
     * Field initializers run before this body, so handler, tasks and networkType exist when
     * loadTasks fills the map; networkType is then overwritten with NetworkMonitor's own value.
     */
    public AutoDownloadManager() {
        NetworkMonitor.addListener(this);
        networkType = NetworkMonitor.getNetworkType();
        loadTasks();
    }

    public static AutoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AutoDownloadManager.class) {
                if (instance == null)
                    instance = new AutoDownloadManager();
            }
        }
        return instance;
    }

    private ScheduleHandler handler = new ScheduleHandler(Looper.getMainLooper());
    /**
     * Keyed by download URL, the same key matched against ApkInfo.url in both scheduling loops.
     */
    private Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();

    /**
     * Not connected gives 0, Wi-Fi gives 1, and any other connection gives 4.
     */
    public int getNetworkType() {

        int type = networkNone;

        if (!NetworkMonitor.isConnected())
            return networkNone;

        if (NetworkMonitor.isWifi()) {
            type = networkWifi;
        } else {
            type = networkMobile;
        }

        return type;
    }

    /**
     * Ignored while offline, so a new entry records 1 or 4; re-adding a known URL keeps its entry
     * but refreshes its network and clears the pause flag and retries before saving.
     */
    public void addTask(String url) {

        if (TextUtils.isEmpty(url))
            return;

        if (!NetworkMonitor.isConnected())
            return;

        TaskInfo pos = tasks.get(url);
        if (null == pos)
            pos = new TaskInfo();

        pos.url = url;
        pos.networkStatus = getNetworkType();
        pos.manualPause = false;

        pos.retryCount = 0;

        tasks.put(url, pos);
        saveTasks();
    }

    /**
     * Only marks the entry; startPendingDownloads skips it until addTask clears the flag.
     */
    public void pauseTask(String url) {
        if (TextUtils.isEmpty(url))
            return;

        TaskInfo pos = tasks.get(url);
        if (null == pos)
            return;

        pos.manualPause = true;
        pos.resetRetry();
        tasks.put(url, pos);
        saveTasks();

    }

    /**
     * Counted only while online and never saved, since saveTasks is not called here.
     */
    public void incrementTaskRetry(String url) {

        if (!NetworkMonitor.isConnected())
            return;

        if (TextUtils.isEmpty(url))
            return;

        TaskInfo pos = tasks.get(url);
        if (null == pos)
            return;

        pos.incrementRetry();
        tasks.put(url, pos);
    }


    /**
     * Clears retries in memory for every entry; nothing is persisted.
     */
    public void resetAllRetries() {

        if (tasks == null || tasks.isEmpty())
            return;

        Iterator it = tasks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TaskInfo> entry = (Map.Entry) it.next();
            if (null == entry.getValue())
                continue;

            entry.getValue().resetRetry();
        }
    }

    /**
     * A delayed start is posted even for an empty URL, so remaining tasks are re-examined 5
     * seconds later.
     */
    public void removeTask(String url) {

        if (!TextUtils.isEmpty(url)) {
            tasks.remove(url);
            saveTasks();
        }

        handler.postStartDelayed();

    }

    /**
     * Last code seen; each transition is judged against it and it is updated afterwards.
     */
    private int networkType = getNetworkType();

    /**
     * The passed type is ignored and the code recomputed. A change to Wi-Fi, or from none to
     * mobile, schedules a delayed start. Wi-Fi to mobile, or any connected state to none, resets
     * retries and runs resumePausedDownloads at once: 1 to 4 takes the third branch.
     */
    @Override
    public void onNetworkChanged(int type) {

        int current = getNetworkType();

        if (current == networkType)
            return;

        if (networkType != networkWifi && current == networkWifi) {
            handler.postStartDelayed();
        } else if (networkType == networkNone && current == networkMobile) {
            handler.postStartDelayed();
        } else if (networkType == networkWifi && current == networkMobile) {
            resetAllRetries();
            handler.postResume();
        } else if (networkType != networkNone && current == networkNone) {
            resetAllRetries();
            handler.postResume();
        }

        networkType = current;
    }

    /**
     * At most 3 tasks run: status 3 entries count toward the cap, each start adds one, and the
     * loop returns at the top of the next pass once the count reaches 3. Two running tasks plus
     * one eligible start it and reach 3, so later ones wait. On Wi-Fi every known unpaused task
     * starts; otherwise only those added on mobile.
     */
    public void startPendingDownloads() {
        if (!NetworkMonitor.isConnected())
            return;

        int currentNetwork = getNetworkType();

        List<ApkHelper.ApkInfo> allTasks = ApkHelper.listDownloadTasks();

        if (null == allTasks || allTasks.isEmpty())
            return;

        int downloading = 0;
        int MAX_DOWNLOADING = 3;

        for (ApkHelper.ApkInfo apk : allTasks) {

            if (downloading >= MAX_DOWNLOADING)
                return;

            // 正在下载的任务计入上限
            if (apk.status == 3) {
                downloading++;
                continue;
            }

            TaskInfo taskInfo = tasks.get(apk.url);
            if (null == taskInfo) {
                continue;
            }

            if (taskInfo.manualPause) // 手动停止的任务滤过
                continue;

            if (currentNetwork == networkWifi) {
                //在wifi下，直接添加
                downloading++;
                DownloadManager.startDownload(apk.url, apk.fileName, null, true);
            } else {
                if (taskInfo.networkStatus == networkMobile) { //相同网络条件下的才能添加
                    downloading++;
                    DownloadManager.startDownload(apk.url, apk.fileName, null, true);
                }
            }
        }
    }

    /**
     * Pauses every known task whose recorded network is not mobile, so tasks added on Wi-Fi stop
     * once the connection drops to mobile or none.
     */
    public void resumePausedDownloads() {

        List<ApkHelper.ApkInfo> allTasks = ApkHelper.listDownloadTasks();
        if (null == allTasks || allTasks.isEmpty())
            return;

        for (ApkHelper.ApkInfo apk : allTasks) {

            TaskInfo taskInfo = tasks.get(apk.url);
            if (null == taskInfo) {
                continue;
            }

            if (taskInfo.networkStatus != networkMobile) {
                DownloadManager.pauseTask(apk.url, true);
            }
        }
    }

    /**
     * Bound to the main looper, so both scheduling passes run on the main thread.
     */
    class ScheduleHandler extends Handler {

        public int MSG_START = 10001;
        public int MSG_RESUME = 10002;

        public int startDelayMillis = 5 * 1000;

        public ScheduleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START)
                startPendingDownloads();
            else if (msg.what == MSG_RESUME)
                resumePausedDownloads();
        }

        /**
         * Removing the queued start before posting means a burst of calls yields a single run 5
         * seconds after the last one.
         */
        public void postStartDelayed() {
            cancelStart();
            sendEmptyMessageDelayed(MSG_START, startDelayMillis);
        }

        public void cancelStart() {
            removeMessages(MSG_START);
        }

        /**
         * Cancels a queued delayed start so it does not follow this immediate pause pass.
         */
        public void postResume() {
            cancelStart();
            sendEmptyMessage(MSG_RESUME);
        }
    }

    /**
     * Stored with the JSON keys below; retryCount is marked with Expose in both directions off and
     * is reset to 0 whenever an entry is added or paused.
     */
    public static class TaskInfo {

        @SerializedName("url")
        public String url;

        @SerializedName("networkstatus")
        public int networkStatus;//网络状态

        @SerializedName("manualpause")
        public boolean manualPause;//是否手动暂停


        //自动下载失败重试次数
        @Expose(serialize = false, deserialize = false)
        private int retryCount = 0;

        public void incrementRetry() {
            this.retryCount++;
        }

        public void resetRetry() {
            this.retryCount = 0;
        }
    }


    /**
     * An empty or missing string means no saved tasks; errors are printed and leave whatever
     * entries were already put.
     */
    public void loadTasks() {
        try {
            String content = CacheConfig.getAdConfigPrefs().getString(statusKey, "");

            if (TextUtils.isEmpty(content))
                return;

            List<TaskInfo> tasklist = AdJsonCodec.fromJson(content, TaskInfo.class);

            for (TaskInfo ti : tasklist) {
                if (null != ti)
                    tasks.put(ti.url, ti);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty map writes an empty string, which loadTasks reads as no tasks; apply() writes
     * asynchronously.
     */
    public void saveTasks() {
        try {
            if (null == tasks)
                return;

            List<TaskInfo> tasklist = new LinkedList<>();

            Iterator it = tasks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, TaskInfo> entry = (Map.Entry) it.next();
                if (null != entry.getValue())
                    tasklist.add(entry.getValue());
            }

            String content = "";

            if (null != tasklist && !tasklist.isEmpty())
                content = AdJsonCodec.toJson(tasklist);

            CacheConfig.getAdConfigPrefs().edit().putString(statusKey, content).apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
