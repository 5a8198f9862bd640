/*
 * Connects PushNotifyPermissionDialog's fields and click methods to the views in its layout. The
 * constructor looks up each view by id, assigns the fields and sets debounced click listeners that
 * call clickClose and clickConfirmed. It keeps the two clickable views so unbind can detach their
 * listeners and null every reference.
 */
package cn.galbelor.zuiyouLite.push.permission;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class PushNotifyPermissionDialog_ViewBinding implements Unbinder {
  private PushNotifyPermissionDialog target;

  private View closeView;

  private View confirmView;

  public PushNotifyPermissionDialog_ViewBinding(PushNotifyPermissionDialog target, View view) {
    this.target = target;
    View view1;
    // findRequiredView throws when the id is absent, and the quoted text names the field and
    // method in that error.
    view1 = Utils.findRequiredView(view, R.id.close, "field 'close' and method 'clickClose'");
    target.close = Utils.castView(view1, R.id.close, "field 'close'", ImageView.class);
    closeView = view1;
    // DebouncingOnClickListener drops clicks that arrive right after another, so a double tap does
    // not fire the handler twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClose();
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleTv'", TextView.class);
    target.descTv = Utils.findRequiredViewAsType(view, R.id.desc, "field 'descTv'", TextView.class);
    // btn_ok has no field in the dialog, only the click method, so only the view is kept here for
    // unbinding.
    view1 = Utils.findRequiredView(view, R.id.btn_ok, "method 'clickConfirmed'");
    confirmView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickConfirmed();
      }
    });
  }

  @Override
  public void unbind() {
    PushNotifyPermissionDialog target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.close = null;
    target.titleTv = null;
    target.descTv = null;

    closeView.setOnClickListener(null);
    closeView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

  }
}
