/*
 * Binds FragmentPublishDialog's layout, cancel and root fields and sends clicks from five views to
 * its onItemClick. The constructor finds each view by id, assigns any field, attaches a debounced
 * click listener, and keeps each clicked view so unbind() can remove its listener. unbind() clears
 * the target, the fields and the listeners, and throws if it is called a second time.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class FragmentPublishDialog_ViewBinding implements Unbinder {
    /**
     * Null after unbind(), which is how a repeated call is detected.
     */
    private FragmentPublishDialog target;
    /**
     * The five click views are held only so unbind() can detach their listeners.
     */
    private View rootClickView;
    private View videoClickView;
    private View imageClickView;
    private View postClickView;
    private View cancelLayoutClickView;

    public FragmentPublishDialog_ViewBinding(final FragmentPublishDialog fragmentPublishDialog, View view) {
        this.target = fragmentPublishDialog;
        fragmentPublishDialog.layout = Utils.findRequiredView(view, R.id.publish_icon_layout, "field 'layout'");
        fragmentPublishDialog.cancel = Utils.findRequiredView(view, R.id.publish_cancel, "field 'cancel'");
        // root is both a field and a click target, so a single lookup serves both, and the error
        // text names both uses.
        View findRequiredView = Utils.findRequiredView(view, R.id.publish_root, "field 'root' and method 'onItemClick'");
        fragmentPublishDialog.root = findRequiredView;
        this.rootClickView = findRequiredView;
        // Butterknife's DebouncingOnClickListener drops a repeat click that comes before the last
        // one has been handled. A double tap therefore does not run onItemClick twice, for example
        // opening a selector twice.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragmentPublishDialog.onItemClick(view);
            }
        });
        // Video, image, post and the cancel layout are bound for clicks only and are never
        // assigned to fields.
        View findRequiredView2 = Utils.findRequiredView(view, R.id.publish_video, "method 'onItemClick'");
        this.videoClickView = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragmentPublishDialog.onItemClick(view);
            }
        });
        View findRequiredView3 = Utils.findRequiredView(view, R.id.publish_image, "method 'onItemClick'");
        this.imageClickView = findRequiredView3;
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragmentPublishDialog.onItemClick(view);
            }
        });
        View findRequiredView4 = Utils.findRequiredView(view, R.id.publish_post, "method 'onItemClick'");
        this.postClickView = findRequiredView4;
        findRequiredView4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragmentPublishDialog.onItemClick(view);
            }
        });
        View findRequiredView5 = Utils.findRequiredView(view, R.id.publish_cancel_layout, "method 'onItemClick'");
        this.cancelLayoutClickView = findRequiredView5;
        findRequiredView5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragmentPublishDialog.onItemClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        FragmentPublishDialog fragmentPublishDialog = this.target;
        if (fragmentPublishDialog == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a second unbind() throws above instead of touching the views
        // again.
        this.target = null;
        fragmentPublishDialog.layout = null;
        fragmentPublishDialog.cancel = null;
        fragmentPublishDialog.root = null;
        // Removing each listener stops views that outlive the binding from calling into a fragment
        // whose fields are already null.
        this.rootClickView.setOnClickListener(null);
        this.rootClickView = null;
        this.videoClickView.setOnClickListener(null);
        this.videoClickView = null;
        this.imageClickView.setOnClickListener(null);
        this.imageClickView = null;
        this.postClickView.setOnClickListener(null);
        this.postClickView = null;
        this.cancelLayoutClickView.setOnClickListener(null);
        this.cancelLayoutClickView = null;
    }
}
