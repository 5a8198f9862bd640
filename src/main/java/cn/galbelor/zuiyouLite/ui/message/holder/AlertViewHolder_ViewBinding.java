/*
 * Fills AlertViewHolder's view fields from an inflated layout and clears them again. The
 * constructor looks up each id in the source view and assigns the matching field. findRequiredView
 * and findRequiredViewAsType fail when an id is missing, and the typed lookups also check the
 * view's class. unbind may run only once: it drops the target first, so a second call throws, and
 * then it nulls every field so the holder no longer references the views.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class AlertViewHolder_ViewBinding implements Unbinder {
  private AlertViewHolder target;

  public AlertViewHolder_ViewBinding(AlertViewHolder target, View source) {
    this.target = target;

    // The quoted text names the field in ButterKnife's error message when the view is missing or
    // has the wrong type.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.alert_item_avatar, "field 'avatarView'", AvatarView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.alert_item_time, "field 'time'", TextView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.alert_item_content, "field 'contentView'", PostContentView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.alert_item_cover, "field 'cover'", WebImageView.class);
    target.brief = Utils.findRequiredViewAsType(source, R.id.alert_item_brief, "field 'brief'", TextView.class);
    // These fields are typed as plain View, so no class check is made for them.
    target.dataLayout = Utils.findRequiredView(source, R.id.alert_item_data, "field 'dataLayout'");
    target.voiceCover = Utils.findRequiredView(source, R.id.alert_item_voice_cover, "field 'voiceCover'");
    target.attend = Utils.findRequiredViewAsType(source, R.id.alert_item_attend, "field 'attend'", TextView.class);
    target.up = Utils.findRequiredView(source, R.id.alert_item_up, "field 'up'");
  }

  @Override
  public void unbind() {
    AlertViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.time = null;
    target.contentView = null;
    target.cover = null;
    target.brief = null;
    target.dataLayout = null;
    target.voiceCover = null;
    target.attend = null;
    target.up = null;
  }
}
