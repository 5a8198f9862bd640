/*
 * Connects PostViewHolderGifVideo's fields to the views in its row layout. The constructor lets
 * the base binding fill the inherited fields first and then looks up the container, the player,
 * the location sign and text, and the divider by id. ButterKnife's required lookups throw when an
 * id is absent or a view has the wrong type. unbind nulls these fields and then lets the base
 * clear its own.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.jzvd.JZVideoSimplePlayer;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;

public class PostViewHolderGifVideo_ViewBinding extends PostViewHolder_ViewBinding {

    private PostViewHolderGifVideo target;

    public PostViewHolderGifVideo_ViewBinding(PostViewHolderGifVideo target, View view) {
        super(target, view);
        this.target = target;

        target.gifContainer = Utils.findRequiredViewAsType(view, R.id.post_holder_gif_container, "field 'gifContainer'", AspectRatioFrameLayout.class);
        target.gifVideo = Utils.findRequiredViewAsType(view, R.id.post_holder_gif_image, "field 'gifVideo'", JZVideoSimplePlayer.class);
        target.cityWide = Utils.findRequiredView(view, R.id.location_sign, "field 'cityWide'");
        target.cityWideContent = Utils.findRequiredViewAsType(view, R.id.location, "field 'cityWideContent'", TextView.class);
        target.divideView = Utils.findRequiredView(view, R.id.post_holder_divide_view, "field 'divideView'");
    }

    @Override
    public void unbind() {
        PostViewHolderGifVideo target = this.target;
        // A second unbind throws, because target is cleared to null on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.gifContainer = null;
        target.gifVideo = null;
        target.cityWide = null;
        target.cityWideContent = null;
        target.divideView = null;

        // The base fields are released last, after this class's own fields.
        super.unbind();
    }
}
