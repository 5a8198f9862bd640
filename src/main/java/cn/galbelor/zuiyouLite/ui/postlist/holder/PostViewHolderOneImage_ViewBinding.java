/*
 * Fills PostViewHolderOneImage's seven view fields from views found by id in the source layout,
 * after the superclass binding. unbind releases them before delegating to the superclass, and a
 * second unbind throws IllegalStateException.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class PostViewHolderOneImage_ViewBinding extends PostViewHolder_ViewBinding {

    private PostViewHolderOneImage target;

    public PostViewHolderOneImage_ViewBinding(PostViewHolderOneImage target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, so the item layout
        // must provide all seven.
        target.imageContainer = Utils.findRequiredViewAsType(source, R.id.post_holder_image_container, "field 'imageContainer'", AspectRatioFrameLayout.class);
        target.webImageView = Utils.findRequiredViewAsType(source, R.id.post_holder_one_image, "field 'webImageView'", WebImageView.class);
        target.longPicTag = Utils.findRequiredViewAsType(source, R.id.post_holder_longpic_icon, "field 'longPicTag'", ImageView.class);
        target.postContent = Utils.findRequiredViewAsType(source, R.id.post_content, "field 'postContent'", LinearLayout.class);
        target.cityWide = Utils.findRequiredView(source, R.id.location_sign, "field 'cityWide'");
        target.cityWideContent = Utils.findRequiredViewAsType(source, R.id.location, "field 'cityWideContent'", TextView.class);
        target.divideView = Utils.findRequiredView(source, R.id.post_holder_divide_view, "field 'divideView'");
    }

    @Override
    public void unbind() {

        PostViewHolderOneImage t = this.target;
        // target serves as the bound flag: it is nulled here, so a repeated unbind fails instead
        // of clearing twice.
        if (t == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        t.imageContainer = null;
        t.webImageView = null;
        t.longPicTag = null;
        t.postContent = null;
        t.cityWide = null;
        t.cityWideContent = null;
        t.divideView = null;

        // Subclass fields are cleared before the superclass unbind runs.
        super.unbind();
    }
}
