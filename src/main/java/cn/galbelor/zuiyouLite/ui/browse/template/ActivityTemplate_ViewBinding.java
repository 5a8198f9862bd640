/*
 * Fills ActivityTemplate's bound view fields by looking each id up under the given root view, and
 * clears them again on unbind. Each lookup is required, so a missing id, or a view of the wrong
 * type for the typed fields, fails at bind time with the quoted field name. close and refresh are
 * fetched as plain Views with no type check.
 */
package cn.galbelor.zuiyouLite.ui.browse.template;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.google.android.flexbox.FlexboxLayout;

public class ActivityTemplate_ViewBinding implements Unbinder {
  private ActivityTemplate target;

  public ActivityTemplate_ViewBinding(ActivityTemplate target, View source) {
    this.target = target;

    target.flexboxLayout = Utils.findRequiredViewAsType(source, R.id.template_box_layout, "field 'flexboxLayout'", FlexboxLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.template_list, "field 'recyclerView'", RecyclerView.class);
    target.close = Utils.findRequiredView(source, R.id.template_close, "field 'close'");
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.template_loading, "field 'loadingView'", CustomLoadingView.class);
    target.refresh = Utils.findRequiredView(source, R.id.template_refresh, "field 'refresh'");
  }

  @Override
  public void unbind() {
    ActivityTemplate target = this.target;
    // unbind may run only once. target is nulled first, so a second call throws instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flexboxLayout = null;
    target.recyclerView = null;
    target.close = null;
    target.loadingView = null;
    target.refresh = null;
  }
}
