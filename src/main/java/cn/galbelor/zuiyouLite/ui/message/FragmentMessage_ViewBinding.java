package cn.galbelor.zuiyouLite.ui.message;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;

/**
 * Binds the pager, the indicator and the push banner with its close button. The banner views are
 * plain Views, so no type check applies to them.
 */
public class FragmentMessage_ViewBinding implements Unbinder {
  private FragmentMessage target;

  public FragmentMessage_ViewBinding(FragmentMessage target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.msg_viewpager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", MagicIndicator.class);
    target.push_remind = Utils.findRequiredView(source, R.id.push_remind, "field 'push_remind'");
    target.push_remind_close = Utils.findRequiredView(source, R.id.push_remind_close, "field 'push_remind_close'");
  }

  @Override
  public void unbind() {
    FragmentMessage target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, callbacks that check viewPager or indicator for null return early.
    // updatePushRemind has no such check and must only run while the view is bound.
    target.viewPager = null;
    target.indicator = null;
    target.push_remind = null;
    target.push_remind_close = null;
  }
}
