/*
 * Assigns BaseViewHolder's three annotated fields from the row's views by ID, and clears them
 * again on unbind.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostGodComment;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostMemberView;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostOperateView;

public class BaseViewHolder_ViewBinding implements Unbinder {
  private BaseViewHolder target;

  public BaseViewHolder_ViewBinding(BaseViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an ID is absent or of another type, so every holder layout
    // must contain all three views.
    target.postMemberView = Utils.findRequiredViewAsType(source, R.id.post_holder_member_view, "field 'postMemberView'", PostMemberView.class);
    target.postGodComment = Utils.findRequiredViewAsType(source, R.id.post_holder_god_comment, "field 'postGodComment'", PostGodComment.class);
    target.postOperateView = Utils.findRequiredViewAsType(source, R.id.post_holder_operate_view, "field 'postOperateView'", PostOperateView.class);
  }

  @Override
  public void unbind() {
    BaseViewHolder target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.postMemberView = null;
    target.postGodComment = null;
    target.postOperateView = null;
  }
}
