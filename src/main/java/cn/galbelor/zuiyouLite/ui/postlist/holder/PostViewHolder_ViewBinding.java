/*
 * Binds the views every post holder shares (content view, vote view and vote line) on top of the
 * base holder binding; findRequiredView fails when an id is missing from the layout. Subclass
 * bindings call this constructor before adding their own fields. unbind clears these fields, calls
 * the base unbind, and throws if it is called twice.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostVoteView;

public class PostViewHolder_ViewBinding extends BaseViewHolder_ViewBinding {
  private PostViewHolder target;

  public PostViewHolder_ViewBinding(PostViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.postContentView = Utils.findRequiredViewAsType(source, R.id.post_holder_content_view, "field 'postContentView'", PostContentView.class);
    target.postVoteView = Utils.findRequiredViewAsType(source, R.id.post_holder_vote_view, "field 'postVoteView'", PostVoteView.class);
    target.voteLine = Utils.findRequiredView(source, R.id.post_holder_vote_line, "field 'voteLine'");
  }

  @Override
  public void unbind() {
    PostViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.postContentView = null;
    target.postVoteView = null;
    target.voteLine = null;

    super.unbind();
  }
}
