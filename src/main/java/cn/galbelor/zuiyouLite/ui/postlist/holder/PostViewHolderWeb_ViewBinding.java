/*
 * Binds and releases the views of the web post holder. The constructor first lets the parent
 * binding fill the shared post views, then looks up the page container, location sign, location
 * text and divider by id and assigns them to the holder. unbind nulls these fields and then calls
 * the parent unbind. A second unbind throws IllegalStateException because target has already been
 * cleared.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class PostViewHolderWeb_ViewBinding extends PostViewHolder_ViewBinding {
  private PostViewHolderWeb target;

  public PostViewHolderWeb_ViewBinding(PostViewHolderWeb target, View source) {
    super(target, source);
    this.target = target;

    target.webContainer = Utils.findRequiredViewAsType(source, R.id.post_holder_web_container, "field 'webContainer'", FrameLayout.class);
    target.cityWide = Utils.findRequiredView(source, R.id.location_sign, "field 'cityWide'");
    target.cityWideContent = Utils.findRequiredViewAsType(source, R.id.location, "field 'cityWideContent'", TextView.class);
    target.divideView = Utils.findRequiredView(source, R.id.post_holder_divide_view, "field 'divideView'");
  }

  @Override
  public void unbind() {
    PostViewHolderWeb target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webContainer = null;
    target.cityWide = null;
    target.cityWideContent = null;
    target.divideView = null;

    super.unbind();
  }
}
