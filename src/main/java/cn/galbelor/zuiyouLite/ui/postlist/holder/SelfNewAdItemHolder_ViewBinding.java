/*
 * Binds the three views of a self-served ad row onto its holder by id, and clears them again on
 * unbind, on top of what the parent binding handles.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.ad.AdJZVideoPlayer;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

/**
 * Binds the self-served ad's own views on top of what SdkAdItemHolder_ViewBinding binds.
 */
public class SelfNewAdItemHolder_ViewBinding extends SdkAdItemHolder_ViewBinding {
    private SelfNewAdItemHolder target;

    public SelfNewAdItemHolder_ViewBinding(SelfNewAdItemHolder target, View view) {
        super(target, view);
        this.target = target;
        // findRequiredViewAsType throws when the id is absent or the view has another type, naming
        // the field in its message.
        target.jzVideoPlayer = Utils.findRequiredViewAsType(view, R.id.ad_video_player, "field 'jzVideoPlayer'", AdJZVideoPlayer.class);
        target.media_container = Utils.findRequiredViewAsType(view, R.id.media_container, "field 'media_container'", FrameLayout.class);
        target.webImageView = Utils.findRequiredViewAsType(view, R.id.ad_image, "field 'webImageView'", WebImageView.class);
    }

    @Override
    public void unbind() {
        SelfNewAdItemHolder target = this.target;
        // A second unbind fails here instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.jzVideoPlayer = null;
        target.media_container = null;
        target.webImageView = null;
        // The parent's fields are cleared after this class's own.
        super.unbind();
    }
}
