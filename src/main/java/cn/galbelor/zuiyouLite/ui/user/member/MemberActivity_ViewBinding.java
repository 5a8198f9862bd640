/*
 * The constructor looks up each of MemberActivity's eight view fields in the source view by id,
 * checks its type and assigns it, and unbind sets them all back to null. findRequiredViewAsType
 * raises an exception that quotes the field description when a view is missing or has another
 * type, so the layout must contain every one of these ids with a matching view class.
 */
package cn.galbelor.zuiyouLite.ui.user.member;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;
import cn.galbelor.zuiyouLite.widget.TBViewPager;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollView;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MemberActivity_ViewBinding implements Unbinder {
  private MemberActivity target;

  public MemberActivity_ViewBinding(MemberActivity target, View source) {
    // The target is kept only so unbind can reach its fields, and it is dropped on the first
    // unbind.
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.member_info_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.memberHeaderView = Utils.findRequiredViewAsType(source, R.id.member_info_header_view, "field 'memberHeaderView'", MemberHeaderView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.member_info_loading_view, "field 'loadingView'", CustomLoadingView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.member_info_empty_view, "field 'emptyView'", CustomEmptyView.class);
    target.memberToolbar = Utils.findRequiredViewAsType(source, R.id.member_info_toolbar, "field 'memberToolbar'", MemberToolbar.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.member_info_indicator, "field 'indicator'", MagicIndicator.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.member_info_scroll, "field 'scrollView'", HeaderScrollView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.member_info_viewpager, "field 'viewPager'", TBViewPager.class);
  }

  @Override
  public void unbind() {
    MemberActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.memberHeaderView = null;
    target.loadingView = null;
    target.emptyView = null;
    target.memberToolbar = null;
    target.indicator = null;
    target.scrollView = null;
    target.viewPager = null;
  }
}
