/*
 * Fills the six bound view fields of FragmentPostDetail (refresh layout, comment publisher, empty
 * view, list, toolbar and upload view) from views found by id under the source view, and clears
 * them on unbind. Each lookup is required, so a missing id or a view of another type throws from
 * the constructor instead of leaving a null field. unbind nulls the target first, so calling it
 * twice throws IllegalStateException.
 */
package cn.galbelor.zuiyouLite.ui.slide;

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

public class FragmentPostDetail_ViewBinding implements Unbinder {

    private FragmentPostDetail target;

    public FragmentPostDetail_ViewBinding(FragmentPostDetail target, View source) {
        this.target = target;
        // The quoted field name only appears in the exception message when a lookup fails.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.slide_detail_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.publisher = Utils.findRequiredViewAsType(source, R.id.slide_detail_publisher_t, "field 'publisher'", CommentPublisher.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.slide_detail_empty, "field 'emptyView'", CustomEmptyView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.slide_detail_list, "field 'recyclerView'", RecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.slide_detail_toolbar, "field 'toolbar'", MemberToolbar.class);
        target.uploadView = Utils.findRequiredViewAsType(source, R.id.uploadView, "field 'uploadView'", UploadView.class);
    }

    @Override
    public void unbind() {
        FragmentPostDetail target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields so that a repeated unbind is caught by the check
        // above.
        this.target = null;
        target.refreshLayout = null;
        target.publisher = null;
        target.emptyView = null;
        target.recyclerView = null;
        target.toolbar = null;
        target.uploadView = null;
    }
}
