/*
 * Connects YouthProtectionActivity's view fields to its inflated layout and routes clicks on the
 * open/close button to openYouthProtection. The constructor resolves every field by id and fails
 * if a view is absent or of the wrong type. unbind reverses this once, clearing the fields and the
 * click listener.
 */
package cn.galbelor.zuiyouLite.ui.setting.protect;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class YouthProtectionActivity_ViewBinding implements Unbinder {
  private YouthProtectionActivity target;

  /**
   * Kept as a plain View so unbind can remove the listener after target.btnOpen has been nulled.
   */
  private View btnOpenView;

  public YouthProtectionActivity_ViewBinding(final YouthProtectionActivity target, View source) {
    this.target = target;

    View view;
    target.ivBack = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack'");
    target.iconUnbrella = Utils.findRequiredView(source, R.id.icon_unbrella, "field 'iconUnbrella'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.contentIc1 = Utils.findRequiredView(source, R.id.content_ic_1, "field 'contentIc1'");
    target.contentIc2 = Utils.findRequiredView(source, R.id.content_ic_2, "field 'contentIc2'");
    target.contentIc3 = Utils.findRequiredView(source, R.id.content_ic_3, "field 'contentIc3'");
    target.contentText1 = Utils.findRequiredViewAsType(source, R.id.content_text_1, "field 'contentText1'", TextView.class);
    target.contentText2 = Utils.findRequiredViewAsType(source, R.id.content_text_2, "field 'contentText2'", TextView.class);
    target.contentText3 = Utils.findRequiredViewAsType(source, R.id.content_text_3, "field 'contentText3'", TextView.class);
    // One lookup serves both the field and the click handler, so the description names both for
    // the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.btn_youth_protection_open, "field 'btnOpen' and method 'openYouthProtection'");
    target.btnOpen = Utils.castView(view, R.id.btn_youth_protection_open, "field 'btnOpen'", TextView.class);
    btnOpenView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap opens the password
    // screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openYouthProtection();
      }
    });
  }

  @Override
  public void unbind() {
    YouthProtectionActivity target = this.target;
    // A second call throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.iconUnbrella = null;
    target.title = null;
    target.contentIc1 = null;
    target.contentIc2 = null;
    target.contentIc3 = null;
    target.contentText1 = null;
    target.contentText2 = null;
    target.contentText3 = null;
    target.btnOpen = null;

    btnOpenView.setOnClickListener(null);
    btnOpenView = null;
  }
}
