package cn.galbelor.zuiyouLite.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.galbelor.zuiyouLite.ad.tracking.AdTrackerFactory;

/**
 * Registered while the main screen lives: when an app is installed whose download came from an
 * ad, the ad's tracker hears that the install succeeded (onAdClose, the install event).
 */
public class ApkInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            return;
        }
        // data is "package:" + the package name, the form findTaskByPackage compares
        DownloadManager.DownloadTask task = DownloadManager.findTaskByPackage(intent.getDataString());
        if (task != null && task.adInfo != null) {
            AdTrackerFactory.createTracker(task.adInfo.dsp_name).onAdClose(task.adInfo, task.filePath);
        }
    }
}
