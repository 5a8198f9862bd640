/*
 * Binds FragmentPartition's five annotated view fields to views in the inflated layout, and clears
 * them again on unbind. The constructor looks up each view by id and type and fails if a required
 * view is missing, and unbind may run only once.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentPartition_ViewBinding implements Unbinder {
  private FragmentPartition target;

  public FragmentPartition_ViewBinding(FragmentPartition target, View source) {
    this.target = target;

    target.emptyRecommendView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.partition_no_recommend, "field 'emptyRecommendView'", EmptyRecommendView.class);
    target.refreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.partition_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.partition_recycler, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.partition_empty, "field 'emptyView'", CustomEmptyView.class);
    target.tipText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.partition_tip, "field 'tipText'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentPartition target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields null, the fragment's null checks skip view work after onDestroyView.
    target.emptyRecommendView = null;
    target.refreshLayout = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.tipText = null;
  }
}
