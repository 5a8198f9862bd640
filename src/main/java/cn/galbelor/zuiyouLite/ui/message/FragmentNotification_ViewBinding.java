/*
 * Fills FragmentNotification's empty view, refresh layout and list fields from a bound view tree,
 * and clears them again on unbind. The constructor looks up each view by id, and unbind nulls the
 * fields. unbind works only once: it clears target first, so a second call throws.
 */
package cn.galbelor.zuiyouLite.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Assigns FragmentNotification's views when its layout is bound.
 */
public class FragmentNotification_ViewBinding implements Unbinder {
  private FragmentNotification target;

  public FragmentNotification_ViewBinding(FragmentNotification target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is another type; the quoted
    // text names the field in that error.
    target.customEmptyView = Utils.findRequiredViewAsType(source, R.id.custom_empty_view, "field 'customEmptyView'", CustomEmptyView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentNotification target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customEmptyView = null;
    target.refreshLayout = null;
    target.recycler = null;
  }
}
