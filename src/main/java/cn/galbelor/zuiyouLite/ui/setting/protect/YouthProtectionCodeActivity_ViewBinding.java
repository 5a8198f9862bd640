/*
 * Looks up YouthProtectionCodeActivity's four view fields by id and fails if one is absent or of
 * the wrong type. unbind clears them and may run only once.
 */
package cn.galbelor.zuiyouLite.ui.setting.protect;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.PasswordInputView;

public class YouthProtectionCodeActivity_ViewBinding implements Unbinder {
  private YouthProtectionCodeActivity target;

  public YouthProtectionCodeActivity_ViewBinding(YouthProtectionCodeActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // A typed lookup, so a layout that uses another class for this id fails here rather than at
    // first use.
    target.codeInputView = Utils.findRequiredViewAsType(source, R.id.codeInputView, "field 'codeInputView'", PasswordInputView.class);
  }

  @Override
  public void unbind() {
    YouthProtectionCodeActivity target = this.target;
    // A second call throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.title = null;
    target.description = null;
    target.codeInputView = null;
  }
}
