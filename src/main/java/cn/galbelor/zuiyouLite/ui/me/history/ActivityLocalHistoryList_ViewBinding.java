/*
 * The ButterKnife binding for ActivityLocalHistoryList. The constructor looks up each view by id
 * and assigns it to the activity's fields. unbind nulls those fields and drops the activity
 * reference, so a second unbind throws.
 */
package cn.galbelor.zuiyouLite.ui.me.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

public class ActivityLocalHistoryList_ViewBinding implements Unbinder {
  private ActivityLocalHistoryList target;

  public ActivityLocalHistoryList_ViewBinding(ActivityLocalHistoryList target, View source) {
    this.target = target;

    // findRequiredViewAsType fails right away if the id is missing from the layout or the view is
    // of a different type. The quoted text names the field in that error.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.local_history_loading, "field 'loadingView'", CustomLoadingView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.local_history_empty, "field 'emptyView'", CustomEmptyView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.local_history_toolbar, "field 'toolbar'", CommonToolbar.class);
    target.historyList = Utils.findRequiredViewAsType(source, R.id.local_history_list, "field 'historyList'", RecyclerView.class);
    target.historyInfo = Utils.findRequiredViewAsType(source, R.id.local_history_info, "field 'historyInfo'", TextView.class);
    // funView is declared as a plain View, so it is looked up without a type check.
    target.funView = Utils.findRequiredView(source, R.id.local_history_fun, "field 'funView'");
  }

  @Override
  public void unbind() {
    ActivityLocalHistoryList target = this.target;
    // target is cleared before the fields are nulled, so any later unbind call reaches this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.emptyView = null;
    target.toolbar = null;
    target.historyList = null;
    target.historyInfo = null;
    target.funView = null;
  }
}
