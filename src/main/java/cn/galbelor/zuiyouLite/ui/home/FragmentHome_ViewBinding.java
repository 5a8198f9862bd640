/*
 * Fills FragmentHome's bound view fields from the inflated layout and clears them again on unbind.
 * ButterKnife.bind in FragmentHome.onViewCreated creates this binding, and onDestroyView calls
 * unbind on it.
 */
package cn.galbelor.zuiyouLite.ui.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.draft.UploadView;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;

public class FragmentHome_ViewBinding implements Unbinder {
    private FragmentHome target;

    public FragmentHome_ViewBinding(FragmentHome target, View source) {
        this.target = target;
        // Each lookup fails with an exception if the id is missing from the layout; the quoted
        // field name is used in that error text.
        target.viewPager          = Utils.findRequiredViewAsType(source, R.id.home_viewpager,       "field 'viewPager'",    ViewPager.class);
        target.indicator          = Utils.findRequiredViewAsType(source, R.id.indicator,            "field 'indicator'",    MagicIndicator.class);
        target.uploadView         = Utils.findRequiredViewAsType(source, R.id.uploadView,           "field 'uploadView'",   UploadView.class);
        target.searchView         = Utils.findRequiredViewAsType(source, R.id.frag_follow_search,   "field 'searchView'",   ImageView.class);
        target.refreshIconNew     = Utils.findRequiredView(source, R.id.recommend_refresh_new,   "field 'refreshIconNew'");
        target.refreshLayout      = Utils.findRequiredView(source, R.id.recommend_refresh,       "field 'refreshLayout'");
        target.refreshIcon        = Utils.findRequiredView(source, R.id.iv_refresh,             "field 'refreshIcon'");
    }


    @Override
    public void unbind() {
        FragmentHome target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second call fails at the check above instead
        // of touching the fragment again.
        this.target = null;

        target.viewPager        = null;
        target.indicator        = null;
        target.uploadView       = null;
        target.searchView       = null;
        target.refreshIconNew   = null;
        target.refreshLayout    = null;
        target.refreshIcon      = null;
    }
}
