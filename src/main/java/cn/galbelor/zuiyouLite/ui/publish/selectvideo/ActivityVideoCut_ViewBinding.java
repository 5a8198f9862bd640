/*
 * Links the annotated view fields of ActivityVideoCut to views found by id under a root view.
 * ButterKnife.bind(this) in that activity returns an instance of this class as the Unbinder that
 * onDestroy calls.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectvideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.publish.edit.CutVideoSlideView;

public class ActivityVideoCut_ViewBinding implements Unbinder {
    private ActivityVideoCut target;

    public ActivityVideoCut_ViewBinding(ActivityVideoCut target) {
        // Uses the window's decor view as the search root for the activity.
        this(target, target.getWindow().getDecorView());
    }

    public ActivityVideoCut_ViewBinding(ActivityVideoCut target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or has another type, so layout changes must keep
        // these ids.
        target.playerView = Utils.findRequiredViewAsType(source, R.id.video_cut_player, "field 'playerView'", JZVideoPlayerLite.class);
        target.cutTime = Utils.findRequiredViewAsType(source, R.id.video_cut_time, "field 'cutTime'", TextView.class);
        target.back = Utils.findRequiredView(source, R.id.video_cut_back, "field 'back'");
        target.next = Utils.findRequiredView(source, R.id.video_cut_next, "field 'next'");
        target.thumbRecyclerView = Utils.findRequiredViewAsType(source, R.id.thumbRecyclerView, "field 'thumbRecyclerView'", RecyclerView.class);
        target.cutVideoSlideView = Utils.findRequiredViewAsType(source, R.id.video_slide, "field 'cutVideoSlideView'", CutVideoSlideView.class);
    }

    @Override
    public void unbind() {
        ActivityVideoCut target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields is why the activity null-checks views such as playerView and cutTime
        // in callbacks.
        target.playerView = null;
        target.cutTime = null;
        target.back = null;
        target.next = null;
        target.thumbRecyclerView = null;
        target.cutVideoSlideView = null;
    }
}
