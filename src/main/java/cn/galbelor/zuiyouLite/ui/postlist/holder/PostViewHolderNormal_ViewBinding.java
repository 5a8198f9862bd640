/*
 * Fills PostViewHolderNormal's three view fields from views found by id in the source layout,
 * after the superclass binding. unbind clears them before the superclass does, and a second unbind
 * throws IllegalStateException.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postlist.weight.ResizeMultiDrawView;

public class PostViewHolderNormal_ViewBinding extends PostViewHolder_ViewBinding {

    private PostViewHolderNormal target;

    public PostViewHolderNormal_ViewBinding(PostViewHolderNormal target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, so the layout must
        // contain all three ids.
        target.multiDrawView = Utils.findRequiredViewAsType(source, R.id.post_holder_image_content, "field 'multiDrawView'", ResizeMultiDrawView.class);
        target.cityWide = Utils.findRequiredView(source, R.id.location_sign, "field 'cityWide'");
        target.cityWideContent = Utils.findRequiredViewAsType(source, R.id.location, "field 'cityWideContent'", TextView.class);
    }

    @Override
    public void unbind() {

        PostViewHolderNormal t = this.target;
        if (t == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        t.multiDrawView = null;
        t.cityWide = null;
        t.cityWideContent = null;

        super.unbind();
    }
}
