/*
 * Connects a MydownloadActivity's view fields to views in its layout and clears them again on
 * unbind. The recycler view and the download entry container are required. The back and tv_setting
 * views use a plain findViewById and may stay null if the layout lacks them.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class MydownloadActivity_ViewBinding implements Unbinder {
  private MydownloadActivity target;

  public MydownloadActivity_ViewBinding(MydownloadActivity target, View source) {
    this.target = target;

    // Butter Knife's required lookups throw if the id is missing or has the wrong type, so a
    // layout change surfaces here at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.back = source.findViewById(R.id.back);
    target.tv_setting = source.findViewById(R.id.tv_setting);
    target.viewOpenApksList = Utils.findRequiredView(source, R.id.download_apk_entry_container, "field 'viewOpenApksList'");
  }

  @Override
  public void unbind() {
    MydownloadActivity target = this.target;
    // A second unbind fails fast rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.back = null;
    target.tv_setting = null;
    target.viewOpenApksList = null;
  }
}
