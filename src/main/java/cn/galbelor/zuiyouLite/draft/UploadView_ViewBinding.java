/*
 * Assigns UploadView's annotated view fields from the ids in its inflated layout and clears them
 * on unbind; it wires no click handlers, because UploadView sets its own in setMode.
 */
package cn.galbelor.zuiyouLite.draft;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class UploadView_ViewBinding implements Unbinder {
    private UploadView target;

    public UploadView_ViewBinding(UploadView target, View source) {
        this.target = target;
        // Each lookup throws if its id is missing from the layout, naming the field in the
        // message.
        target.uploadFold = Utils.findRequiredViewAsType(source, R.id.upload_fold, "field 'uploadFold'", ImageView.class);
        target.uploadLayout = Utils.findRequiredView(source, R.id.upload_layout, "field 'uploadLayout'");
        target.uploadListLayout = Utils.findRequiredViewAsType(source, R.id.upload_list_layout, "field 'uploadListLayout'", LinearLayout.class);
        target.uploadFoldNumber = Utils.findRequiredViewAsType(source, R.id.upload_fold_number, "field 'uploadFoldNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        UploadView target = this.target;
        // A second unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.uploadFold = null;
        target.uploadLayout = null;
        target.uploadListLayout = null;
        target.uploadFoldNumber = null;
    }
}
