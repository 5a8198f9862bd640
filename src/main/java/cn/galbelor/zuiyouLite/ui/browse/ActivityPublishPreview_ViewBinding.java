/*
 * Connects ActivityPublishPreview's content text and cover image to its fields and sends clicks on
 * the reload, media, play and send views to its onEvent handler. Lookups go through ButterKnife's
 * Utils, which throws when a required view is missing. unbind may run only once: it nulls target
 * first, so a second call throws, then clears the two fields and detaches all four listeners.
 */
package cn.galbelor.zuiyouLite.ui.browse;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class ActivityPublishPreview_ViewBinding implements Unbinder {
  private ActivityPublishPreview target;

  /**
   * These views take clicks only and have no field on the activity. They are kept here just so
   * unbind can detach their listeners.
   */
  private View reloadView;

  private View mediaView;

  private View playView;

  private View sendView;

  public ActivityPublishPreview_ViewBinding(final ActivityPublishPreview target, View source) {
    this.target = target;

    View view;
    target.audioContent = Utils.findRequiredViewAsType(source, R.id.preview_content, "field 'audioContent'", TextView.class);
    target.audioCover = Utils.findRequiredViewAsType(source, R.id.preview_cover, "field 'audioCover'", WebImageView.class);
    view = Utils.findRequiredView(source, R.id.preview_reload, "method 'onEvent'");
    reloadView = view;
    // The debouncing wrapper drops rapid repeat clicks; onEvent then tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_media, "method 'onEvent'");
    mediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_play, "method 'onEvent'");
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_send, "method 'onEvent'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
  }

  @Override
  public void unbind() {
    ActivityPublishPreview target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioContent = null;
    target.audioCover = null;

    // Listeners are removed before the references are dropped, so the views stop holding anonymous
    // listeners that capture the activity.
    reloadView.setOnClickListener(null);
    reloadView = null;
    mediaView.setOnClickListener(null);
    mediaView = null;
    playView.setOnClickListener(null);
    playView = null;
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
