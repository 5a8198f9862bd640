/*
 * Binds one entry of a user's comment list into a RecyclerView row: the author line, the up/share
 * bar, the comment text, the post it belongs to, up to nine images in a MultiDraweeView, and an
 * optional audio clip. bind runs the section binders first and then creates the shared click and
 * long-click listeners. The section callbacks read those fields only when an event fires, so they
 * always act on the comment bound last. Most taps end in openDetail, which picks between the
 * parent comment's detail screen and the post detail, while image taps open the preview with the
 * cells' global rectangles.
 */
package cn.galbelor.zuiyouLite.ui.user.comment;

import cn.galbelor.zuiyouLite.widget.image.ImageRequestConfig;
import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.json.comment.CommentListJson;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentActionManager;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentDetailActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommentUpShareView;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.SoundWavePlayerView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class UserCommentViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.bottom_fun_view)
    View funView;
    @BindView(R.id.member_Comment_item_avatar)
    AvatarView avatarView;
    @BindView(R.id.member_Comment_item_name)
    TextView memberName;
    @BindView(R.id.member_Comment_item_ct)
    TextView createTime;
    @BindView(R.id.member_comment_item_god)
    ImageView godSign;
    @BindView(R.id.member_Comment_item_up_share)
    CommentUpShareView upShareView;
    @BindView(R.id.member_comment_item_content)
    PostContentView contentView;
    @BindView(R.id.member_comment_item_parent)
    CommentParentView parentView;
    @BindView(R.id.member_comment_item_images)
    MultiDraweeView multiDrawView;
    @BindView(R.id.soundWavePlayerView)
    SoundWavePlayerView soundWavePlayerView;

    /**
     * Used to launch other screens; bindUpShare casts it to FragmentActivity, so the holder must
     * be created with one.
     */
    private Activity activity;

    /**
     * Both are reassigned at the end of every bind, and the section listeners dereference them at
     * event time, so a recycled row uses the comment bound last.
     */
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;

    public UserCommentViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        ButterKnife.bind(this, itemView);
    }

    public void bind(final CommentListJson.ComposeComment composeComment, boolean hideFun) {
        // When the comment is missing nothing is rebound, and the views keep whatever the row
        // showed before.
        if (composeComment == null || composeComment.comment == null) return;

        // 头像、昵称栏
        bindUser(composeComment.comment);
        bindUpShare(composeComment.comment);

        // 评论文字内容
        bindContent(composeComment);

        // 所属帖子
        bindParent(composeComment);

        // 图片
        bindImages(composeComment.comment);

        // 音频
        bindAudio(composeComment.comment);

        // Recreated on each bind so they capture the current composeComment; a long press anywhere
        // in the row opens the same comment menu.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommentActionManager.getInstance().showCommentMenu(activity, composeComment.comment);
                return true;
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(composeComment);
            }
        };

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(v);
                return true;
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });

        // The bottom function bar is hidden entirely, not just emptied, when the caller asks for
        // it.
        funView.setVisibility(hideFun ? View.GONE : View.VISIBLE);
    }

    private void bindUser(final CommentBean comment) {
        avatarView.bindKolInfo(ImageUrlBuilder.buildAvatar(comment,  false), comment.kolInfo, comment.reviewerType == 2);


        memberName.setText(comment.nickName);
        // createTime is in seconds: 1,500,000,000 becomes 1,500,000,000,000 ms for DateFormatter,
        // and a zero time hides the line.
        createTime.setVisibility(comment.createTime == 0 ? View.GONE : View.VISIBLE);
        createTime.setText(DateFormatter.format(comment.createTime * 1000L));
        // A non-empty kolInfo description replaces the time text and forces the line visible, even
        // when createTime is zero.
        if (comment.kolInfo != null && !TextUtils.isEmpty(comment.kolInfo.description)) {
            createTime.setText(comment.kolInfo.description);
            createTime.setVisibility(View.VISIBLE);
        }
        godSign.setVisibility(comment.isGod == 1 ? View.VISIBLE : View.GONE);

        avatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(v);
                return true;
            }
        });
        // The avatar and the name both open the author's member page by mid, and both of their
        // long presses lead to the shared comment menu.
        avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Rect bounds) {
                MemberActivity.launch(activity, null, comment.mid);
            }
        });

        memberName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(v);
                return true;
            }
        });
        memberName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberActivity.launch(activity, null, comment.mid);
            }
        });
    }

    private void bindUpShare(final CommentBean comment) {
        // The cast throws ClassCastException if the constructor was given an activity that is not
        // a FragmentActivity.
        upShareView.bind((FragmentActivity) activity, "member_detail", comment, "user");
        upShareView.setUpShareClickListener(new CommentUpShareView.OnUpShareClickListener() {
            @Override
            public void onAction(int ue) {

            }

            @Override
            public boolean onActionLongClick(View v) {
                // Only this path checks for a null listener; the other forwarders assume bind has
                // already set it.
                if (longClickListener != null) {
                    return longClickListener.onLongClick(v);
                }
                return false;
            }
        });
        upShareView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener.onLongClick(v);
            }
        });

    }

    private void bindContent(final CommentListJson.ComposeComment composeComment) {
        // An empty body hides the text view and skips the reply handling entirely.
        if (TextUtils.isEmpty(composeComment.comment.reviewContent)) {
            contentView.setVisibility(View.GONE);
            return;
        }

        contentView.setVisibility(View.VISIBLE);

        String contentToShow;
        PostContentView.TextSegment segment = null;
        // The reply form is used only when there is a parent comment and a source name: the text
        // gets the prefix plus a clickable segment naming the replied-to user, which opens that
        // user's page by sourceMemberId.
        if (composeComment.parentComment != null && !TextUtils.isEmpty(composeComment.comment.sourceName)) {
            contentToShow = composeComment.comment.reviewContent;
            View.OnClickListener memberClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberActivity.launch(itemView.getContext(), null, composeComment.comment.sourceMemberId);
                }
            };
            segment = new PostContentView.TextSegment(2, composeComment.comment.sourceName, skin.base.res.core.SkinManager.getInstance().getColor(R.color.text_laud_tread_check), memberClickListener);
            contentToShow = "回复：" + contentToShow;
        } else {
            contentToShow = composeComment.comment.reviewContent;
        }

        // Tapping the text opens the same detail as tapping the row, and a long press goes to the
        // shared comment menu.
        contentView.setContent(contentToShow, true, 4, new PostContentView.ClickCallback() {
            @Override
            public void onTap() {
                openDetail(composeComment);
            }

            @Override
            public void onLongPress() {
                longClickListener.onLongClick(contentView);
            }
        }, segment);
    }

    private void bindParent(final CommentListJson.ComposeComment composeComment) {
        parentView.setCommentParentValue(composeComment.post);
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(composeComment);
            }
        });
        parentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(v);
                return true;
            }
        });
    }

    private void bindImages(final CommentBean commentBean) {
        if (commentBean != null && commentBean.serverImages != null && !commentBean.serverImages.isEmpty()) {
            final List<ServerImageBean> images = commentBean.serverImages;

            for (final ServerImageBean image : images) {
                // Video images get their video data from commentVideos, looked up by the image id
                // as a string.
                if (image.imageIsVideo() && commentBean.commentVideos != null) {
                    image.videoBean = commentBean.commentVideos.get(image.id + "");
                }
            }

            multiDrawView.setVisibility(View.VISIBLE);

            // 评论图片
            List<String> imagesUrl = new ArrayList<>(images.size());
            for (ServerImageBean serverImage : images) {
                ImageRequestConfig imageUrlBuilder = ImageUrlBuilder.buildImage(serverImage.id, serverImage, 0);
                String url = imageUrlBuilder.getUrl();
                imagesUrl.add(url);
            }
            // The grid builds its own URLs from the beans and sets per-image badges.
            multiDrawView.setImageValues(images);
            multiDrawView.setOnItemClickListener(new MultiDraweeView.OnItemClickListener() {
                @Override
                public void onItemClick(int index, Rect rect) {
                    final Rect parentRect = new Rect();
                    // The grid's visible rectangle in global coordinates gives the offset that
                    // moves each cell's view-local bounds into that space for the preview.
                    multiDrawView.getGlobalVisibleRect(parentRect);

                    final List<ImageViewInfo> imageViews = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        Rect rectItem = multiDrawView.getItemBounds(i);

                        // The Rect is copied before shifting so the drawable's own bounds stay
                        // unchanged; a cell at (103, 0, 197, 94) in a grid whose visible rectangle
                        // starts at (30, 400) becomes (133, 400, 227, 494).
                        Rect rect2 = new Rect(rectItem);
                        rect2.top += parentRect.top;
                        rect2.bottom += parentRect.top;
                        rect2.left += parentRect.left;
                        rect2.right += parentRect.left;

                        ImageViewInfo imageViewInfo = new ImageViewInfo(images.get(i), rect2);
                        imageViewInfo.setReviewId(commentBean.commentId);
                        imageViewInfo.setPostId(commentBean.postId);
                        imageViewInfo.setOwnerType(2);
                        imageViews.add(imageViewInfo);
                    }

                    // The preview is told whether the tapped image is a GIF, with GIF-MP4 counted
                    // as one.
                    boolean isGif = commentBean.serverImages.get(index).imageIsGif() || commentBean.serverImages.get(index).imageIsGifMp4();
                    GPreviewBuilder.from((AppCompatActivity) multiDrawView.getContext())
                            .setData(imageViews)
                            .setCurrentIndex(index)
                            .setSingleFling(true)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start(commentBean.serverImages.get(index).id,
                                    commentBean.postId,
                                    commentBean.commentId, 0, commentBean.serverImages.size(), "userprofile", "review",
                                    isGif);
                }

                @Override
                public void onItemLongClick() {
                    longClickListener.onLongClick(multiDrawView);
                }
            });
            // A tap between or below the cells acts like a tap on the row and opens the detail.
            multiDrawView.setOnEmptyClickListener(new MultiDraweeView.OnEmptyClickListener() {
                @Override
                public void onEmptyClick() {
                    clickListener.onClick(multiDrawView);
                }
            });
        } else {
            // Rows without images hide the grid so a recycled row does not show the previous
            // comment's pictures.
            multiDrawView.setVisibility(View.GONE);
        }
    }

    private void bindAudio(final CommentBean comment) {
        // Hidden first so a recycled row never keeps a previous comment's player; it is shown
        // again only for a non-empty URL and a non-zero duration.
        soundWavePlayerView.setVisibility(View.GONE);

        if (comment == null || comment.audio == null
                || comment.audio.url == null || TextUtils.isEmpty(comment.audio.url) || comment.audio.dur == 0) {
            return;
        }
        soundWavePlayerView.setVisibility(View.VISIBLE);
        soundWavePlayerView.setOnSoundWavePlayerViewListener(new SoundWavePlayerView.PositionProvider() {
            @Override
            public int getPosition() {
                // Reports the row's adapter position when the player asks rather than at bind
                // time, so the value stays right after the list shifts.
                return getAdapterPosition();
            }
        });
        soundWavePlayerView.setAudio(comment.commentId, comment.audio);
    }


    private void openDetail(final CommentListJson.ComposeComment composeComment) {
        // By operator precedence this matches a null composeComment or a post whose delFlag is 1,
        // and both cases show the deleted-post toast.
        if (composeComment == null || composeComment.post != null && composeComment.post.delFlag == 1) {
            ToastUtil.show("帖子已被删除");
            return;
        }

        if (composeComment.comment == null && composeComment.post == null) {
            return;
        }

        // Replies open the parent comment's detail screen; otherwise the post detail opens, and
        // nothing happens when there is no post.
        if (composeComment.parentComment != null) {
            CommentDetailActivity.start(itemView.getContext(), composeComment.parentComment, composeComment.parentComment.commentId, null, composeComment.parentComment.postId, "user_detail", HolderCreator.PostFromType.FROM_USER_COMMENT.fromValue);
        } else {
            if (composeComment.post != null) {
                ActivitySlideDetail.open(itemView.getContext(), composeComment.post, composeComment.post.postId, null);
            }
        }
    }
}
