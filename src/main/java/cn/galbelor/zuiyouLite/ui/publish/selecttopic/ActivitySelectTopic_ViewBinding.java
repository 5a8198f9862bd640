/*
 * Connects ActivitySelectTopic's annotated view fields to the views of its inflated layout and
 * later clears them. The constructor looks each id up under source: a casting lookup fills the
 * typed fields, a plain View lookup fills search, close, cancel and clear, and each description
 * string names the field in any lookup failure. unbind sets the same sixteen fields back to null.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.TouchListenerLayout;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ActivitySelectTopic_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; a null value marks the bindings as already cleared.
     */
    private ActivitySelectTopic target;

    /**
     * Every lookup is a required one, so the layout must contain all sixteen ids for binding to
     * succeed.
     */
    public ActivitySelectTopic_ViewBinding(ActivitySelectTopic target, View source) {
        this.target = target;

        target.selectLayout = Utils.findRequiredViewAsType(source, R.id.select_topic_layout, "field 'selectLayout'", LinearLayout.class);
        target.search = Utils.findRequiredView(source, R.id.select_topic_search, "field 'search'");
        target.close = Utils.findRequiredView(source, R.id.select_topic_close, "field 'close'");
        target.selectListener = Utils.findRequiredViewAsType(source, R.id.select_topic_listener, "field 'selectListener'", TouchListenerLayout.class);
        target.selectRefresh = Utils.findRequiredViewAsType(source, R.id.select_topic_refresh, "field 'selectRefresh'", SmartRefreshLayout.class);
        target.selectEmpty = Utils.findRequiredViewAsType(source, R.id.select_topic_empty, "field 'selectEmpty'", CustomEmptyView.class);
        target.selectList = Utils.findRequiredViewAsType(source, R.id.select_topic_list, "field 'selectList'", RecyclerView.class);
        target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_topic_layout, "field 'searchLayout'", LinearLayout.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.search_topic_edit, "field 'editText'", EditText.class);
        target.cancel = Utils.findRequiredView(source, R.id.search_topic_cancel, "field 'cancel'");
        target.clear = Utils.findRequiredView(source, R.id.search_topic_clear, "field 'clear'");
        target.searchListener = Utils.findRequiredViewAsType(source, R.id.search_topic_listener, "field 'searchListener'", TouchListenerLayout.class);
        target.searchRefresh = Utils.findRequiredViewAsType(source, R.id.search_topic_refresh, "field 'searchRefresh'", SmartRefreshLayout.class);
        target.searchList = Utils.findRequiredViewAsType(source, R.id.search_topic_list, "field 'searchList'", RecyclerView.class);
        target.searchLoading = Utils.findRequiredViewAsType(source, R.id.search_topic_loading, "field 'searchLoading'", CustomLoadingView.class);
        target.searchEmpty = Utils.findRequiredViewAsType(source, R.id.search_topic_empty, "field 'searchEmpty'", CustomEmptyView.class);
    }

    @Override
    public void unbind() {
        ActivitySelectTopic target = this.target;
        // A second unbind throws IllegalStateException, so each binding may be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so a repeated call is detected
        // even if clearing the fields fails.
        this.target = null;

        target.selectLayout = null;
        target.search = null;
        target.close = null;
        target.selectListener = null;
        target.selectRefresh = null;
        target.selectEmpty = null;
        target.selectList = null;
        target.searchLayout = null;
        target.editText = null;
        target.cancel = null;
        target.clear = null;
        target.searchListener = null;
        target.searchRefresh = null;
        target.searchList = null;
        target.searchLoading = null;
        target.searchEmpty = null;
    }
}
