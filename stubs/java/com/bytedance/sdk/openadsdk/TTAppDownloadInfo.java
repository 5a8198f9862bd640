// Stand-in for the Pangle (TouTiao) ad SDK (com.bytedance.sdk.openadsdk.TTAppDownloadInfo): the state of one app download.
package com.bytedance.sdk.openadsdk;

public class TTAppDownloadInfo {
    private long id;
    private String appName;
    private String fileName;
    private int internalStatusKey;
    private long currBytes;
    private long totalBytes;

    public long getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getInternalStatusKey() {
        return internalStatusKey;
    }

    public long getCurrBytes() {
        return currBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
