/*
 * Connects SelfImageHolder's annotated fields to the views found by id under the source view, and
 * clears them on unbind.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.CornerRelativeLayout;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class SelfImageHolder_ViewBinding implements Unbinder {
  private SelfImageHolder target;

  /**
   * Each lookup is required and fails at construction if the id is missing or the view has the
   * wrong type.
   */
  public SelfImageHolder_ViewBinding(SelfImageHolder target, View source) {
    this.target = target;

    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'avatarView'", AvatarView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", WebImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", WebImageView.class);
    // resend is looked up untyped because the field is a plain View.
    target.resend = Utils.findRequiredView(source, R.id.resend, "field 'resend'");
    target.cornerRelativeLayout = Utils.findRequiredViewAsType(source, R.id.image_stroke, "field 'cornerRelativeLayout'", CornerRelativeLayout.class);
  }

  @Override
  public void unbind() {
    SelfImageHolder target = this.target;
    // A second unbind throws, because target is cleared on the first call; the fields are then
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.avatar = null;
    target.image = null;
    target.resend = null;
    target.cornerRelativeLayout = null;
  }
}
