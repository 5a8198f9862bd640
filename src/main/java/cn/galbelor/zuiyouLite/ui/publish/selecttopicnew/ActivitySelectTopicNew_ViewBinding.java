/*
 * Connects ActivitySelectTopicNew's view fields to the inflated layout and later disconnects them.
 * The constructor finds each view by id with Utils.findRequiredViewAsType, which throws if a view
 * is missing or has the wrong type. unbind sets every one of those fields back to null.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopicnew;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ActivitySelectTopicNew_ViewBinding implements Unbinder {
    private ActivitySelectTopicNew target;

    public ActivitySelectTopicNew_ViewBinding(ActivitySelectTopicNew target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.topic_select_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.topic_select_loading, "field 'loadingView'", CustomLoadingView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.topic_select_recycler, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.topic_select_empty, "field 'emptyView'", CustomEmptyView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.topic_select_toolbar, "field 'toolbar'", CommonToolbar.class);
    }

    @Override
    public void unbind() {
        ActivitySelectTopicNew target = this.target;
        // target is cleared first, so a second unbind call throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.refreshLayout = null;
        target.loadingView = null;
        target.recyclerView = null;
        target.emptyView = null;
        target.toolbar = null;
    }
}
