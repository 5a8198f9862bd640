/*
 * Looks up the voice holder's eight views by id after the base binding runs, and assigns them to
 * its fields. Every lookup is required. unbind nulls the target and each field, then undoes the
 * base binding, and throws IllegalStateException if the bindings were already cleared.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class PostViewHolderVoice_ViewBinding extends PostViewHolder_ViewBinding {
  private PostViewHolderVoice target;

  public PostViewHolderVoice_ViewBinding(PostViewHolderVoice target, View source) {
    super(target, source);

    this.target = target;

    target.voiceDesc = Utils.findRequiredViewAsType(source, R.id.voice_desc, "field 'voiceDesc'", TextView.class);
    target.voiceContainer = Utils.findRequiredViewAsType(source, R.id.post_holder_voice_container, "field 'voiceContainer'", LinearLayout.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.voice_play = Utils.findRequiredViewAsType(source, R.id.voice_play, "field 'voice_play'", ImageView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.duration, "field 'durationTextView'", TextView.class);
    target.voiceDescActive = Utils.findRequiredViewAsType(source, R.id.voice_desc_active, "field 'voiceDescActive'", TextView.class);
    // The location sign is bound as a plain View, since only its visibility is changed.
    target.cityWide = Utils.findRequiredView(source, R.id.location_sign, "field 'cityWide'");
    target.cityWideContent = Utils.findRequiredViewAsType(source, R.id.location, "field 'cityWideContent'", TextView.class);
  }

  @Override
  public void unbind() {
    PostViewHolderVoice target = this.target;
    // The target is cleared before the fields, so a repeated unbind stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voiceDesc = null;
    target.voiceContainer = null;
    target.seekbar = null;
    target.voice_play = null;
    target.durationTextView = null;
    target.voiceDescActive = null;
    target.cityWide = null;
    target.cityWideContent = null;

    super.unbind();
  }
}
