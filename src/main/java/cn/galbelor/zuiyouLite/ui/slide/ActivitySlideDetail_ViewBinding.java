/*
 * Connects the activity's three annotated view fields to views found by id under the given root,
 * and nulls them again on unbind. findRequiredViewAsType throws when a view is missing or of the
 * wrong type, so a layout mismatch fails in the constructor.
 */
package cn.galbelor.zuiyouLite.ui.slide;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.TBViewPager;

public class ActivitySlideDetail_ViewBinding implements Unbinder {

    private ActivitySlideDetail target;

    public ActivitySlideDetail_ViewBinding(ActivitySlideDetail target, View source) {
        this.target = target;
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.slide_view_pager, "field 'viewPager'", TBViewPager.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", FrameLayout.class);
        target.backBrowseText = Utils.findRequiredViewAsType(source, R.id.tv_back_browse, "field 'backBrowseText'", TextView.class);
    }

    @Override
    public void unbind() {
        ActivitySlideDetail target = this.target;
        // unbind works once: target is nulled on the first call, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.viewPager = null;
        target.rootView = null;
        target.backBrowseText = null;
    }
}
