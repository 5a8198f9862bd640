// Stand-in for the Pangle (TouTiao) ad SDK (com.bytedance.sdk.openadsdk.TTGlobalAppDownloadController): no app downloads are started here, so it has none to change.
package com.bytedance.sdk.openadsdk;

public class TTGlobalAppDownloadController {
    TTGlobalAppDownloadController() {
    }

    public void changeDownloadStatus(int status, long id) {
    }

    public void removeDownloadTask(long id) {
    }
}
