/*
 * Connects ActivityFollowerList's five view fields to the views in its inflated layout, and clears
 * them again. The constructor looks up each view by id and assigns it to the target's field.
 * unbind nulls all five fields and the target reference, so calling unbind a second time throws.
 */
package cn.galbelor.zuiyouLite.ui.user.follower;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ActivityFollowerList_ViewBinding implements Unbinder {
    private ActivityFollowerList target;

    public ActivityFollowerList_ViewBinding(ActivityFollowerList target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the quoted field name appears in the error message.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.member_list_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.member_list_loading_view, "field 'loadingView'", CustomLoadingView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.member_list_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.member_list_empty_view, "field 'emptyView'", CustomEmptyView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.member_list_toolbar, "field 'toolbar'", CommonToolbar.class);
    }

    @Override
    public void unbind() {
        ActivityFollowerList target = this.target;
        // Because target is cleared first, any later call fails here instead of writing to the
        // activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.loadingView = null;
        target.recyclerView = null;
        target.emptyView = null;
        target.toolbar = null;
    }
}
