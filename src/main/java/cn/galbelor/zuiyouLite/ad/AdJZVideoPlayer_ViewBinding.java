/*
 * Points AdJZVideoPlayer's four annotated view fields at views found under the source view, and
 * sets them back to null on unbind. findRequiredView fails when an id is missing, so the layout
 * must contain all four ids. ButterKnife.bind(this) in the player builds this class.
 */
package cn.galbelor.zuiyouLite.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class AdJZVideoPlayer_ViewBinding implements Unbinder {
    private AdJZVideoPlayer target;

    public AdJZVideoPlayer_ViewBinding(AdJZVideoPlayer target, View source) {
        this.target = target;

        target.textureViewContainer = Utils.findRequiredViewAsType(source, R.id.surface_container, "field 'textureViewContainer'", ViewGroup.class);
        target.videoPlay = Utils.findRequiredView(source, R.id.video_play, "field 'videoPlay'");
        target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingProgressBar'", ProgressBar.class);
        target.videoSound = Utils.findRequiredView(source, R.id.video_sound, "field 'videoSound'");
    }

    @Override
    public void unbind() {
        AdJZVideoPlayer target = this.target;
        // The first unbind nulls target, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textureViewContainer = null;
        target.videoPlay = null;
        target.loadingProgressBar = null;
        target.videoSound = null;

    }
}
