/*
 * ButterKnife binding for the ad holder. It fills the holder's media view, play button and mask
 * fields from the item view when constructed, and nulls them again on unbind. The parent binding
 * handles the fields the two holders share.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

import com.qq.e.ads.nativ.MediaView;

public class TXNewAdItemHolder_ViewBinding extends SdkAdItemHolder_ViewBinding {
    private TXNewAdItemHolder target;

    public TXNewAdItemHolder_ViewBinding(TXNewAdItemHolder target, View source) {
        super(target, source);

        this.target = target;

        // Each findRequired call fails at bind time if the id is missing or has the wrong type,
        // and the quoted field name goes into that error.
        target.mMediaView = Utils.findRequiredViewAsType(source, R.id.gdt_media_view, "field 'mMediaView'", MediaView.class);
        target.mPlayVideoBtn = Utils.findRequiredViewAsType(source, R.id.ad_play_btn, "field 'mPlayVideoBtn'", ImageView.class);
        target.adMask = Utils.findRequiredView(source, R.id.ad_mask, "field 'adMask'");
    }

    @Override
    public void unbind() {
        TXNewAdItemHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first means a second unbind hits the exception above instead of clearing
        // twice.
        this.target = null;

        target.mMediaView = null;
        target.mPlayVideoBtn = null;
        target.adMask = null;

        // This class's own fields are released before the parent binding releases its fields.
        super.unbind();
    }
}
