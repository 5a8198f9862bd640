/*
 * Connects PostViewHolderGif's fields to the views in its row layout. The base binding runs first
 * for the inherited fields, then the GIF container, the drawee view, the GIF icon, the location
 * sign and text, and the divider are found by id. ButterKnife's required lookups throw when an id
 * is missing or a view has the wrong type. unbind nulls these references and then calls the base
 * unbind, so a holder can be unbound only once.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

public class PostViewHolderGif_ViewBinding extends PostViewHolder_ViewBinding {
    private PostViewHolderGif target;

    public PostViewHolderGif_ViewBinding(PostViewHolderGif target, View view) {
        super(target, view);
        this.target = target;

        target.gifContainer = Utils.findRequiredViewAsType(view, R.id
                .post_holder_gif_container, "field 'gifContainer'", AspectRatioFrameLayout.class);
        target.gifView = Utils.findRequiredViewAsType(view, R.id
                .post_holder_gif_image, "field 'gifView'", SimpleDraweeView.class);
        target.gifIcon = Utils.findRequiredViewAsType(view, R.id
                .post_holder_gif_icon, "field 'gifIcon'", ImageView.class);

        target.cityWide = Utils.findRequiredView(view, R.id.location_sign, "field 'cityWide'");
        target.cityWideContent = Utils.findRequiredViewAsType(view, R.id.location, "field 'cityWideContent'", TextView.class);
        target.divideView = Utils.findRequiredView(view, R.id.post_holder_divide_view, "field 'divideView'");
    }

    @Override
    public void unbind() {
        PostViewHolderGif target = this.target;
        // Calling unbind twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.gifContainer = null;
        target.gifView = null;
        target.gifIcon = null;
        target.cityWide = null;
        target.cityWideContent = null;
        target.divideView = null;

        // The base binding clears the inherited fields after this class has cleared its own.
        super.unbind();
    }
}
