/*
 * Connects a UserCommentViewHolder to the views of its inflated item layout, and later releases
 * them. The constructor looks up each view by id and stores it in the matching holder field.
 * unbind first clears this binding's own target and then sets every one of those fields to null,
 * so the holder stops referring to the views. The holder's field names must match the ones
 * assigned here.
 */
package cn.galbelor.zuiyouLite.ui.user.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommentUpShareView;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.SoundWavePlayerView;

public class UserCommentViewHolder_ViewBinding implements Unbinder {
    private UserCommentViewHolder target;

    public UserCommentViewHolder_ViewBinding(UserCommentViewHolder target, View source) {
        this.target = target;

        // Each lookup is required. If the id is missing from the layout, or the view is not of the
        // stated class, ButterKnife throws, and the quoted field name is used in that error.
        target.parentView = Utils.findRequiredViewAsType(source, R.id.member_comment_item_parent, "field 'parentView'", CommentParentView.class);
        target.multiDrawView = Utils.findRequiredViewAsType(source, R.id.member_comment_item_images, "field 'multiDrawView'", MultiDraweeView.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.member_comment_item_content, "field 'contentView'", PostContentView.class);
        target.upShareView = Utils.findRequiredViewAsType(source, R.id.member_Comment_item_up_share, "field 'upShareView'", CommentUpShareView.class);
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.member_Comment_item_avatar, "field 'avatarView'", AvatarView.class);
        target.memberName = Utils.findRequiredViewAsType(source, R.id.member_Comment_item_name, "field 'memberName'", TextView.class);
        target.createTime = Utils.findRequiredViewAsType(source, R.id.member_Comment_item_ct, "field 'createTime'", TextView.class);
        target.godSign = Utils.findRequiredViewAsType(source, R.id.member_comment_item_god, "field 'godSign'", ImageView.class);
        // funView is the only field found without a class check; it is stored as a plain View.
        target.funView = Utils.findRequiredView(source, R.id.bottom_fun_view, "field 'funView'");
        target.soundWavePlayerView = Utils.findRequiredViewAsType(source, R.id.soundWavePlayerView, "field 'soundWavePlayerView'", SoundWavePlayerView.class);
    }

    @Override
    public void unbind() {
        UserCommentViewHolder target = this.target;
        // The target is cleared before the fields, so a second unbind call finds it null and
        // throws. Each binding can therefore be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.parentView = null;
        target.multiDrawView = null;
        target.contentView = null;
        target.upShareView = null;
        target.avatarView = null;
        target.memberName = null;
        target.createTime = null;
        target.godSign = null;
        target.funView = null;
        target.soundWavePlayerView = null;
    }
}
