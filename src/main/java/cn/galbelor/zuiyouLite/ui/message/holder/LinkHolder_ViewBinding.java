/*
 * Binds LinkHolder's seven view fields by id from the inflated source view and clears them in
 * unbind. Typed lookups check the view's class, while click_area is found as a plain View. A
 * missing id makes the constructor fail. unbind works once: the target is dropped before the
 * fields are nulled, so a repeat call throws IllegalStateException.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.message.widget.MsgNoteView;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class LinkHolder_ViewBinding implements Unbinder {
  private LinkHolder target;

  public LinkHolder_ViewBinding(LinkHolder target, View source) {
    this.target = target;

    target.msgNoteView = Utils.findRequiredViewAsType(source, R.id.msg_note_view, "field 'msgNoteView'", MsgNoteView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'avatarView'", AvatarView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", WebImageView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", WebImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.click_area = Utils.findRequiredView(source, R.id.click_area, "field 'click_area'");
  }

  @Override
  public void unbind() {
    LinkHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgNoteView = null;
    target.avatarView = null;
    target.avatar = null;
    target.thumb = null;
    target.title = null;
    target.content = null;
    // After this the holder keeps no view references, so its bind would fail on the null fields
    // unless the views are bound again.
    target.click_area = null;
  }
}
