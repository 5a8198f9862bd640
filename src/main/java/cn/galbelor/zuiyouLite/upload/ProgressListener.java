package cn.galbelor.zuiyouLite.upload;

public interface ProgressListener {
    /**
     * totalSize and size in bytes; index is the item the uploader works on.
     */
    void onProgress(long totalSize, long size, int index);
}
