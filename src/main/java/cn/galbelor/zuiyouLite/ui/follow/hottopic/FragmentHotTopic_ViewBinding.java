/*
 * Binds and releases the three view fields of FragmentHotTopic by id. The constructor fills each
 * field with its required view, cast to the field's type. unbind sets those fields and the stored
 * target to null, and a second call throws IllegalStateException.
 */
package cn.galbelor.zuiyouLite.ui.follow.hottopic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentHotTopic_ViewBinding implements Unbinder {
  private FragmentHotTopic target;

  public FragmentHotTopic_ViewBinding(FragmentHotTopic target, View source) {
    this.target = target;

    target.refreshLayoutView = Utils.findRequiredViewAsType(source, R.id.hot_topic_refresh_layout, "field 'refreshLayoutView'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.hot_topic_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.hot_topic_empty_view, "field 'emptyView'", CustomEmptyView.class);
  }

  @Override
  public void unbind() {
    FragmentHotTopic target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields is what makes any later unbind call fail.
    this.target = null;

    target.refreshLayoutView = null;
    target.recyclerView = null;
    target.emptyView = null;
  }
}
