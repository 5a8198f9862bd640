/*
 * Connects MediaDialogFragment's view fields and its onItemClick handler to the inflated layout,
 * and undoes both in unbind. Each lookup is required, so a layout missing one of these ids fails
 * at bind time, with the quoted field or method name in the error message.
 */
package cn.galbelor.zuiyouLite.ui.media2;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.RoundProgressBar;
import cn.galbelor.zuiyouLite.widget.fits.FitsFrameLayout;

public class MediaDialogFragment_ViewBinding implements Unbinder {
  private MediaDialogFragment target;

  private View ivBackView;

  private View saveImageView;

  /**
   * top_share has no field on the fragment, so its view is kept here only so that unbind can clear
   * its click listener.
   */
  private View shareView;

  public MediaDialogFragment_ViewBinding(final MediaDialogFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onItemClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // Clicks are debounced before they reach onItemClick, which then switches on the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.top_progress, "field 'progressBar'", RoundProgressBar.class);
    view = Utils.findRequiredView(source, R.id.top_save, "field 'saveImage' and method 'onItemClick'");
    target.saveImage = view;
    saveImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'frameLayout'", FitsFrameLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top, "field 'topLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.top_share, "method 'onItemClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MediaDialogFragment target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's bound fields are null, which is why its onDestroyView removes the
    // page listener before unbinding.
    target.viewPager = null;
    target.ivBack = null;
    target.progressBar = null;
    target.saveImage = null;
    target.frameLayout = null;
    target.topLayout = null;

    // Removing the listeners drops the click handlers' hold on the fragment.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    saveImageView.setOnClickListener(null);
    saveImageView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
