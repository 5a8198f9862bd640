/*
 * Connects the views of ActivityPublishAudio's layout to the activity's fields and sends clicks on
 * six views to its single onEvent handler. The constructor looks up each id in the source view
 * through ButterKnife's Utils, which throws when a required view is missing or has the wrong type.
 * It keeps every clickable view in a field of its own so that unbind can detach the listeners
 * later. unbind may run only once: it clears the activity's view fields and the stored listeners,
 * so the views stop holding listeners that call back into the activity.
 */
package cn.galbelor.zuiyouLite.ui.browse;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.TouchListenerLayout;

public class ActivityPublishAudio_ViewBinding implements Unbinder {
  /**
   * The bound activity; setting it to null in unbind is what marks the binding as cleared.
   */
  private ActivityPublishAudio target;

  /**
   * The clickable views are kept only so unbind can remove their listeners; the activity has its
   * own fields for the views it reads.
   */
  private View recordView;

  private View deleteView;

  private View playView;

  private View publishView;

  private View backView;

  private View templateView;

  public ActivityPublishAudio_ViewBinding(final ActivityPublishAudio target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.publish_audio_edit, "field 'editText'", EditText.class);
    target.listenerLayout = Utils.findRequiredViewAsType(source, R.id.publish_audio_touch, "field 'listenerLayout'", TouchListenerLayout.class);
    target.waveView = Utils.findRequiredViewAsType(source, R.id.publish_audio_wave, "field 'waveView'", AudioWaveView.class);
    target.recordTime = Utils.findRequiredViewAsType(source, R.id.publish_audio_time, "field 'recordTime'", TextView.class);
    // The view is looked up once and then cast, so the same View object gets both the activity
    // field and the click listener.
    view = Utils.findRequiredView(source, R.id.publish_audio_record, "field 'record' and method 'onEvent'");
    target.record = Utils.castView(view, R.id.publish_audio_record, "field 'record'", ImageView.class);
    recordView = view;
    // ButterKnife's debouncing wrapper drops rapid repeat clicks before doClick passes the view to
    // onEvent, where the view id selects the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_audio_delete, "field 'delete' and method 'onEvent'");
    target.delete = Utils.castView(view, R.id.publish_audio_delete, "field 'delete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_audio_play, "field 'play' and method 'onEvent'");
    target.play = Utils.castView(view, R.id.publish_audio_play, "field 'play'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
    target.info = Utils.findRequiredViewAsType(source, R.id.publish_audio_info, "field 'info'", TextView.class);
    view = Utils.findRequiredView(source, R.id.publish_audio_publish, "field 'publish' and method 'onEvent'");
    target.publish = Utils.castView(view, R.id.publish_audio_publish, "field 'publish'", TextView.class);
    publishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
    // Back and template only take clicks and have no field on the activity, so this binding is the
    // only holder of these two views.
    backView = Utils.findRequiredView(source, R.id.publish_audio_back, "method 'onEvent'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
    templateView = Utils.findRequiredView(source, R.id.publish_audio_template, "method 'onEvent'");
    templateView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEvent(v);
      }
    });
  }

  @Override
  public void unbind() {
    ActivityPublishAudio target = this.target;
    // Checking and nulling target before anything else makes a second unbind fail at once instead
    // of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.listenerLayout = null;
    target.waveView = null;
    target.recordTime = null;
    target.record = null;
    target.delete = null;
    target.play = null;
    target.info = null;
    target.publish = null;

    // Listeners are removed before the references are dropped, so the views no longer point at
    // listeners that capture the activity.
    recordView.setOnClickListener(null);
    recordView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    playView.setOnClickListener(null);
    playView = null;
    publishView.setOnClickListener(null);
    publishView = null;
    backView.setOnClickListener(null);
    backView = null;
    templateView.setOnClickListener(null);
    templateView = null;
  }
}
