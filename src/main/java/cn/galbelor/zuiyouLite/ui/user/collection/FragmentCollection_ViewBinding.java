/*
 * Fills FragmentCollection's three view fields from the inflated layout, failing if a required
 * view is missing or of the wrong type, and clears them on unbind.
 */
package cn.galbelor.zuiyouLite.ui.user.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentCollection_ViewBinding implements Unbinder {
    private FragmentCollection target;

    public FragmentCollection_ViewBinding(FragmentCollection target, View source) {
        this.target = target;
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.collection_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.collection_recycler, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.collection_empty, "field 'emptyView'", CustomEmptyView.class);
    }

    @Override
    public void unbind() {
        FragmentCollection target = this.target;
        // target is nulled on the first unbind, so a second call throws; afterwards the fragment's
        // view fields are all null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.refreshLayout = null;
        target.recyclerView = null;
        target.emptyView = null;
    }
}
