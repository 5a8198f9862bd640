/*
 * Looks up the holder's four views by id after the base binding runs, and assigns them to its
 * fields. unbind clears them and the target; a second unbind call throws IllegalStateException.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.jzvd.JZVideoPlayerStandard;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;

public class PostViewHolderOneVideo_ViewBinding extends PostViewHolder_ViewBinding {
  private PostViewHolderOneVideo target;

  public PostViewHolderOneVideo_ViewBinding(PostViewHolderOneVideo target, View source) {
    super(target, source);

    this.target = target;

    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.post_holder_video_container, "field 'videoContainer'", AspectRatioFrameLayout.class);
    target.playerView = Utils.findRequiredViewAsType(source, R.id.post_holder_video_player, "field 'playerView'", JZVideoPlayerStandard.class);
    target.cityWide = Utils.findRequiredView(source, R.id.location_sign, "field 'cityWide'");
    target.cityWideContent = Utils.findRequiredViewAsType(source, R.id.location, "field 'cityWideContent'", TextView.class);
  }

  @Override
  public void unbind() {
    PostViewHolderOneVideo target = this.target;
    // The target is cleared before the fields, so repeating this call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoContainer = null;
    target.playerView = null;
    target.cityWide = null;
    target.cityWideContent = null;

    // The base binding is undone last, after this class's fields.
    super.unbind();
  }
}
