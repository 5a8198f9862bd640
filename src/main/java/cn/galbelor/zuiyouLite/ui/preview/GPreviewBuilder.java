/*
 * Collects the preview's launch options as extras on a single Intent aimed at GPreviewActivity,
 * through chained setters that each return the builder, and then starts that activity. Callers go
 * from(activity), then any setters in any order, then one of the start methods. A setter that is
 * not called leaves its extra absent, so the activity uses its own default for it.
 */
package cn.galbelor.zuiyouLite.ui.preview;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import cn.galbelor.zuiyouLite.report.reporter.ImageViewReporter;
import cn.galbelor.zuiyouLite.ui.preview.enitity.IThumbViewInfo;

/**
 * Opens GPreviewActivity with the extras it reads: type, position, imagePaths, isShow,
 * sharePost, duration, className, isAudit, isSingleFling, isDrag, isFullscreen.
 */
public class GPreviewBuilder {

    public enum IndicatorType {
        Dot, Number
    }

    private final AppCompatActivity activity;
    private final Intent intent;

    private GPreviewBuilder(AppCompatActivity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(AppCompatActivity activity) {
        return new GPreviewBuilder(activity);
    }

    /**
     * The list is copied into an ArrayList because the Intent stores parcelable lists only in that
     * type. Each item travels as a Parcelable, which IThumbViewInfo extends.
     */
    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> imgUrls) {
        intent.putParcelableArrayListExtra("imagePaths", new ArrayList<>(imgUrls));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int currentIndex) {
        intent.putExtra("position", currentIndex);
        return this;
    }

    /**
     * The enum goes in as a Serializable extra.
     */
    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra("type", type);
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean isSingleFling) {
        intent.putExtra("isSingleFling", isSingleFling);
        return this;
    }

    public GPreviewBuilder setDrag(boolean isDrag) {
        intent.putExtra("isDrag", isDrag);
        return this;
    }

    /** Asks for the preview window without the status bar. */
    public GPreviewBuilder setFullscreen(boolean isFullscreen) {
        intent.putExtra("isFullscreen", isFullscreen);
        return this;
    }

    public void start() {
        // Passing 0 and 0 turns off the system's window transition for this launch.
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Starts the preview and the viewing session of the picture that opens it.
     */
    public void start(long imageId, long postId, long reviewId, long topicId, int imageCount,
                      String source, String owner, boolean isGif) {
        // The viewing session is opened before the activity is started.
        ImageViewReporter.getInstance().startSession(imageId, postId, reviewId, topicId, imageCount, source, owner, isGif);
        start();
    }
}
