/*
 * Renders one notification row of three kinds (a new follower, a like on a post, a like on a
 * comment), choosing the kind from the bean's type string. bind first fills the shared header:
 * avatar, time and cover tint. It also sets avatarClickListener. Then one type-specific binder
 * sets the visible sections, the sentence text and itemClickListener, and finally bind attaches
 * itemClickListener to the whole row. The sentence's name segment and tap callback read both
 * listener fields, so the header must be bound before the sentence is built. Like rows decode
 * bean.data into a typed post or comment bean on every bind.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import skin.base.res.core.SkinManager;

import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.AlertDataBean;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentDetailActivity;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.user.MemberActions;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.alibaba.fastjson.JSON;

public class AlertViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.alert_item_avatar)
    AvatarView avatarView;
    @BindView(R.id.alert_item_time)
    TextView time;
    @BindView(R.id.alert_item_content)
    PostContentView contentView;
    @BindView(R.id.alert_item_cover)
    WebImageView cover;
    @BindView(R.id.alert_item_brief)
    TextView brief;
    @BindView(R.id.alert_item_data)
    View dataLayout;
    @BindView(R.id.alert_item_voice_cover)
    View voiceCover;
    @BindView(R.id.alert_item_attend)
    TextView attend;
    @BindView(R.id.alert_item_up)
    View up;

    /**
     * Rebuilt by bindHeader on each bind. It opens the member page of the bound member, and both
     * the avatar and the nickname segment of the sentence route their clicks to it.
     */
    private View.OnClickListener avatarClickListener;
    /**
     * Assigned by whichever type binder runs. The row click reads it, and so does the sentence's
     * tap callback, at tap time rather than when the callback is built.
     */
    private View.OnClickListener itemClickListener;

    public AlertViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Done once per holder, because the tint does not depend on the bound data.
        tintUpIcon();
    }

    private void tintUpIcon() {
        // up is declared as a plain View, so the tint is applied only when the layout makes it an
        // ImageView.
        if (up instanceof ImageView) {
            ((ImageView) up).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        }
    }

    public void bind(final AlertDataBean bean) {
        // A null bean or an empty type returns before anything is touched, so the row keeps its
        // previous content.
        if (bean == null || TextUtils.isEmpty(bean.type)) {
            return;
        }
        bindHeader(bean);
        // A type other than these three strings gets only the header.
        switch (bean.type) {
            case "attention":
                bindAttention(bean);
                break;
            case "post":
                bindPostLike(bean);
                break;
            case "rev":
                bindCommentLike(bean);
                break;
        }
        // Attached last so the row uses the listener the type binder has just created.
        itemView.setOnClickListener(itemClickListener);
    }

    private void bindHeader(final AlertDataBean bean) {
        avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.member == null) {
                    return;
                }
                MemberActivity.launch(itemView.getContext(), null, bean.member.id);
            }
        };
        // With no member the logged-out avatar is shown, and the avatar click listener above does
        // nothing.
        if (bean.member == null) {
            avatarView.showLoggedOutAvatar();
        } else {
            avatarView.bindKolInfo(ImageUrlBuilder.buildAvatar(bean.member, false), bean.member.kolInfo, bean.member.official == 1);
        }
        avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Rect rect) {
                // The Rect from the avatar callback is not used. The click is routed to the shared
                // listener so the avatar and the nickname behave alike.
                avatarClickListener.onClick(avatarView);
            }
        });
        // The time is scaled by 1000 before formatting, so a value of 90 becomes 90000. A time of
        // 0 means no time and clears the text.
        time.setText(bean.time == 0L ? "" : DateFormatter.format(bean.time * 1000L));
        // INVISIBLE rather than GONE keeps the time's space in the layout.
        time.setVisibility(bean.time == 0L ? View.INVISIBLE : View.VISIBLE);
        cover.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    private void bindAttention(final AlertDataBean bean) {
        // Follow rows hide the cover area and the up icon and show the follow button. The like
        // binders reverse these three visibilities, which matters because a recycled holder may
        // have shown another type before.
        dataLayout.setVisibility(View.GONE);
        up.setVisibility(View.GONE);
        attend.setVisibility(View.VISIBLE);
        // Without a member or a nickname, a fixed sentence with no clickable name is shown.
        if (bean.member == null || TextUtils.isEmpty(bean.member.nickName)) {
            contentView.setContent("有人关注了你", true, 2, null);
        } else {
            bindContentText(bean.member.nickName, " 关注了你");
        }
        // A followStatus of 0 or below, or no member at all, shows the follow button. With a null
        // member the click only shows a toast.
        if (null == bean.member || bean.member.followStatus <= 0) {
            attend.setBackground(SkinManager.getInstance().getDrawable(R.drawable.bg_profile_button_red));
            attend.setText("+ 关注");
            attend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.member != null) {
                        followMember(bean.member.id);
                    } else {
                        ToastUtil.show("用户信息获取失败");
                    }
                }
            });
        } else {
            // followStatus 2: both users follow each other
            if (bean.member.followStatus == 2) {
                attend.setBackground(SkinManager.getInstance().getDrawable(R.drawable.bg_profile_button_grey));
                attend.setText("互相关注");
                attend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmUnfollow(bean.member.id);
                    }
                });
            } else {
                // Any positive status other than 2 shows the plain followed label. Both followed
                // states open the unfollow confirmation on click.
                attend.setBackground(SkinManager.getInstance().getDrawable(R.drawable.bg_profile_button_grey));
                attend.setText("已关注");
                attend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmUnfollow(bean.member.id);
                    }
                });
            }
        }
        // Tapping the row opens the follower's member page, and does nothing when there is no
        // member.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.member != null) {
                    MemberActivity.launch(itemView.getContext(), null, bean.member.id);
                }
            }
        };
    }

    /**
     * Calls MemberActions.follow. Without a FragmentActivity context
     * it does nothing. The result is ignored, so the button changes only when the row is rebound.
     */
    private void followMember(final long memberId) {
        if (itemView.getContext() == null || !(itemView.getContext() instanceof FragmentActivity)) {
            return;
        }
        MemberActions.follow((FragmentActivity) itemView.getContext(), "message_tab", memberId, null,
                new MemberActions.StatusCallback() {
                    @Override
                    public void onResult(int followStatus) {
                    }
                });
    }

    /**
     * Works like followMember: it needs a FragmentActivity context and ignores the returned
     * status, so the button text changes only on a later rebind.
     */
    private void confirmUnfollow(final long memberId) {
        if (itemView.getContext() == null || !(itemView.getContext() instanceof FragmentActivity)) {
            return;
        }
        MemberActions.confirmUnfollow((FragmentActivity) itemView.getContext(), "message_tab", memberId,
                new MemberActions.StatusCallback() {
                    @Override
                    public void onResult(int followStatus) {
                    }
                });
    }

    private void bindCommentLike(final AlertDataBean bean) {
        dataLayout.setVisibility(View.VISIBLE);
        up.setVisibility(View.VISIBLE);
        attend.setVisibility(View.GONE);
        if (bean.member == null || TextUtils.isEmpty(bean.member.nickName)) {
            contentView.setContent("有人给你的评论点了赞", true, 2, null);
        } else {
            // For a count of 3 the prefix is " 等3人"; for a count of 1 or less it is a single
            // space. This keeps the nickname segment and the action text reading as one sentence.
            String actionDesc = new StringBuilder().append(bean.count > 1 ? " 等" + bean.count + "人" : " ")
                    .append("赞了你的评论").toString();
            bindContentText(bean.member.nickName, actionDesc);
        }
        // bean.data is turned back into JSON text and parsed as a CommentBean to get typed fields.
        // With no data the comment is null: no cover is shown and row clicks do nothing.
        final CommentBean commentBean = bean.data == null ? null : JSON.parseObject(bean.data.toJSONString(), CommentBean.class);
        if (commentBean == null) {
            bindCover((ServerImageBean) null, null);
        } else {
            // The first attached image takes priority. Without images, the comment text becomes
            // the brief.
            if (commentBean.serverImages == null || commentBean.serverImages.isEmpty()) {
                bindCover((ServerImageBean) null, commentBean.reviewContent);
            } else {
                bindCover(commentBean.serverImages.get(0), commentBean.reviewContent);
            }
        }
        // The voice marker shows only when the parsed comment has audio.
        voiceCover.setVisibility(commentBean == null || commentBean.audio == null ? View.GONE : View.VISIBLE);
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentBean != null) {
                    openComment(commentBean);
                }
            }
        };
    }

    private void openComment(CommentBean commentBean) {
        // There are three routes. If parentCommentId and sourceId are both zero, the post's slide
        // detail opens with the comment passed along. If both are non-zero, the comment detail
        // opens with the parent and source ids. If exactly one is non-zero, the plain comment
        // detail opens with only commentId and postId.
        if (commentBean.parentCommentId == 0 && commentBean.sourceId == 0) {
            ActivitySlideDetail.openFromNotify(itemView.getContext(), null,
                    commentBean.postId, commentBean, commentBean.commentId);
        } else if (commentBean.parentCommentId != 0 && commentBean.sourceId != 0) {
            CommentDetailActivity.startFromNotify(itemView.getContext(), commentBean,
                    commentBean.commentId, commentBean.parentCommentId, commentBean.sourceId, commentBean.postId,
                    HolderCreator.PostFromType.FROM_NOTIFY.fromValue);
        } else {
            CommentDetailActivity.start(itemView.getContext(), null,
                    commentBean.commentId, null, commentBean.postId, "", HolderCreator.PostFromType.FROM_NOTIFY.fromValue);
        }
    }

    private void bindPostLike(final AlertDataBean bean) {
        dataLayout.setVisibility(View.VISIBLE);
        up.setVisibility(View.VISIBLE);
        attend.setVisibility(View.GONE);
        if (bean.member == null || TextUtils.isEmpty(bean.member.nickName)) {
            contentView.setContent("有人给你的帖子点了赞", true, 2, null);
        } else {
            String actionDesc = new StringBuilder().append(bean.count > 1 ? " 等" + bean.count + "人" : " ")
                    .append("赞了你的帖子").toString();
            bindContentText(bean.member.nickName, actionDesc);
        }

        // The same JSON round trip as for comments, this time producing a PostDataBean.
        final PostDataBean post = bean.data == null ? null : JSON.parseObject(bean.data.toJSONString(), PostDataBean.class);
        if (post == null) {
            bindCover((ServerImageBean) null, null);
        } else {
            if (post.images == null || post.images.isEmpty()) {
                bindCover((ServerImageBean) null, post.content);
            } else {
                // The first image is used as the cover. Without images, the post text is shown as
                // the brief.
                bindCover(post.images.get(0), post.content);
            }
        }
        // content type 102 marks a voice post
        voiceCover.setVisibility(post == null || post.c_type != 102 ? View.GONE : View.VISIBLE);
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == post) {
                    return;
                }
                // A decoded post may lack a member. In that case it is given the logged-in
                // account's member info before opening, and stays null if no account is available.
                // The post object is changed in place, but it is parsed again on every bind.
                MemberInfoBean loginMember = CacheConfig.getAccountHelper().getMemberInfo();
                if (post.member == null && loginMember != null) {
                    post.member = loginMember;
                }
                ActivitySlideDetail.open(itemView.getContext(), post, post.postId, HolderCreator.PostFromType.FROM_NOTIFY.fromValue);
            }
        };
    }

    private void bindContentText(String nickName, String actionDesc) {
        // The nickname plus a trailing space becomes a coloured segment at offset 0, and its click
        // goes to avatarClickListener. That field must already be set by bindHeader.
        PostContentView.TextSegment nameSegment = new PostContentView.TextSegment(0, nickName + " ",
                SkinManager.getInstance().getColor(R.color.text_alert_item_name), avatarClickListener);
        // Taps on the rest of the text reach itemClickListener only when tapped, so a type binder
        // may assign that field after this call. Long presses do nothing.
        contentView.setContent(actionDesc, true, 2, new PostContentView.ClickCallback() {
            @Override
            public void onTap() {
                itemClickListener.onClick(contentView);
            }

            @Override
            public void onLongPress() {
            }
        }, nameSegment);
    }

    /**
     * Shows at most one of the cover image and the brief text: the image if one is given,
     * otherwise a non-empty brief, otherwise neither. For example, no image with brief "hi" hides
     * the cover and shows "hi".
     */
    private void bindCover(ServerImageBean bean, String brief) {
        if (null != bean) {
            cover.setVisibility(View.VISIBLE);
            this.brief.setVisibility(View.GONE);
            cover.setWebImage(ImageUrlBuilder.buildImage(bean.id, bean, 0));
        } else if (!TextUtils.isEmpty(brief)) {
            cover.setVisibility(View.GONE);
            this.brief.setVisibility(View.VISIBLE);
            this.brief.setText(brief);
        } else {
            cover.setVisibility(View.GONE);
            this.brief.setVisibility(View.GONE);
        }
    }
}
