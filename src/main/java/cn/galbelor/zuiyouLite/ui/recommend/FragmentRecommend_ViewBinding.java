/*
 * Connects the five views of FragmentRecommend's layout to its fields, and later disconnects them.
 * The constructor looks up each view by id in the source view with Utils.findRequiredViewAsType,
 * which fails if the view is missing or has the wrong type. unbind clears those fields and the
 * stored target.
 */
package cn.galbelor.zuiyouLite.ui.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.guide.GuideRefreshNotify;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentRecommend_ViewBinding implements Unbinder {
    private FragmentRecommend target;

    public FragmentRecommend_ViewBinding(FragmentRecommend target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.recommend_refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.refreshNotify = Utils.findRequiredViewAsType(source, R.id.recommend_refresh_notify, "field 'refreshNotify'", GuideRefreshNotify.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.recommend_empty_view, "field 'emptyView'", CustomEmptyView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_post_list, "field 'recyclerView'", RecyclerView.class);
        target.refreshStateText = Utils.findRequiredViewAsType(source, R.id.iv_refresh_tip, "field 'refreshStateText'", TextView.class);
    }

    @Override
    public void unbind() {
        FragmentRecommend target = this.target;
        // A second unbind throws, because the target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to its views once they are unbound.
        target.refreshLayout = null;
        target.refreshNotify = null;
        target.emptyView = null;
        target.recyclerView = null;
        target.refreshStateText = null;
    }
}
