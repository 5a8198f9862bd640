/*
 * Binds the fragment's three view fields to views found by id under the given root and clears them
 * again on unbind. Construction must come before unbind, and a second unbind throws.
 */
package cn.galbelor.zuiyouLite.ui.user.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentCommentList_ViewBinding implements Unbinder {
    private FragmentCommentList target;

    public FragmentCommentList_ViewBinding(FragmentCommentList target, View source) {
        this.target = target;
        // findRequiredViewAsType throws an exception naming the field when the id is missing or
        // the view has another type.
        target.refreshLayout = (SmartRefreshLayout) Utils.findRequiredViewAsType(source, R.id.member_comment_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.emptyView = (CustomEmptyView) Utils.findRequiredViewAsType(source, R.id.member_comment_empty_view, "field 'emptyView'", CustomEmptyView.class);
        target.recyclerView = (RecyclerView) Utils.findRequiredViewAsType(source, R.id.member_comment_list, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FragmentCommentList target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Dropping target first makes any later unbind hit the exception above.
        this.target = null;

        target.refreshLayout = null;
        target.emptyView = null;
        target.recyclerView = null;
    }
}
