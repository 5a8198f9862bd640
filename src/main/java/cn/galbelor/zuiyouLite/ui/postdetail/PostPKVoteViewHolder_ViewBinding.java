/*
 * Binds the holder's two view fields by id from the source view and clears them again on unbind. A
 * missing view fails at binding time through findRequired.
 */
package cn.galbelor.zuiyouLite.ui.postdetail;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostPkVoteView;

public class PostPKVoteViewHolder_ViewBinding implements Unbinder {
  private PostPKVoteViewHolder target;

  public PostPKVoteViewHolder_ViewBinding(PostPKVoteViewHolder target, View source) {
    this.target = target;

    target.pkVoteView = Utils.findRequiredViewAsType(source, R.id.pk_vote_view, "field 'pkVoteView'", PostPkVoteView.class);
    target.ivRedAddOne = Utils.findRequiredView(source, R.id.iv_vote_red_add_one, "field 'ivRedAddOne'");
  }

  @Override
  public void unbind() {
    PostPKVoteViewHolder target = this.target;
    // A second unbind throws, because target is set to null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pkVoteView = null;
    target.ivRedAddOne = null;
  }
}
