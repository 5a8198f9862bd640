/*
 * Connects each annotated PostHolder field to the view with the matching id under the source view,
 * and clears those references again on unbind.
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

public class PostHolder_ViewBinding implements Unbinder {
  private PostHolder target;

  /**
   * Each lookup is required, so a missing id or a view of the wrong type fails here, at
   * construction, instead of later in bind.
   */
  public PostHolder_ViewBinding(PostHolder target, View source) {
    this.target = target;

    target.msgNoteView = Utils.findRequiredViewAsType(source, R.id.msg_note_view, "field 'msgNoteView'", MsgNoteView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'avatarView'", AvatarView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", WebImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", WebImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Looked up without a type check, because the field is a plain View.
    target.click_area = Utils.findRequiredView(source, R.id.click_area, "field 'click_area'");
  }

  @Override
  public void unbind() {
    PostHolder target = this.target;
    // unbind works once: target is cleared first, so a second call throws instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines are nulled, the holder no longer references its views, and PostHolder's
    // tap handler relies on that null check.
    target.msgNoteView = null;
    target.avatarView = null;
    target.avatar = null;
    target.content = null;
    target.thumb = null;
    target.title = null;
    target.click_area = null;
  }
}
