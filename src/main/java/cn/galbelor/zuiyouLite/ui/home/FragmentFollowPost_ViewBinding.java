/*
 * Binds the four views of FragmentFollowPost by id and clears them again on unbind. The
 * constructor looks up each view in source by id and casts it to the field's type, naming the
 * field if the view is missing or has the wrong type. unbind nulls its own target before clearing
 * the fields, so only the first call succeeds.
 */
package cn.galbelor.zuiyouLite.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentFollowPost_ViewBinding implements Unbinder {
    private FragmentFollowPost target;

    public FragmentFollowPost_ViewBinding(FragmentFollowPost target, View source) {
        this.target = target;

        // Each lookup is required: a missing view fails binding instead of leaving the field null.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.follow_post_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.follow_post_recycler, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.follow_post_empty, "field 'emptyView'", CustomEmptyView.class);
        target.refreshStateText = Utils.findRequiredViewAsType(source, R.id.iv_refresh_tip, "field 'refreshStateText'", TextView.class);
    }

    @Override
    public void unbind() {
        FragmentFollowPost target = this.target;
        // Nulling target right after this check makes a second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.recyclerView = null;
        target.emptyView = null;
        target.refreshStateText = null;
    }
}
