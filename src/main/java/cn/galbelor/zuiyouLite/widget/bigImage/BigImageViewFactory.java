/*
 * Callbacks a BigImageView uses to build its content view and to report load start, percentage
 * progress and errors.
 */
package cn.galbelor.zuiyouLite.widget.bigImage;

import android.view.View;

public interface BigImageViewFactory {

    View createView(BigImageView bigImageView);

    void onLoadStart();

    void setProgress(int percentage);

    void onLoadError();

}
