/*
 * Connects an ActivityFansList to the views of its content layout. The constructor looks up five
 * required views by id and stores them in the activity's fields, and unbind sets those fields back
 * to null.
 */
package cn.galbelor.zuiyouLite.ui.user.fans;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ActivityFansList_ViewBinding implements Unbinder {
    private ActivityFansList target;

    public ActivityFansList_ViewBinding(ActivityFansList target, View source) {
        this.target = target;

        // Every lookup is required. A missing id, or a view of a different class, makes
        // ButterKnife throw with the quoted field name.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.member_list_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.member_list_loading_view, "field 'loadingView'", CustomLoadingView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.member_list_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.member_list_empty_view, "field 'emptyView'", CustomEmptyView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.member_list_toolbar, "field 'toolbar'", CommonToolbar.class);
    }

    @Override
    public void unbind() {
        ActivityFansList target = this.target;
        // The activity calls this from onDestroy. A second call would find target null and throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.loadingView = null;
        target.recyclerView = null;
        target.emptyView = null;
        target.toolbar = null;
    }
}
