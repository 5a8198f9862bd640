/*
 * Fills the activity's @BindView fields. The constructor finds each view in source by id and
 * stores it in the matching package-private field, and unbind sets those fields back to null.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ActivityCategoryDetail_ViewBinding implements Unbinder {
	private ActivityCategoryDetail target;

	public ActivityCategoryDetail_ViewBinding(ActivityCategoryDetail target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing from the layout or the view has
		// another type, and its message names the field.
		target.emptyRecommend = Utils.findRequiredViewAsType(source, R.id.category_empty_recommend, "field 'emptyRecommend'", EmptyRecommendView.class);
		target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.category_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.category_recycler, "field 'recyclerView'", RecyclerView.class);
		target.emptyView = Utils.findRequiredViewAsType(source, R.id.category_empty, "field 'emptyView'", CustomEmptyView.class);
		target.title = Utils.findRequiredViewAsType(source, R.id.category_title, "field 'title'", TextView.class);
		target.back = Utils.findRequiredView(source, R.id.category_back, "field 'back'");
	}

	@Override
	public void unbind() {
		ActivityCategoryDetail target = this.target;
		// A second unbind call throws, because the first one cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.emptyRecommend = null;
		target.refreshLayout = null;
		target.recyclerView = null;
		target.emptyView = null;
		target.title = null;
		target.back = null;
	}
}
