/*
 * Binds the seven views of ActivitySharePersonal's layout by id into its fields, throwing if any
 * is missing or of the wrong type, and nulls them again on unbind. No click listeners are set
 * here; the activity wires its buttons itself with findViewById.
 */
package cn.galbelor.zuiyouLite.ui.me.edit;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class ActivitySharePersonal_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private ActivitySharePersonal target;

    public ActivitySharePersonal_ViewBinding(ActivitySharePersonal target, View source) {
        this.target = target;

        target.avatarView = Utils.findRequiredViewAsType(source, R.id.share_personal_avatar, "field 'avatarView'", WebImageView.class);
        target.kolView = Utils.findRequiredViewAsType(source, R.id.share_personal_kol, "field 'kolView'", WebImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.share_personal_name, "field 'name'", TextView.class);
        target.id = Utils.findRequiredViewAsType(source, R.id.share_personal_id, "field 'id'", TextView.class);
        target.code = Utils.findRequiredViewAsType(source, R.id.share_personal_code, "field 'code'", WebImageView.class);
        target.info = Utils.findRequiredViewAsType(source, R.id.share_personal_id_info, "field 'info'", TextView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.share_personal_root, "field 'rootView'", ScrollView.class);

    }

    /**
     * Throws if called twice. The target is cleared before its fields, so a failed repeat touches
     * nothing.
     */
    @Override
    public void unbind() {
        ActivitySharePersonal target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.avatarView = null;
        target.kolView = null;
        target.name = null;
        target.id = null;
        target.code = null;
        target.info = null;
        target.rootView = null;

    }
}
