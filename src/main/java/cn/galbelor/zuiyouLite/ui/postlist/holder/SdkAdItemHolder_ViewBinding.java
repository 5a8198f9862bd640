/*
 * Binds the views of an ad list item layout to the fields of SdkAdItemHolder, and later releases
 * them. The constructor first lets the parent PostViewHolder binding bind its own fields. It then
 * looks up each view by resource id through Butter Knife's Utils. unbind nulls the same fields and
 * then hands over to the parent's unbind. The target reference also guards against a second
 * unbind.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postlist.weight.AdPostUpDownView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public class SdkAdItemHolder_ViewBinding extends PostViewHolder_ViewBinding {
    /**
     * The holder whose fields are filled. It is set to null by unbind, which is how a repeated
     * unbind is detected.
     */
    private SdkAdItemHolder target;

    public SdkAdItemHolder_ViewBinding(SdkAdItemHolder sdkAdItemHolder, View view) {
        // The parent binding runs first, so inherited holder fields are bound before this
        // subclass's fields.
        super(sdkAdItemHolder, view);
        this.target = sdkAdItemHolder;
        // findRequiredView throws when the id is absent from the inflated view. The quoted field
        // description is used in that error message.
        sdkAdItemHolder.container = Utils.findRequiredView(view, R.id.container, "field 'container'");
        // The AsType variant also casts the found view, and throws if it is not of the given
        // class.
        sdkAdItemHolder.memberCOntainer = Utils.findRequiredViewAsType(view, R.id.member_container, "field 'memberCOntainer'", RelativeLayout.class);
        sdkAdItemHolder.avatar = Utils.findRequiredViewAsType(view, R.id.avatar, "field 'avatar'", WebImageView.class);
        sdkAdItemHolder.name = Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
        sdkAdItemHolder.tedium = Utils.findRequiredViewAsType(view, R.id.tedium, "field 'tedium'", ImageView.class);
        sdkAdItemHolder.media_container = Utils.findRequiredView(view, R.id.media_container, "field 'media_container'");
        sdkAdItemHolder.ad_title = Utils.findRequiredViewAsType(view, R.id.ad_title, "field 'ad_title'", TextView.class);
        sdkAdItemHolder.ad_container = Utils.findRequiredView(view, R.id.ad_container, "field 'ad_container'");
        sdkAdItemHolder.ad_cover = Utils.findRequiredViewAsType(view, R.id.ad_cover, "field 'ad_cover'", SimpleDraweeView.class);
        sdkAdItemHolder.download = Utils.findRequiredViewAsType(view, R.id.download, "field 'download'", TextView.class);
        sdkAdItemHolder.upanddown = Utils.findRequiredViewAsType(view, R.id.upanddown, "field 'upanddown'", AdPostUpDownView.class);
        sdkAdItemHolder.downloadMainLayout = Utils.findRequiredView(view, R.id.download_main_layout, "field 'downloadMainLayout'");
        sdkAdItemHolder.downloadLayout = Utils.findRequiredView(view, R.id.download_layout, "field 'downloadLayout'");
        sdkAdItemHolder.downloadingLayout = Utils.findRequiredView(view, R.id.downloading_layout, "field 'downloadingLayout'");
        sdkAdItemHolder.downloadLayoutButtonText = Utils.findRequiredViewAsType(view, R.id.download_layout_button_text, "field 'downloadLayoutButtonText'", TextView.class);
        sdkAdItemHolder.downloadingLayoutButtonText = Utils.findRequiredViewAsType(view, R.id.downloading_layout_button_text, "field 'downloadingLayoutButtonText'", TextView.class);
        // The resource id spelling here has to match the layout, not the field name.
        sdkAdItemHolder.downloadLayoutButtonDownload = Utils.findRequiredView(view, R.id.download_layout_button_downlaod, "field 'downloadLayoutButtonDownload'");
        sdkAdItemHolder.downloadLayoutButtonNext = Utils.findRequiredView(view, R.id.download_layout_button_next, "field 'downloadLayoutButtonNext'");
    }

    @Override
    public void unbind() {
        SdkAdItemHolder sdkAdItemHolder = this.target;
        // A second call finds target already null and throws instead of clearing the fields again.
        if (sdkAdItemHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        sdkAdItemHolder.container = null;
        sdkAdItemHolder.memberCOntainer = null;
        sdkAdItemHolder.avatar = null;
        sdkAdItemHolder.name = null;
        sdkAdItemHolder.tedium = null;
        sdkAdItemHolder.media_container = null;
        sdkAdItemHolder.ad_title = null;
        sdkAdItemHolder.ad_container = null;
        sdkAdItemHolder.ad_cover = null;
        sdkAdItemHolder.download = null;
        sdkAdItemHolder.upanddown = null;
        sdkAdItemHolder.downloadMainLayout = null;
        sdkAdItemHolder.downloadLayout = null;
        sdkAdItemHolder.downloadingLayout = null;
        sdkAdItemHolder.downloadLayoutButtonText = null;
        sdkAdItemHolder.downloadingLayoutButtonText = null;
        sdkAdItemHolder.downloadLayoutButtonDownload = null;
        sdkAdItemHolder.downloadLayoutButtonNext = null;
        // The parent's unbind runs last, after this class's fields are released, which reverses
        // the constructor's order.
        super.unbind();
    }
}
