/*
 * Points FragmentMyFollowTopic's recyclerView and emptyView fields at the views with matching ids
 * under the given root, and nulls them again on unbind.
 */
package cn.galbelor.zuiyouLite.ui.follow.myfollow;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

public class FragmentMyFollowTopic_ViewBinding implements Unbinder {
  private FragmentMyFollowTopic target;

  public FragmentMyFollowTopic_ViewBinding(FragmentMyFollowTopic target, View source) {
    this.target = target;

    // If the id is missing or the view has a different type, this fails with an error that names
    // the field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.my_follow_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.my_follow_empty_view, "field 'emptyView'", CustomEmptyView.class);
  }

  @Override
  public void unbind() {
    FragmentMyFollowTopic target = this.target;
    // A second unbind throws, so the fragment must unbind exactly once for each bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
  }
}
