/*
 * Progress, success with the downloaded file, or failure of one download. SimpleCallback has empty
 * bodies, so a subclass overrides only the events it needs.
 */
package cn.galbelor.zuiyouLite.widget.bigImage;

import java.io.File;

/**
 * Events of a BigImageLoader download.
 */
public interface DownloadCallbacks {

    void onProgress(int progress);

    void onSuccess(File file);

    void onFailure(Throwable throwable);

    /**
     * Override only what you need.
     */
    class SimpleCallback implements DownloadCallbacks {

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess(File file) {
        }

        @Override
        public void onFailure(Throwable throwable) {
        }
    }
}
