/*
 * Wires FragmentMyTab's view fields and click handling to an inflated layout. The constructor
 * looks up each required id in the source view and stores the view on the target fragment. For
 * eight rows it also installs a debouncing listener that forwards the tap to target.event. Those
 * clickable views are kept in this object's own fields so that unbind can detach their listeners.
 * unbind clears everything once, and a second call throws IllegalStateException.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.skin.DayNightSwitch;

import com.facebook.drawee.view.SimpleDraweeView;

public class FragmentMyTab_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null so a repeated unbind is detected.
   */
  private FragmentMyTab target;

  /**
   * Each clickable row is kept only so unbind can remove its click listener.
   */
  private View inputLayoutView;
  private View welfareLayoutView;
  private View gamecenterLayoutView;
  private View honorLayoutView;
  private View settingLayoutView;
  private View downloadLayoutView;
  private View novelView;
  private View youngLayoutView;

  public FragmentMyTab_ViewBinding(final FragmentMyTab target, View source) {
    this.target = target;

    // Throws when the id is absent from the layout or has another type. The quoted description
    // names the field in that error.
    target.loginHeader = Utils.findRequiredViewAsType(source, R.id.my_tab_login_header, "field 'loginHeader'", MyTabLoginHeader.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.my_tab_new_header, "field 'headerView'", MyTabNewHeader.class);
    target.dataLayout = Utils.findRequiredViewAsType(source, R.id.my_tab_data_layout, "field 'dataLayout'", MyTabDataLayout.class);
    target.epauletLayout = Utils.findRequiredViewAsType(source, R.id.my_tab_epaulet_Layout, "field 'epauletLayout'", MyTabEpauletLayout.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.my_tab_banner_view, "field 'bannerView'", MyTabBannerView.class);
    target.nightSwitch = Utils.findRequiredViewAsType(source, R.id.my_tab_night_model, "field 'nightSwitch'", DayNightSwitch.class);
    target.divideEpaulet = Utils.findRequiredView(source, R.id.my_tab_epaulet_divide, "field 'divideEpaulet'");
    target.settingWarn = Utils.findRequiredView(source, R.id.my_tab_setting_warn, "field 'settingWarn'");
    // One local is reused for every view that also needs a click listener.
    View view;
    view = Utils.findRequiredView(source, R.id.my_tab_input_layout, "field 'inputLayout' and method 'event'");
    target.inputLayout = view;
    inputLayoutView = view;
    // A debouncing listener ignores further debounced clicks until the main thread re-enables
    // them, so a quick double tap calls event once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.event(v);
      }
    });
    target.inviteTipText = Utils.findRequiredViewAsType(source, R.id.my_tab_input_tip, "field 'inviteTipText'", TextView.class);
    target.inviteTipImage = Utils.findRequiredViewAsType(source, R.id.my_tab_input_img, "field 'inviteTipImage'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.my_tab_welfare_layout, "field 'welfareLayout' and method 'event'");
    target.welfareLayout = view;
    welfareLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.event(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_tab_gamecenter_layout, "field 'gamecenterLayout' and method 'event'");
    target.gamecenterLayout = view;
    gamecenterLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.event(v);
      }
    });
    target.nightSwitchLayout = Utils.findRequiredView(source, R.id.my_tab_switch, "field 'nightSwitchLayout'");
    target.youngStatus = Utils.findRequiredViewAsType(source, R.id.my_tab_young_status, "field 'youngStatus'", TextView.class);
    target.arrowOne = Utils.findRequiredViewAsType(source, R.id.my_tab_arrow_one, "field 'arrowOne'", ImageView.class);
    target.arrowTwo = Utils.findRequiredViewAsType(source, R.id.my_tab_arrow_two, "field 'arrowTwo'", ImageView.class);
    target.arrowThree = Utils.findRequiredViewAsType(source, R.id.my_tab_arrow_three, "field 'arrowThree'", ImageView.class);
    target.arrowFour = Utils.findRequiredViewAsType(source, R.id.my_tab_arrow_four, "field 'arrowFour'", ImageView.class);
    // The honor, settings, download, novel and youth rows have no fragment field. They are bound
    // only for clicks and kept here alone.
    view = Utils.findRequiredView(source, R.id.my_tab_honor_layout, "method 'event'");
    honorLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.event(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_tab_setting_layout, "method 'event'");
    settingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.event(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_tab_download_layout, "method 'event'");
    downloadLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.event(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_tab_novel, "method 'event'");
    novelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.event(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_tab_young_layout, "method 'event'");
    youngLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.event(v);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentMyTab target = this.target;
    // A second unbind fails loudly instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the guard above catches any repeat call.
    this.target = null;

    // Nulling the fields drops the fragment's references to the destroyed view tree, and the
    // fragment's null checks rely on it.
    target.loginHeader = null;
    target.headerView = null;
    target.dataLayout = null;
    target.epauletLayout = null;
    target.bannerView = null;
    target.nightSwitch = null;
    target.divideEpaulet = null;
    target.settingWarn = null;
    target.inputLayout = null;
    target.inviteTipText = null;
    target.inviteTipImage = null;
    target.welfareLayout = null;
    target.gamecenterLayout = null;
    target.nightSwitchLayout = null;
    target.youngStatus = null;
    target.arrowOne = null;
    target.arrowTwo = null;
    target.arrowThree = null;
    target.arrowFour = null;

    // Removing the listeners stops the views from holding the anonymous classes that reference the
    // fragment.
    inputLayoutView.setOnClickListener(null);
    inputLayoutView = null;
    welfareLayoutView.setOnClickListener(null);
    welfareLayoutView = null;
    gamecenterLayoutView.setOnClickListener(null);
    gamecenterLayoutView = null;
    honorLayoutView.setOnClickListener(null);
    honorLayoutView = null;
    settingLayoutView.setOnClickListener(null);
    settingLayoutView = null;
    downloadLayoutView.setOnClickListener(null);
    downloadLayoutView = null;
    novelView.setOnClickListener(null);
    novelView = null;
    youngLayoutView.setOnClickListener(null);
    youngLayoutView = null;
  }
}
