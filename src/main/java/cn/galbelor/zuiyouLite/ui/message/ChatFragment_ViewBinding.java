package cn.galbelor.zuiyouLite.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Assigns the three views by id. A view that is missing from the layout or has a different type
 * makes the lookup throw at bind time.
 */
public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  public ChatFragment_ViewBinding(ChatFragment target, View source) {
    this.target = target;

    target.customEmptyView = Utils.findRequiredViewAsType(source, R.id.custom_empty_view, "field 'customEmptyView'", CustomEmptyView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    // Unbinding is allowed once; a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what lets ChatFragment's null checks see that its view is gone.
    target.customEmptyView = null;
    target.refreshLayout = null;
    target.recycler = null;
  }
}
