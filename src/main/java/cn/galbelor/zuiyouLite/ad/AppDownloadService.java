/*
 * A service that receives an action code, a download id and a status key in an intent, and applies
 * them to the Toutiao SDK's global download controller and the app's notifications. Action 0
 * cancels the notification for the id. Actions 1 and 2 change the download status, and 3 does both
 * of these. Action 4 removes the task and cancels the notification, and any other value is
 * ignored.
 */
package cn.galbelor.zuiyouLite.ad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.push.PushChannelHelper;

import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadController;
import com.solvevio.advertisement.toutiao.feed.loader.TtAdManagerHolder;

public class AppDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service is driven only through onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing action defaults to 0, which cancels the notification. A missing id or key
        // defaults to -1.
        int action = intent.getIntExtra("action", 0);
        long id = intent.getLongExtra("id", -1);
        int internalStatusKey = intent.getIntExtra("internalStatusKey", -1);

        // The ad manager is initialized and the controller fetched again for each handled intent.
        TTGlobalAppDownloadController downloadController = TtAdManagerHolder.initAdManager(BaseApplication.getAppContext(), null)
                .getGlobalAppDownloadController(this.getApplicationContext());
        switch (action) {
            case 0:
                cancelDownload(id);
                break;
            case 1:
            case 2:
                downloadController.changeDownloadStatus(internalStatusKey, id);
                break;
            case 3:
                cancelDownload(id);
                downloadController.changeDownloadStatus(internalStatusKey, id);
                break;
            case 4:
                downloadController.removeDownloadTask(id);
                cancelDownload(id);
                break;
            default:
                break;
        }
    }

    private void cancelDownload(long id) {
            // The long id is narrowed to an int notification id; -1 stays -1, and values outside
            // int range wrap.
            PushChannelHelper.getInstance().cancelNotification((int) id);
    }
}
