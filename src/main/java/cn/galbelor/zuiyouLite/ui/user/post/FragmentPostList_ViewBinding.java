/*
 * Binds the three views FragmentPostList marks with @BindView. The constructor looks each one up
 * by id in the inflated view and assigns the field, failing with a message naming the field if the
 * view is missing or of the wrong type. unbind sets those fields and the target to null so the
 * fragment holds no old views, and a second call throws.
 */
package cn.galbelor.zuiyouLite.ui.user.post;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentPostList_ViewBinding implements Unbinder {
    private FragmentPostList target;

    public FragmentPostList_ViewBinding(FragmentPostList target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.member_post_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.member_post_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.member_post_empty_view, "field 'emptyView'", CustomEmptyView.class);
    }

    @Override
    public void unbind() {
        FragmentPostList target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.recyclerView = null;
        target.emptyView = null;
    }
}
