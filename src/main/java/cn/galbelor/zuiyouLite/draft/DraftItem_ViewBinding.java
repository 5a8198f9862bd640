/*
 * Connects DraftItem's annotated fields and click methods to the views in its inflated layout. The
 * constructor looks up each id inside source, assigns the field, and wires the row and cancel
 * views to onDraftItemLayout and onDraftCancel through debouncing click listeners. unbind reverses
 * this by clearing the fields and listeners, and it may run once per instance.
 */
package cn.galbelor.zuiyouLite.draft;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.HorizontalProgressView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class DraftItem_ViewBinding implements Unbinder {
    /**
     * Null after unbind, so a second unbind finds null and throws.
     */
    private DraftItem target;

    /**
     * Kept so unbind can still detach the click listeners after the target's fields are cleared.
     */
    private View draftItemLayoutView;
    private View draftCancelView;

    public DraftItem_ViewBinding(final DraftItem target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws with a message naming this field and method when the id is
        // missing, so a layout without it fails at construction instead of leaving a null field.
        view = Utils.findRequiredView(source, R.id.draftItemLayout, "field 'draftItemLayout' and method 'onDraftItemLayout'");
        target.draftItemLayout = view;
        draftItemLayoutView = view;
        // The debouncing listener drops taps that arrive before the previous one has been handled,
        // so a quick double tap does not call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDraftItemLayout();
            }
        });
        target.progressDesc = Utils.findRequiredViewAsType(source, R.id.progressDesc, "field 'progressDesc'", TextView.class);
        target.draftIcon = Utils.findRequiredViewAsType(source, R.id.draft_icon, "field 'draftIcon'", WebImageView.class);
        target.progressView = Utils.findRequiredViewAsType(source, R.id.processView, "field 'progressView'", HorizontalProgressView.class);
        target.draftProgressLayout = Utils.findRequiredView(source, R.id.draft_progress_layout, "field 'draftProgressLayout'");
        target.draftRetryLayout = Utils.findRequiredView(source, R.id.draft_retry_layout, "field 'draftRetryLayout'");
        view = Utils.findRequiredView(source, R.id.draft_cancel, "field 'draftCancel' and method 'onDraftCancel'");
        target.draftCancel = view;
        draftCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDraftCancel();
            }
        });
    }

    @Override
    public void unbind() {
        DraftItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.draftItemLayout = null;
        target.progressDesc = null;
        target.draftIcon = null;
        target.progressView = null;
        target.draftProgressLayout = null;
        target.draftRetryLayout = null;
        target.draftCancel = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // into the unbound target.
        draftItemLayoutView.setOnClickListener(null);
        draftItemLayoutView = null;
        draftCancelView.setOnClickListener(null);
        draftCancelView = null;
    }
}
