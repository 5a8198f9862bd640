/*
 * Binds the views of the new-post screen to fields of ActivityPublishNewPost and clears them
 * again. The constructor looks up each of twelve views by id inside the given root view, checking
 * the type where one is named. unbind() sets the same twelve fields to null. The constructor must
 * run before the activity reads any of these fields, and unbind() may run only once for each
 * binding.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.TouchListenerLayout;

public class ActivityPublishNewPost_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind() knows whose fields to clear; null means the binding has already been
     * cleared.
     */
    private ActivityPublishNewPost target;

    public ActivityPublishNewPost_ViewBinding(ActivityPublishNewPost activityPublishNewPost, View view) {
        this.target = activityPublishNewPost;
        // Butterknife's findRequiredViewAsType throws if the id is not in the tree under view or
        // the view is not of the named class. The quoted text only names the field in that error
        // message.
        activityPublishNewPost.touchListenerLayout = Utils.findRequiredViewAsType(view, R.id.publish_post_touch_view, "field 'touchListenerLayout'", TouchListenerLayout.class);
        activityPublishNewPost.localMediaView = Utils.findRequiredViewAsType(view, R.id.publish_post_local_media, "field 'localMediaView'", SelectLocalMediaView.class);
        activityPublishNewPost.publishIconView = Utils.findRequiredViewAsType(view, R.id.publish_post_icon_view, "field 'publishIconView'", PublishIconView.class);
        activityPublishNewPost.editText = Utils.findRequiredViewAsType(view, R.id.publish_post_edit, "field 'editText'", EditText.class);
        activityPublishNewPost.topicNameView = Utils.findRequiredViewAsType(view, R.id.publish_post_topic_name, "field 'topicNameView'", TextView.class);
        activityPublishNewPost.send = Utils.findRequiredViewAsType(view, R.id.publish_post_send, "field 'send'", ImageView.class);
        // close, topicHint, topic_guide_layout and topic_guide_close are bound as plain View with
        // no type check, so any kind of view may sit at those ids.
        activityPublishNewPost.close = Utils.findRequiredView(view, R.id.publish_post_close, "field 'close'");
        activityPublishNewPost.dividerView = Utils.findRequiredViewAsType(view, R.id.view_divider, "field 'dividerView'", ImageView.class);
        activityPublishNewPost.topicHint = Utils.findRequiredView(view, R.id.topic_hint, "field 'topicHint'");
        activityPublishNewPost.topic_guide_layout = Utils.findRequiredView(view, R.id.topic_guide_layout, "field 'topic_guide_layout'");
        activityPublishNewPost.topic_guide_text = Utils.findRequiredViewAsType(view, R.id.topic_guide_text, "field 'topic_guide_text'", TextView.class);
        activityPublishNewPost.topic_guide_close = Utils.findRequiredView(view, R.id.topic_guide_close, "field 'topic_guide_close'");
    }

    @Override
    public void unbind() {
        ActivityPublishNewPost activityPublishNewPost = this.target;
        if (activityPublishNewPost == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields means a second unbind() call throws above instead of
        // quietly clearing the fields again.
        this.target = null;
        activityPublishNewPost.touchListenerLayout = null;
        activityPublishNewPost.localMediaView = null;
        activityPublishNewPost.publishIconView = null;
        activityPublishNewPost.editText = null;
        activityPublishNewPost.topicNameView = null;
        activityPublishNewPost.send = null;
        activityPublishNewPost.close = null;
        activityPublishNewPost.dividerView = null;
        activityPublishNewPost.topicHint = null;
        activityPublishNewPost.topic_guide_layout = null;
        activityPublishNewPost.topic_guide_text = null;
        activityPublishNewPost.topic_guide_close = null;
    }
}
