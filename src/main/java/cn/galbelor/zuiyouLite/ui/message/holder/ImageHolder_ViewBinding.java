/*
 * Assigns ImageHolder's five view fields from the source view by id and clears them in unbind.
 * Each lookup checks the view's class and fails when the id is missing. unbind nulls the target
 * before the fields, so calling it twice throws IllegalStateException.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.message.widget.MsgNoteView;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.CornerRelativeLayout;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class ImageHolder_ViewBinding implements Unbinder {
  private ImageHolder target;

  public ImageHolder_ViewBinding(ImageHolder target, View source) {
    this.target = target;

    target.msgNoteView = Utils.findRequiredViewAsType(source, R.id.msg_note_view, "field 'msgNoteView'", MsgNoteView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'avatarView'", AvatarView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", WebImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", WebImageView.class);
    // The field name differs from the id image_stroke. The quoted text is what error messages
    // report.
    target.cornerRelativeLayout = Utils.findRequiredViewAsType(source, R.id.image_stroke, "field 'cornerRelativeLayout'", CornerRelativeLayout.class);
  }

  @Override
  public void unbind() {
    ImageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgNoteView = null;
    target.avatarView = null;
    target.avatar = null;
    target.image = null;
    target.cornerRelativeLayout = null;
  }
}
