/*
 * Points ActivitySearchUser's six view fields at the views with matching ids under the given root,
 * and clears them on unbind. A second unbind throws IllegalStateException.
 */
package cn.galbelor.zuiyouLite.ui.follow.search;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.TouchListenerLayout;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;

public class ActivitySearchUser_ViewBinding implements Unbinder {
  private ActivitySearchUser target;

  public ActivitySearchUser_ViewBinding(ActivitySearchUser target, View source) {
    this.target = target;

    // Each typed lookup fails with an error naming the field if the id is missing or the view has
    // a different type.
    target.listenerLayout = Utils.findRequiredViewAsType(source, R.id.user_search_touch_view, "field 'listenerLayout'", TouchListenerLayout.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.user_search_indicator, "field 'indicator'", MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.user_search_view_pager, "field 'viewPager'", ViewPager.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.user_search_edit, "field 'editText'", EditText.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.user_search_delete, "field 'delete'", ImageView.class);
    // cancel is looked up as a plain View, so a view of any type with that id satisfies the
    // binding.
    target.cancel = Utils.findRequiredView(source, R.id.user_search_cancel, "field 'cancel'");
  }

  @Override
  public void unbind() {
    ActivitySearchUser target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later call hits the check above and throws.
    this.target = null;

    target.listenerLayout = null;
    target.indicator = null;
    target.viewPager = null;
    target.editText = null;
    target.delete = null;
    target.cancel = null;
  }
}
