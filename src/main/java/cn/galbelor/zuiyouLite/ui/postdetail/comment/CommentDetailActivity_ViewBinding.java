/*
 * Wires the comment detail screen's views into CommentDetailActivity fields through ButterKnife.
 * The constructor looks up each required view under source by id and assigns it to the activity,
 * and unbind clears those fields again. unbind works once per instance.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.draft.UploadView;
import cn.galbelor.zuiyouLite.ui.user.member.MemberToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.publisher.CommentPublisher;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class CommentDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and held until unbind. Its null value is what marks the bindings as
     * cleared.
     */
    private CommentDetailActivity target;

    public CommentDetailActivity_ViewBinding(CommentDetailActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is missing under source.
        // The typed lookups also fail when the view has another class, so the layout must contain
        // all eight ids.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.comment_detail_refresh, "field \'refreshLayout\'", SmartRefreshLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.comment_detail_empty_view, "field \'emptyView\'", CustomEmptyView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.comment_detail_recycler, "field \'recyclerView\'", RecyclerView.class);
        target.publisher = Utils.findRequiredViewAsType(source, R.id.comment_detail_publisher_t, "field \'publisher\'", CommentPublisher.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.comment_detail_toolbar, "field \'toolbar\'", MemberToolbar.class);
        target.close = Utils.findRequiredView(source, R.id.comment_detail_close, "field \'close\'");
        target.more = Utils.findRequiredView(source, R.id.comment_detail_more, "field \'more\'");
        target.uploadView = Utils.findRequiredViewAsType(source, R.id.uploadView, "field \'uploadView\'", UploadView.class);
    }

    @Override
    public void unbind() {
        CommentDetailActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the view references stops the activity's fields from pointing at views after
        // unbind.
        target.refreshLayout = null;
        target.emptyView = null;
        target.recyclerView = null;
        target.publisher = null;
        target.toolbar = null;
        target.close = null;
        target.more = null;
        target.uploadView = null;
    }
}
