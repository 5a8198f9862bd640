/*
 * Connects FragmentMe's @BindView fields to the views of an inflated layout. The constructor looks
 * up each required view by id and type and stores it in the fragment. unbind clears all eight
 * fields again; FragmentMe calls it from onDestroyView.
 */
package cn.galbelor.zuiyouLite.ui.user;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.ui.user.member.MemberHeaderView;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.TBViewPager;
import cn.galbelor.zuiyouLite.widget.animators.ZYLiteRefreshHeader;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollView;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentMe_ViewBinding implements Unbinder {
    private FragmentMe target;

    /**
     * Each lookup is required and typed, so a missing view or a view of another class fails here
     * rather than later on use; the text names the field in that error.
     */
    public FragmentMe_ViewBinding(FragmentMe target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.mine_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.memberHeaderView = Utils.findRequiredViewAsType(source, R.id.mine_header_view, "field 'memberHeaderView'", MemberHeaderView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.mine_scroll_view, "field 'scrollView'", HeaderScrollView.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.mine_indicator, "field 'indicator'", MagicIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.mine_viewpager, "field 'viewPager'", TBViewPager.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.refresh_header, "field 'header'", ZYLiteRefreshHeader.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.mine_toolbar, "field 'toolbar'", CommonToolbar.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.mine_empty_view, "field 'emptyView'", CustomEmptyView.class);
    }

    @Override
    public void unbind() {
        FragmentMe target = this.target;
        // A second unbind throws, because target is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Dropping the target and nulling the fields stops the fragment from holding its old views
        // after onDestroyView.
        this.target = null;

        target.refreshLayout = null;
        target.memberHeaderView = null;
        target.scrollView = null;
        target.indicator = null;
        target.viewPager = null;
        target.header = null;
        target.toolbar = null;
        target.emptyView = null;
    }
}
