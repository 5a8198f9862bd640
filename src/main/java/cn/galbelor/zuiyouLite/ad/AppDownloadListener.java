/*
 * Mirrors download callbacks from the ad SDK's global listener into one ongoing notification per
 * download id, reusing a single NotificationCompat.Builder that each update re-titles and
 * re-fills. Each status sets the progress bar, the text and the action codes that the
 * notification's intents send to AppDownloadService along with the download id. A static set of
 * ids makes the "download started" toast show once per download id for the life of the process.
 */
package cn.galbelor.zuiyouLite.ad;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.push.PushChannelHelper;

import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;
import com.solvevio.components.log.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AppDownloadListener implements TTGlobalAppDownloadListener {
    private NotificationCompat.Builder mBuilder;
    /**
     * Static and synchronized so every listener instance and callback thread shares one record of
     * ids already toasted.
     */
    private static Set<Long> startedDownloadIds = Collections.synchronizedSet(new HashSet<>());

    public AppDownloadListener() {
        Context appContext = BaseApplication.getAppContext();
        // "下载" is passed as the notification channel id.
        mBuilder = new NotificationCompat.Builder(appContext, "下载");
        // Ongoing, silent, alert-once and minimum priority, so the frequent progress updates
        // rebuild the notification without alerting again.
        mBuilder
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(R.drawable.mipush_small_notification);
    }

    @Override
    public void onDownloadActive(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(1, ttAppDownloadInfo);
        Logger.log("TT_DOWNLOAD", "下载中-" + ttAppDownloadInfo.getAppName() + "---" + getProgressPercent(ttAppDownloadInfo) +
                "%");
        // The first active callback for an id shows the toast; later progress callbacks for that
        // id find it in the set and skip it.
        if (!startedDownloadIds.contains(ttAppDownloadInfo.getId())) {
            // Posted to the main looper so the toast runs on the UI thread whichever thread the
            // SDK calls back on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("应用已开始下载");
                }
            });
            startedDownloadIds.add(ttAppDownloadInfo.getId());
        }
    }

    @Override
    public void onDownloadPaused(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(2, ttAppDownloadInfo);
        Logger.log("TT_DOWNLOAD", "暂停-" + ttAppDownloadInfo.getAppName() + "---" + getProgressPercent(ttAppDownloadInfo) + "%");
    }

    @Override
    public void onDownloadFinished(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(3, ttAppDownloadInfo);
        Logger.log("TT_DOWNLOAD", "下载完成-" + ttAppDownloadInfo.getAppName() + "---" + getProgressPercent(ttAppDownloadInfo) +
                "%  file: " + ttAppDownloadInfo.getFileName());
    }

    /**
     * Only logs; the notification stays in its finished state.
     */
    @Override
    public void onInstalled(String pkgName, String appName, long appId, int model) {
        Logger.log("TT_DOWNLOAD", "安装完成-pkgName: " + pkgName);
    }

    @Override
    public void onDownloadFailed(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(5, ttAppDownloadInfo);
    }

    /**
     * Example: 30 of 120 bytes gives 0.25, shown as 25. The division is floating point, so a zero
     * total does not throw; 0 of 0 gives NaN, which casts to 0, and negative results are clamped
     * to 0.
     */
    private int getProgressPercent(TTAppDownloadInfo mAppDownloadInfo) {
        if (mAppDownloadInfo == null) {
            return 0;
        }
        double fraction = 0;
        try {
            fraction = (double) mAppDownloadInfo.getCurrBytes() / mAppDownloadInfo.getTotalBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int percent = (int) (fraction * 100);
        return percent < 0 ? 0 : percent;
    }

    /**
     * Status 1 sets action 4 and pauseAction 2, status 2 sets action 4 and keeps pauseAction 1,
     * statuses 3 and 5 keep action 3 and set pauseAction 3, and any other status sets action 4 and
     * keeps pauseAction 1. A null info leaves the notification unchanged.
     */
    private void updateNotification(int status, TTAppDownloadInfo mAppDownloadInfo) {
        if (mAppDownloadInfo == null) {
            return;
        }
        Context appContext = BaseApplication.getAppContext();
        mBuilder.setContentTitle(mAppDownloadInfo.getAppName());
        int action = 3;
        int pauseAction = 1;
        // Byte counts are cast to int because setProgress takes ints; the finished state shows a
        // full bar as 1 of 1.
        switch (status) {
            case 1: // 下载中
                mBuilder.setProgress((int) mAppDownloadInfo.getTotalBytes(), (int) mAppDownloadInfo.getCurrBytes(), false);
                mBuilder.setContentText("暂停");
                pauseAction = 2;
                action = 4;
                break;
            case 2: // 已暂停
                mBuilder.setProgress((int) mAppDownloadInfo.getTotalBytes(), (int) mAppDownloadInfo.getCurrBytes(), false);
                mBuilder.setContentText("继续");
                action = 4;
                break;
            case 3: // 下载完成
                mBuilder.setProgress(1, 1, false);
                mBuilder.setContentText("点击安装");
                pauseAction = 3;
                break;
            case 5: // 下载失败
                mBuilder.setProgress((int) mAppDownloadInfo.getTotalBytes(), (int) mAppDownloadInfo.getCurrBytes(), false);
                mBuilder.setContentText("重新下载");
                pauseAction = 3;
                break;
            default:
                action = 4;
                break;
        }
        // 顶部Cancel

        Intent cancelIntent = new Intent(appContext, AppDownloadService.class);
        cancelIntent.putExtra("action", 4);
        cancelIntent.putExtra("id", mAppDownloadInfo.getId());
        // The request code comes from uptime, so each update makes a distinct dismissal pending
        // intent carrying action 4 and the download id.
        mBuilder.setDeleteIntent(PendingIntent.getService(appContext, (int) SystemClock.uptimeMillis(), cancelIntent, 0));

        // 点击事件

        Intent onClickIntent = new Intent(appContext, AppDownloadService.class);
        onClickIntent.putExtra("action", action);
        onClickIntent.putExtra("id", mAppDownloadInfo.getId());
        onClickIntent.putExtra("internalStatusKey", mAppDownloadInfo.getInternalStatusKey());
        // One past the delete intent's request code, so its extras do not overwrite that one's.
        mBuilder.setContentIntent(PendingIntent.getService(appContext, (int) SystemClock.uptimeMillis() + 1, onClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        //点击开始/暂停, 失败重试

        Intent actionIntent = new Intent(appContext, AppDownloadService.class);
        // The code chosen by the switch goes here, together with the id and the internal status
        // key.
        actionIntent.putExtra("action", pauseAction);
        actionIntent.putExtra("id", mAppDownloadInfo.getId());
        actionIntent.putExtra("internalStatusKey", mAppDownloadInfo.getInternalStatusKey());

        // The download id as request code with FLAG_UPDATE_CURRENT means each update for one
        // download rewrites the extras of the same pending intent instead of creating another.
        mBuilder.setContentIntent(PendingIntent.getService(appContext, (int) mAppDownloadInfo.getId(), actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        mBuilder.setSound(null);

        // The download id, cast to int, is also the notification id, so each download updates only
        // its own notification.
        PushChannelHelper.getInstance().showNotification((int) mAppDownloadInfo.getId(), mBuilder.build());
        return;
    }
}
