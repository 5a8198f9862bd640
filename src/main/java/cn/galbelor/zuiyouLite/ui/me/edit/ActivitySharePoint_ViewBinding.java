/*
 * Binds ActivitySharePoint's web container, title text and share button by id into its fields, and
 * nulls them on unbind. The web view itself is not bound here, because the activity creates it in
 * code.
 */
package cn.galbelor.zuiyouLite.ui.me.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class ActivitySharePoint_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run.
     */
    private ActivitySharePoint target;

    public ActivitySharePoint_ViewBinding(ActivitySharePoint target, View source) {
        this.target = target;

        target.webContainer = Utils.findRequiredViewAsType(source, R.id.share_point_container, "field 'webContainer'", FrameLayout.class);
        target.shareTitle = Utils.findRequiredViewAsType(source, R.id.share_point_title, "field 'shareTitle'", TextView.class);
        target.shareButton = Utils.findRequiredView(source, R.id.share_point_button, "field 'shareButton'");

    }

    /**
     * Throws on a second call, since the target was cleared on the first.
     */
    @Override
    public void unbind() {
        ActivitySharePoint target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.webContainer = null;
        target.shareTitle = null;
        target.shareButton = null;

    }
}
