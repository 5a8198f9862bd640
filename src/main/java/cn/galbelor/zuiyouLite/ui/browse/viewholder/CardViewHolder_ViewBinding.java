/*
 * Connects each of CardViewHolder's twelve view fields to the view with the matching id under a
 * source view, and later releases them. The constructor fills all the fields at once. unbind nulls
 * the same fields and the stored target, so it can succeed only once.
 */
package cn.galbelor.zuiyouLite.ui.browse.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class CardViewHolder_ViewBinding implements Unbinder {
  private CardViewHolder target;

  public CardViewHolder_ViewBinding(CardViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong class; the
    // quoted field name is used in that error.
    target.simpleDraweeView = Utils.findRequiredViewAsType(source, R.id.simpleDraweeView, "field 'simpleDraweeView'", WebImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", WebImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", TextView.class);
    target.createTime = Utils.findRequiredViewAsType(source, R.id.createTime, "field 'createTime'", TextView.class);
    // Fields typed as plain View only need the view to exist; no cast is checked.
    target.wave = Utils.findRequiredView(source, R.id.wave, "field 'wave'");
    target.waveLayout = Utils.findRequiredViewAsType(source, R.id.wave_layout, "field 'waveLayout'", LinearLayout.class);
    target.cardPlay = Utils.findRequiredView(source, R.id.card_play, "field 'cardPlay'");
    target.report = Utils.findRequiredView(source, R.id.report, "field 'report'");
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.mainLayout = Utils.findRequiredView(source, R.id.mainLayout, "field 'mainLayout'");
    target.rightStamp = Utils.findRequiredView(source, R.id.right_stamp, "field 'rightStamp'");
  }

  @Override
  public void unbind() {
    CardViewHolder target = this.target;
    // Because the first unbind cleared target, a second call fails loudly instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleDraweeView = null;
    target.avatar = null;
    target.name = null;
    target.thumb = null;
    target.createTime = null;
    target.wave = null;
    target.waveLayout = null;
    target.cardPlay = null;
    target.report = null;
    target.content = null;
    target.mainLayout = null;
    target.rightStamp = null;
  }
}
