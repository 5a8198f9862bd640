/*
 * Fills the six injected view fields of an ActivitySelectRegion from its layout and clears them
 * again. Each id must be present in source, and the typed lookups also check the view's class.
 * unbind can run only once: it nulls its own target reference and throws on a second call.
 */
package cn.galbelor.zuiyouLite.ui.login;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import cn.melsania.location.widget.IndexLayout;
import cn.galbelor.zuiyouLite.R;

public class ActivitySelectRegion_ViewBinding implements Unbinder {
  private ActivitySelectRegion target;

  public ActivitySelectRegion_ViewBinding(ActivitySelectRegion target, View source) {
    this.target = target;

    target.searchResult = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.region_search_list, "field 'searchResult'", RecyclerView.class);
    target.indexLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.region_index_layout, "field 'indexLayout'", IndexLayout.class);
    target.searchEmpty = butterknife.internal.Utils.findRequiredView(source, R.id.region_search_nothing, "field 'searchEmpty'");
    target.searchLayout = butterknife.internal.Utils.findRequiredView(source, R.id.region_search_layout, "field 'searchLayout'");
    target.searchEdit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.region_search_edit, "field 'searchEdit'", EditText.class);
    target.back = butterknife.internal.Utils.findRequiredView(source, R.id.region_back, "field 'back'");
  }

  @Override
  public void unbind() {
    ActivitySelectRegion target = this.target;
    // Clearing the fields lets the activity release its views; any later use of them reads null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchResult = null;
    target.indexLayout = null;
    target.searchEmpty = null;
    target.searchLayout = null;
    target.searchEdit = null;
    target.back = null;
  }
}
