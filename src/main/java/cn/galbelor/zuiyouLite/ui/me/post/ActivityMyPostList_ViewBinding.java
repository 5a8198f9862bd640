/*
 * Connects the five view fields of ActivityMyPostList to views found by id in a source view, and
 * clears them again. The constructor fills every field, with findRequiredViewAsType checking the
 * view's type, and unbind sets each field back to null.
 */
package cn.galbelor.zuiyouLite.ui.me.post;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ActivityMyPostList_ViewBinding implements Unbinder {
    private ActivityMyPostList target;

    public ActivityMyPostList_ViewBinding(ActivityMyPostList target, View source) {
        this.target = target;

        // Each lookup names the target field in its description string, so a missing or wrongly
        // typed view can be traced to that field.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.my_post_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.my_post_recycler, "field 'recyclerView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.my_post_loading, "field 'loadingView'", CustomLoadingView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.my_post_empty, "field 'emptyView'", CustomEmptyView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.my_post_toolbar, "field 'toolbar'", CommonToolbar.class);
    }

    @Override
    public void unbind() {
        ActivityMyPostList target = this.target;
        // A second unbind call throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.recyclerView = null;
        target.loadingView = null;
        target.emptyView = null;
        target.toolbar = null;
    }
}
