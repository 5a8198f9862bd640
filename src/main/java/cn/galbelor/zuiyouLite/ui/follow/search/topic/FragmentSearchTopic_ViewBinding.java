/*
 * Connects FragmentSearchTopic's annotated view fields to views in its inflated layout, and
 * disconnects them again. The constructor looks up each id in source, fails if a view is missing
 * or of the wrong type, and assigns the field. unbind nulls those same fields and may run only
 * once.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentSearchTopic_ViewBinding implements Unbinder {
    private FragmentSearchTopic target;

    public FragmentSearchTopic_ViewBinding(FragmentSearchTopic target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.search_fragment_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.search_fragment_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.search_fragment_loading_view, "field 'loadingView'", CustomLoadingView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.search_fragment_empty_view, "field 'emptyView'", CustomEmptyView.class);
        // nothingView is kept as a plain View, so only its presence is checked, with no type cast.
        target.nothingView = Utils.findRequiredView(source, R.id.search_fragment_noting, "field 'nothingView'");
    }

    @Override
    public void unbind() {
        FragmentSearchTopic target = this.target;
        // A second unbind call throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.recyclerView = null;
        target.loadingView = null;
        target.emptyView = null;
        target.nothingView = null;
    }
}
