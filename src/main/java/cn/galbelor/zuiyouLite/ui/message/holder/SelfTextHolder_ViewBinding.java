/*
 * Looks up five views of a sent text message row in the given source view and stores them on the
 * holder's fields. unbind() later sets those same fields back to null and drops the holder, so
 * each binding can be cleared only once.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.rich.LineSpaceExtraCompatTextView;

/**
 * Assigns SelfTextHolder's views while it is being built.
 */
public class SelfTextHolder_ViewBinding implements Unbinder {
  private SelfTextHolder target;

  /**
   * Each lookup throws if its id is missing from source, so any layout used with this holder must
   * contain all five ids.
   */
  public SelfTextHolder_ViewBinding(SelfTextHolder target, View source) {
    this.target = target;

    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'avatarView'", AvatarView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", WebImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LineSpaceExtraCompatTextView.class);
    target.progres = Utils.findRequiredView(source, R.id.progres, "field 'progres'");
    target.resend = Utils.findRequiredView(source, R.id.resend, "field 'resend'");
  }

  @Override
  public void unbind() {
    SelfTextHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.avatar = null;
    target.content = null;
    target.progres = null;
    target.resend = null;
  }
}
