/*
 * Fills the activity's two view fields from a root view by id and type, and sets them back to null
 * on unbind. It keeps the activity reference only until the first unbind.
 */
package cn.galbelor.zuiyouLite.ui.user.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;

public class ActivityHistoryList_ViewBinding implements Unbinder {
  private ActivityHistoryList target;

  public ActivityHistoryList_ViewBinding(ActivityHistoryList target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.history_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.history_toolbar, "field 'toolbar'", CommonToolbar.class);
  }

  @Override
  public void unbind() {
    ActivityHistoryList target = this.target;
    // A second unbind throws, because the first one already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
  }
}
