/*
 * Connects ActivityMyReviewList's @BindView fields to the views in its layout and clears them
 * again. The constructor looks up each view by id and expected type, failing for a missing or
 * wrongly typed view, and unbind sets the fields back to null.
 */
package cn.galbelor.zuiyouLite.ui.me.review;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ActivityMyReviewList_ViewBinding implements Unbinder {
    private ActivityMyReviewList target;

    
    public ActivityMyReviewList_ViewBinding(ActivityMyReviewList target, View source) {
        this.target = target;
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.my_review_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.my_review_recycler, "field 'recyclerView'", RecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.my_review_toolbar, "field 'toolbar'", CommonToolbar.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.my_review_loading, "field 'loadingView'", CustomLoadingView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.my_review_empty, "field 'emptyView'", CustomEmptyView.class);
    }

    
    @Override
    public void unbind() {
        // A second unbind throws IllegalStateException because target has already been cleared.
        ActivityMyReviewList target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.refreshLayout = null;
            target.recyclerView = null;
            target.toolbar = null;
            target.loadingView = null;
            target.emptyView = null;
        }
    }
}
