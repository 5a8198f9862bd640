/*
 * Looks up every view of a comment row in the given source view by id and stores it on the
 * matching field of the holder. It keeps the holder so that unbind() can null the same fields
 * later. The constructor and unbind() must list the same fields: a field added to only one of them
 * is either never set or left holding its view. unbind() works once, and a second call throws.
 */
package cn.galbelor.zuiyouLite.ui.postdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommentUpShareView;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.LocalReviewLayout;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.ParentCommentView;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.ui.user.comment.MultiDraweeView;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.SoundWavePlayerView;
import cn.jzvd.JZVideoPlayerStandard;
import com.facebook.drawee.view.SimpleDraweeView;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

/**
 * Binds the views of a comment row onto the holder's fields, and clears them again in unbind().
 */
public class PostCommentViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(); a null value is what marks the binding as already
     * cleared.
     */
    private PostCommentViewHolder target;

    /**
     * Each lookup throws if its id is missing from source, and the typed lookups also throw if the
     * view is not of the named class. Any layout used here must therefore carry all these ids with
     * matching view types. The quoted text only names the field in that error.
     */
    public PostCommentViewHolder_ViewBinding(PostCommentViewHolder target, View source) {
        this.target = target;

        // Plain lookups return View, so these fields must be of a type that a View can be assigned
        // to.
        target.comment_item_layout = Utils.findRequiredView(source, R.id.comment_item_layout, "field 'comment_item_layout'");
        target.mainContentView = Utils.findRequiredView(source, R.id.main_content_layout, "field 'mainContentView'");
        target.comment_item_head_view = Utils.findRequiredView(source, R.id.comment_item_head_view, "field 'comment_item_head_view'");
        target.comment_item_head_line = Utils.findRequiredView(source, R.id.comment_item_head_line, "field 'comment_item_head_line'");
        target.comment_item_more_one = Utils.findRequiredViewAsType(source, R.id.comment_item_more_one, "field 'comment_item_more_one'", TextView.class);
        target.comment_item_more_two = Utils.findRequiredViewAsType(source, R.id.comment_item_more_two, "field 'comment_item_more_two'", TextView.class);
        target.comment_item_avatar_layout = Utils.findRequiredView(source, R.id.comment_item_avatar_layout, "field 'comment_item_avatar_layout'");
        // Several ids differ from their field names; here cmt_user_avatar fills avatarView.
        // Renaming a field changes only the left side, while renaming an id means changing the
        // layout and this line together.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.cmt_user_avatar, "field 'avatarView'", AvatarView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.comment_user_name, "field 'userName'", TextView.class);
        target.commentTag = Utils.findRequiredViewAsType(source, R.id.comment_tag, "field 'commentTag'", TextView.class);
        target.tagLayout = Utils.findRequiredView(source, R.id.comment_tag_layout, "field 'tagLayout'");
        target.tagIcon = Utils.findRequiredViewAsType(source, R.id.comment_tag_icon, "field 'tagIcon'", ImageView.class);
        // createTime is a TextView for the time text, not a number.
        target.createTime = Utils.findRequiredViewAsType(source, R.id.cmt_item_create_time, "field 'createTime'", TextView.class);
        target.upShareView = Utils.findRequiredViewAsType(source, R.id.reviews_up_share, "field 'upShareView'", CommentUpShareView.class);
        target.lineView = Utils.findRequiredView(source, R.id.view_line, "field 'lineView'");
        target.signView = Utils.findRequiredViewAsType(source, R.id.iv_role_sign, "field 'signView'", ImageView.class);
        target.sortIcon = Utils.findRequiredViewAsType(source, R.id.iv_sort_icon, "field 'sortIcon'", ImageView.class);
        target.point = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'point'", TextView.class);
        target.sortInfo = Utils.findRequiredViewAsType(source, R.id.tv_sort_info, "field 'sortInfo'", TextView.class);
        target.sortLayout = Utils.findRequiredView(source, R.id.layout_sort, "field 'sortLayout'");
        target.multiDrawView = Utils.findRequiredViewAsType(source, R.id.multi_draw_view, "field 'multiDrawView'", MultiDraweeView.class);
        target.moreReview = Utils.findRequiredViewAsType(source, R.id.tv_more_review, "field 'moreReview'", TextView.class);
        target.checkAllComment = Utils.findRequiredView(source, R.id.rl_check_all, "field 'checkAllComment'");
        target.checkPostDetail = Utils.findRequiredView(source, R.id.rl_check_post_detail, "field 'checkPostDetail'");
        target.replyButton = Utils.findRequiredView(source, R.id.reply_button, "field 'replyButton'");
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
        target.bottomLineA = Utils.findRequiredView(source, R.id.view_bottom_a, "field 'bottomLineA'");
        target.bottomLineB = Utils.findRequiredView(source, R.id.view_bottom_b, "field 'bottomLineB'");
        target.bottomLineC = Utils.findRequiredView(source, R.id.view_bottom_c, "field 'bottomLineC'");
        // Typed lookups cast to the project's own view classes, so a layout that uses a different
        // class fails here at bind time rather than later when the holder uses the view.
        target.subReview = Utils.findRequiredViewAsType(source, R.id.comment_subReview, "field 'subReview'", LocalReviewLayout.class);
        target.mediaContainer = Utils.findRequiredViewAsType(source, R.id.multi_draw_view_layout, "field 'mediaContainer'", AspectRatioFrameLayout.class);
        // The video player is looked up like every other view, so it must exist in the layout even
        // for comments without video.
        target.playerView = Utils.findRequiredViewAsType(source, R.id.multi_draw_view_player, "field 'playerView'", JZVideoPlayerStandard.class);
        target.postContentView = Utils.findRequiredViewAsType(source, R.id.comment_main_content_view, "field 'postContentView'", PostContentView.class);
        target.godIcon = Utils.findRequiredView(source, R.id.user_god_icon, "field 'godIcon'");
        target.godIconVideo = Utils.findRequiredView(source, R.id.user_god_icon_video, "field 'godIconVideo'");
        target.parentComment = Utils.findRequiredViewAsType(source, R.id.parent_sub_review_layout, "field 'parentComment'", ParentCommentView.class);
        target.soundWavePlayerView = Utils.findRequiredViewAsType(source, R.id.sound_wave_player, "field 'soundWavePlayerView'", SoundWavePlayerView.class);
        // The ad views are required too, so they must be present in every layout bound through
        // this class.
        target.comment_ad_download = Utils.findRequiredViewAsType(source, R.id.ad_download_button, "field 'comment_ad_download'", TextView.class);
        target.headView = Utils.findRequiredView(source, R.id.view_head, "field 'headView'");
        target.userRole = Utils.findRequiredViewAsType(source, R.id.iv_user_role, "field 'userRole'", ImageView.class);
        target.adMediaContainer = Utils.findRequiredView(source, R.id.ad_media_container, "field 'adMediaContainer'");
        target.adCover = Utils.findRequiredViewAsType(source, R.id.ad_cover, "field 'adCover'", SimpleDraweeView.class);
        // The id and the field name differ here as well; a change to either one must be matched in
        // the layout or the holder.
        target.ad_chuanshanjia = Utils.findRequiredView(source, R.id.ttad_style_label, "field 'ad_chuanshanjia'");
    }

    /**
     * Takes the holder into a local, clears this.target first and then nulls each field, so the
     * holder no longer refers to the row's views.
     */
    @Override
    public void unbind() {
        PostCommentViewHolder target = this.target;
        // A second call lands here because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Kept in the same order as the constructor, which makes a missing pair easy to spot when
        // fields are added.
        target.comment_item_layout = null;
        target.mainContentView = null;
        target.comment_item_head_view = null;
        target.comment_item_head_line = null;
        target.comment_item_more_one = null;
        target.comment_item_more_two = null;
        target.comment_item_avatar_layout = null;
        target.avatarView = null;
        target.userName = null;
        target.commentTag = null;
        target.tagLayout = null;
        target.tagIcon = null;
        target.createTime = null;
        target.upShareView = null;
        target.lineView = null;
        target.signView = null;
        target.sortIcon = null;
        target.point = null;
        target.sortInfo = null;
        target.sortLayout = null;
        target.multiDrawView = null;
        target.moreReview = null;
        target.checkAllComment = null;
        target.checkPostDetail = null;
        target.replyButton = null;
        target.rootView = null;
        target.bottomLineA = null;
        target.bottomLineB = null;
        target.bottomLineC = null;
        target.subReview = null;
        target.mediaContainer = null;
        target.playerView = null;
        target.postContentView = null;
        target.godIcon = null;
        target.godIconVideo = null;
        target.parentComment = null;
        target.soundWavePlayerView = null;
        target.comment_ad_download = null;
        target.headView = null;
        target.userRole = null;
        target.adMediaContainer = null;
        target.adCover = null;
        target.ad_chuanshanjia = null;
    }
}
