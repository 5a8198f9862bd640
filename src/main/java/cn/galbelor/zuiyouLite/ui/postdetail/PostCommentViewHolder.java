/*
 * Binds one comment row of a RecyclerView list onto views injected by ButterKnife; the row shows
 * either a normal comment or an ad placed in the same slot. Callers use bindComment for the plain
 * comment list and bindSortedComment for the post detail list. Both store the bean in comment,
 * build clickListener, run the shared helpers (bindClickListeners, bindUserInfo, a content binder,
 * bindImages, bindAudio) and end with updateUserRole. In bindSortedComment an ad row then
 * overwrites avatar, name and text, and hands a list of views to either the TTFeedAd or the
 * NativeMediaADData SDK. Holders are recycled, so the bind methods reset many visibilities and
 * listeners that an earlier item may have left behind.
 */
package cn.galbelor.zuiyouLite.ui.postdetail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.base.dns.LocalDnsResolver;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ad.tracking.AdReporter;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.data.post.ServerVideoBean;
import cn.galbelor.zuiyouLite.event.PostIdEvent;
import cn.galbelor.zuiyouLite.event.PostVoteEvent;
import cn.galbelor.zuiyouLite.event.SearchTagEvent;
import cn.galbelor.zuiyouLite.event.TopicEvent;
import cn.galbelor.zuiyouLite.event.CommentLikeEvent;
import cn.galbelor.zuiyouLite.report.reporter.VideoPlayReporter2;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentActionManager;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentDetailActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommentUpShareView;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.LocalReviewLayout;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.ParentCommentView;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.user.comment.MultiDraweeView;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.SoundWavePlayerView;
import cn.galbelor.zuiyouLite.widget.SpanTouchListener;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog2;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solvevio.advertisement.adbasic.bean.ADImage;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.bean.AdCodeMap;
import com.solvevio.advertisement.toutiao.feed.loader.TtFeedAdHolder;
import com.solvevio.advertisement.gdt.feed.implGDT.GDTNativeAdWrap;
import com.solvevio.advertisement.selfsupport.adbasic.implSelf.SelfFeedAdWrap;
import com.solvevio.liveeventbus.LiveEventBus;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import cn.jzvd.JZMediaManager;
import skin.base.res.core.SkinManager;
import com.facebook.drawee.drawable.ScalingUtils;
import cn.galbelor.base.util.NumberFormatUtil;

public class PostCommentViewHolder extends RecyclerView.ViewHolder {

    /**
     * Wrapper around the sub-review previews and the "view all" line. bindUserInfo hides it first
     * and shows it again only for non-top rows that have a first sub-review or a positive
     * subReviewCount in post detail mode.
     */
    @BindView(R.id.comment_item_layout)
    View comment_item_layout;
    /**
     * Main tap and long-press target of the row. bindClickListeners sends its taps to
     * clickListener and its long presses to longClickListener. In ad rows it is also one of the
     * views handed to the ad SDK.
     */
    @BindView(R.id.main_content_layout)
    View mainContentView;
    @BindView(R.id.comment_item_head_view)
    View comment_item_head_view;
    @BindView(R.id.comment_item_head_line)
    View comment_item_head_line;
    /**
     * First and second sub-review previews. Each is filled by bindSubReview from one of the first
     * two entries of subReviews, and a tap on either opens CommentDetailActivity.
     */
    @BindView(R.id.comment_item_more_one)
    TextView comment_item_more_one;
    @BindView(R.id.comment_item_more_two)
    TextView comment_item_more_two;
    @BindView(R.id.comment_item_avatar_layout)
    View comment_item_avatar_layout;


    /**
     * Its avatar click opens the member page of the comment author. In ad rows its inner avatar
     * image shows the ad avatar and is put in the ad clickable list.
     */
    @BindView(R.id.cmt_user_avatar)
    AvatarView avatarView;
    @BindView(R.id.comment_user_name)
    TextView userName;
    @BindView(R.id.comment_tag)
    TextView commentTag;
    @BindView(R.id.comment_tag_layout)
    View tagLayout;
    @BindView(R.id.comment_tag_icon)
    ImageView tagIcon;
    @BindView(R.id.cmt_item_create_time)
    TextView createTime;
    /**
     * Like and share bar. It is bound with "post_detail" or "comment_detail" depending on
     * isPostDetail, and setForbidRequest(true) is set on it for ad rows.
     */
    @BindView(R.id.reviews_up_share)
    CommentUpShareView upShareView;

    @BindView(R.id.view_line)
    View lineView;

    @BindView(R.id.iv_role_sign)
    ImageView signView;

    /**
     * Sort header pieces. Only bindSortedComment fills them, and only when hasHead is true;
     * headView holds them all.
     */
    @BindView(R.id.iv_sort_icon)
    ImageView sortIcon;
    @BindView(R.id.tv_point)
    TextView point;
    @BindView(R.id.tv_sort_info)
    TextView sortInfo;
    @BindView(R.id.layout_sort)
    View sortLayout;
    @BindView(R.id.multi_draw_view)
    MultiDraweeView multiDrawView;

    @BindView(R.id.tv_more_review)
    TextView moreReview;
    /**
     * A tap posts PostIdEvent when set up by bindComment and CommentLikeEvent when set up by
     * bindSortedComment; each event carries the post id.
     */
    @BindView(R.id.rl_check_all)
    View checkAllComment;
    @BindView(R.id.rl_check_post_detail)
    View checkPostDetail;
    @BindView(R.id.reply_button)
    View replyButton;
    @BindView(R.id.root_view)
    View rootView;

    /**
     * At most one of these three bottom lines is visible, chosen by handleSpaceWithBottom from
     * topicOrderType.
     */
    @BindView(R.id.view_bottom_a)
    View bottomLineA;
    @BindView(R.id.view_bottom_b)
    View bottomLineB;
    @BindView(R.id.view_bottom_c)
    View bottomLineC;

    @BindView(R.id.comment_subReview)
    LocalReviewLayout subReview;
    /**
     * Its aspect ratio is set by bindImages from the image count, and playInlineVideo replaces it
     * with the video's own ratio once a single video starts inline.
     */
    @BindView(R.id.multi_draw_view_layout)
    AspectRatioFrameLayout mediaContainer;
    @BindView(R.id.multi_draw_view_player)
    JZVideoPlayerStandard playerView;

    /**
     * Shows the comment text with a fold limit, or the ad title in ad rows.
     */
    @BindView(R.id.comment_main_content_view)
    PostContentView postContentView;
    @BindView(R.id.user_god_icon)
    View godIcon;
    @BindView(R.id.user_god_icon_video)
    View godIconVideo;

    @BindView(R.id.parent_sub_review_layout)
    ParentCommentView parentComment;

    @BindView(R.id.sound_wave_player)
    SoundWavePlayerView soundWavePlayerView;

    /**
     * Ad action button. setAdButton writes its text and tag, and the TTFeedAd click reports read
     * that tag back through getTag().
     */
    @BindView(R.id.ad_download_button)
    TextView comment_ad_download;

    @BindView(R.id.view_head)
    View headView;
    @BindView(R.id.iv_user_role)
    ImageView userRole;

    /**
     * Last bean bound. updateUserRole reads it, and so does the TTFeedAd onAdShow callback, which
     * may fire long after the bind call.
     */
    private CommentBean comment;
    /**
     * False for bindComment and true for bindSortedComment. It must be set before bindUserInfo
     * runs, because that method reads it to pick the upShareView label and to decide on the "view
     * all" text.
     */
    private boolean isPostDetail;
    /**
     * Receives onItemSelected(nickname, commentId) from the tap handler built in bindComment. When
     * it is null, those taps do nothing.
     */
    private ResultCallback2 commentActionListener;
    /**
     * Built by bindClickListeners to open the comment menu. The view handlers read this field when
     * the event fires, so getAdClickableViews setting it to null turns off the menu on every
     * handler of that row.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Rebuilt on each bind. Most handlers read the field at tap time, but
     * parentComment.setClickListener receives the value held at bind time.
     */
    private View.OnClickListener clickListener;
    //------ad related - start
    private WeakReference<AdBasicInfo> adInfoRef;
    /**
     * Set to true when an ad row finishes binding and to false on the non-ad path of
     * bindSortedComment.
     */
    private boolean adBound;
    @BindView(R.id.ad_media_container)
    View adMediaContainer;
    @BindView(R.id.ad_cover)
    SimpleDraweeView adCover;
    @BindView(R.id.ttad_style_label)
    View ad_chuanshanjia;                //穿山甲来源标记
    //------ad related - end

    private FragmentActivity activity;

    public PostCommentViewHolder(View itemView, FragmentActivity activity) {
        super(itemView);
        this.activity = activity;
        ButterKnife.bind(this, itemView);

    }

    /**
     * Re-reads the cover placeholder colour and the container foreground from SkinManager on each
     * ad bind. The foreground is set only when the media container really is a FrameLayout.
     */
    private void applySkinPlaceholders() {
        adCover.getHierarchy().setPlaceholderImage(SkinManager.getInstance().getDrawable(R.color.image_placeholder));
        if (adMediaContainer instanceof FrameLayout) {
            ((FrameLayout) adMediaContainer).setForeground(SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model));
        }
    }

    /**
     * Fills a row for the plain comment list. Order matters here: clickListener and isPostDetail
     * are set first, bindClickListeners then creates longClickListener, and only after that are
     * both listeners passed to parentComment by value.
     */
    public void bindComment(final CommentBean commentBean, final long postId, final PostDataBean postDataBean, boolean isTop, boolean showPostInfo, boolean showCheckAll, final String pageName) {
        // Returns before any view is touched, so a null bean leaves the previous item's contents
        // on screen.
        if (commentBean == null) return;
        comment = commentBean;
        // A tap forwards the nickname and comment id to commentActionListener.
        clickListener = v -> {
            if (commentActionListener != null) {
                commentActionListener.onItemSelected(commentBean.nickName, commentBean.commentId);
            }
        };

        // Must come before bindUserInfo, which reads isPostDetail.
        isPostDetail = false;
        // Also creates longClickListener, which the long-press handlers below and parentComment
        // depend on.
        bindClickListeners(commentBean);
        bindHeaderLinks(commentBean, postDataBean, isTop, showPostInfo);
        bindUserInfo(commentBean, postDataBean, isTop, pageName);
        bindContent(commentBean, postId, isTop);
        bindImages(commentBean);
        bindAudio(commentBean);
        // When shown, the "check all" view opens the full list through PostIdEvent. A long press
        // reuses the comment menu and returns false while longClickListener is null.
        if (showCheckAll) {
            checkAllComment.setVisibility(View.VISIBLE);
            checkAllComment.setOnClickListener(v -> EventBus.getDefault().post(new PostIdEvent(postId)));
            checkAllComment.setOnLongClickListener(v -> {
                if (PostCommentViewHolder.this.longClickListener != null) {
                    PostCommentViewHolder.this.longClickListener.onLongClick(v);
                    return true;
                }
                return false;
            });
        } else {
            checkAllComment.setVisibility(View.GONE);
        }

        // subComment is the quoted parent comment. parentComment receives it together with the
        // current adapter position and both row listeners.
        if (commentBean.subComment == null) {
            parentComment.setVisibility(View.GONE);
        } else {
            parentComment.setVisibility(View.VISIBLE);
            parentComment.setData(commentBean.subComment, getAdapterPosition());
            parentComment.setLongClickListener(longClickListener);
            parentComment.setClickListener(clickListener);
        }
        // Runs last because it reads the comment field set above and sets the role badge and
        // avatar stroke.
        updateUserRole();
    }

    /**
     * For a top row the head line is shown and the divider above the row is hidden; other rows get
     * the opposite. headView is always hidden here, since only bindSortedComment shows the sort
     * header.
     */
    private void bindHeaderLinks(CommentBean commentBean, PostDataBean
            postDataBean, boolean isTop, boolean showPostInfo) {
        comment_item_head_line.setVisibility(isTop ? View.VISIBLE : View.GONE);
        lineView.setVisibility(isTop ? View.GONE : View.VISIBLE);
        headView.setVisibility(View.GONE);

        if (showPostInfo) {
            checkPostDetail.setVisibility(View.VISIBLE);
            // Opens ActivitySlideDetail with the full postDataBean when it is present. Otherwise
            // it passes only commentBean.postId and lets the detail screen work from the id.
            checkPostDetail.setOnClickListener(v -> {
                //查看详情；
                if (postDataBean == null) {
                    ActivitySlideDetail.open(itemView.getContext(), null, commentBean.postId, null);
                } else {
                    ActivitySlideDetail.open(itemView.getContext(), postDataBean, postDataBean.postId, null);
                }
            });
            checkPostDetail.setOnLongClickListener(v -> {
                if (PostCommentViewHolder.this.longClickListener != null) {
                    PostCommentViewHolder.this.longClickListener.onLongClick(v);
                    return true;
                }
                return false;
            });
        } else {
            checkPostDetail.setVisibility(View.GONE);
        }

    }

    /**
     * Fills a row for the post detail list. The order is: sort header, then the normal comment
     * bind, then, when isAd is 1, an ad overlay that overwrites the name, avatar, text and click
     * handling, or else a reset of every ad-only view.
     */
    public void bindSortedComment(final CommentBean commentBean, final PostDataBean postDataBean, boolean hasHead, final int topicOrderType,
                                  boolean showCheckAll, boolean isHot, String pageName) {
        // Restores full size first, because a previous ad bind may have collapsed this recycled
        // row with setItemShown(false).
        setItemShown(true);
        // Hidden by default; only the ad branch below shows the download button again.
        comment_ad_download.setVisibility(View.GONE);
        if (hasHead) {
            sortIcon.setImageResource(isHot ? R.mipmap.icon_comment_hot : R.mipmap.icon_comment_new);
            sortInfo.setText(isHot ? "最热" : "最新");
            headView.setVisibility(View.VISIBLE);
            // A tap on the sort header posts a TopicEvent carrying the post id, or 0 when
            // postDataBean is null.
            sortLayout.setOnClickListener(v -> EventBus.getDefault().post(new TopicEvent(postDataBean == null ? 0 : postDataBean.postId)));
        } else headView.setVisibility(View.GONE);

        // The header is handled before this null check, so a null bean still updates the header
        // but leaves the rest of the row as it was.
        if (commentBean == null) return;
        comment = commentBean;

        // A comment with no sub-reviews, no local review and an empty reviewIdList opens the
        // detail screen only when its text is folded (isEllipsized); otherwise it posts a
        // SearchTagEvent with nickname, comment id and post id. A comment with any replies always
        // opens CommentDetailActivity.
        clickListener = v -> {
            if (commentBean.subReviewCount <= 0 && commentBean.localReview == null &&
                    (commentBean.reviewIdList == null || commentBean.reviewIdList.isEmpty())) {
                boolean hasSelectedText = postContentView != null && postContentView.isEllipsized();
                if (hasSelectedText) {
                    CommentDetailActivity.start(activity, commentBean, commentBean.commentId,
                            postDataBean, postDataBean.postId, "post_detail", pageName);
                } else {
                    EventBus.getDefault().post(new SearchTagEvent(commentBean.nickName, commentBean.commentId, commentBean.postId));
                }
            } else {
                CommentDetailActivity.start(activity, commentBean, commentBean.commentId,
                        postDataBean, postDataBean.postId, "post_detail", pageName);
            }

        };

        isPostDetail = true;
        bindClickListeners(commentBean);
        bindUserInfo(commentBean, postDataBean, false, pageName);
        // Unlike bindComment, this path uses bindReviewContent, which adds no "reply to" prefix.
        bindReviewContent(commentBean);
        bindImages(commentBean);
        bindAudio(commentBean);
        subReview.setSubReview(comment);
        // topicOrderType picks which bottom line shows, for example 2 shows only bottomLineB.
        handleSpaceWithBottom(topicOrderType);
        if (showCheckAll) {
            checkAllComment.setVisibility(View.VISIBLE);
            // When shown, a tap posts CommentLikeEvent with the post id, or 0 when postDataBean is
            // null.
            checkAllComment.setOnClickListener(v -> EventBus.getDefault().post(new CommentLikeEvent(postDataBean == null ? 0 : postDataBean.postId)));
            checkAllComment.setOnLongClickListener(v -> {
                if (PostCommentViewHolder.this.longClickListener != null) {
                    PostCommentViewHolder.this.longClickListener.onLongClick(v);
                    return true;
                }
                return false;
            });
        } else {
            checkAllComment.setVisibility(View.GONE);
        }

        // Ad rows go through the normal comment bind above first, and the block below then
        // overwrites the fields that differ.
        if (commentBean.isAd == 1) {

            applySkinPlaceholders();

            if (commentBean.adBasicInfo != null) {
                // Removes the long-press handler from the like and share bar so the comment menu
                // cannot open on an ad row.
                upShareView.setOnLongClickListener(null);
                final AdBasicInfo adBasicInfo = commentBean.adBasicInfo;
                setItemShown(true);

                // The ad_stock event is reported whenever extra exists, before the adCore type is
                // checked, so ad types that get collapsed below are counted too.
                if (adBasicInfo.extra != null) {
                    AdReporter.getInstance().reportAdEvent("ad_stock", "review",
                            0L, 0, "", adBasicInfo.extra, adBasicInfo.adActionsLimit);
                }

                // Only the TtFeedAdHolder and GDTNativeAdWrap cores are wired up. Any other core
                // collapses the row and returns before impressions are reported or the avatar,
                // name and text are replaced.
                if (adBasicInfo.adCore instanceof TtFeedAdHolder) {
                    // getAdClickableViews also sets longClickListener to null as a side effect.
                    // bindTTAdInteraction adds adMediaContainer to the list before registering it.
                    bindTTAdInteraction(adBasicInfo, getAdClickableViews(), getAdDownloadViews());
                    bindTTAdCover(adBasicInfo, adCover);
                    ad_chuanshanjia.setVisibility(View.VISIBLE);
                } else if (adBasicInfo.adCore instanceof GDTNativeAdWrap) {
                    bindGdtAdClicks(adBasicInfo, getAdClickableViews(), getAdDownloadViews());
                    bindGdtAdCover(adBasicInfo, adCover);
                    ad_chuanshanjia.setVisibility(View.GONE);
                } else {
                    setItemShown(false);
                    return;
                }

                // The bind-time impression needs adCore, adTypeCode and extra to be non-null. A
                // SelfFeedAdWrap that carries inMobiAdInfo uses the reporting variant that takes
                // its callback.
                if (adBasicInfo != null && adBasicInfo.adCore != null && adBasicInfo.adTypeCode != null && adBasicInfo.extra != null) {
                    if (adBasicInfo.adCore instanceof SelfFeedAdWrap &&
                            ((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo != null) {
                        AdReporter.getInstance().reportAdEventWithCallback("ad_impression", "review",
                                adBasicInfo.getAId(), adBasicInfo.adTypeCode.mode, adBasicInfo.adTypeCode.adslot,
                                adBasicInfo.extra, ((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo.callback, adBasicInfo.adActionsLimit);
                    } else {
                        AdReporter.getInstance().reportAdEvent("ad_impression", "review",
                                adBasicInfo.getAId(), adBasicInfo.adTypeCode.mode, adBasicInfo.adTypeCode.adslot,
                                adBasicInfo.extra, adBasicInfo.adActionsLimit);
                    }
                }

                // Overwrites the avatar and nickname that bindUserInfo wrote for the underlying
                // bean, falling back to a fixed name when source is empty.
                avatarView.getAvatar().setImageResource(R.drawable.avatar_ad);
                userName.setText(TextUtils.isEmpty(adBasicInfo.source) ? "瑟瑟发抖广告狗" : adBasicInfo.source);

                // The ad title replaces the comment text; an empty title hides the text view.
                if (TextUtils.isEmpty(adBasicInfo.title)) postContentView.setVisibility(View.GONE);
                else {
                    postContentView.setContent(adBasicInfo.title, false, 0, null);
                    postContentView.setVisibility(View.VISIBLE);
                }

                // Keeps only a weak reference, so the holder does not keep the ad object alive.
                // isBoundAd uses this reference to ignore download callbacks meant for an ad that
                // is no longer bound here.
                adInfoRef = new WeakReference<>(adBasicInfo);
                adBound = true;
                // Sets a display count derived from the ad's hash. For example, a hashCode of 1234
                // gives 1234 % 400 = 34, plus 100 = 134. The value is written to both likeCount
                // and upCount before upShareView is bound again with it.
                commentBean.likeCount = commentBean.upCount = adBasicInfo.hashCode() % 400 + 100;
                upShareView.bind(activity, isPostDetail ? "post_detail" : "comment_detail", commentBean, "");
                // Rebinds the like and share bar with the new count and sets
                // setForbidRequest(true) on it; the non-ad branch below sets it back to false.
                upShareView.setForbidRequest(true);

                comment_ad_download.setVisibility(View.VISIBLE);
                adMediaContainer.setVisibility(View.VISIBLE);

                setItemShown(true);

            } else {
                // An ad flag with no adBasicInfo hides the row entirely.
                setItemShown(false);
            }
        } else {
            // Clears every ad-only view and state field that a recycled ad row may still carry, so
            // an old download button, weak reference or forbid flag does not carry over to a
            // normal comment.
            comment_ad_download.setVisibility(View.GONE);
            adInfoRef = null;
            adBound = false;
            upShareView.setForbidRequest(false);
            adMediaContainer.setVisibility(View.GONE);
        }
        updateUserRole();
    }

    /**
     * Each topicOrderType value from 1 to 3 shows exactly one line; any other value, such as 0,
     * hides all three.
     */
    private void handleSpaceWithBottom(int topicOrderType) {
        bottomLineA.setVisibility(topicOrderType == 1 ? View.VISIBLE : View.GONE);
        bottomLineB.setVisibility(topicOrderType == 2 ? View.VISIBLE : View.GONE);
        bottomLineC.setVisibility(topicOrderType == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * 交互容器 点击事件
     */
    private void bindClickListeners(CommentBean commentBean) {
        // Rebuilt on each bind so the menu always opens for the current bean.
        longClickListener = v -> {
            CommentActionManager.getInstance().showCommentMenu(activity, commentBean);
            return true;
        };

        // Returns false while longClickListener is null (as in ad rows), so the long press is not
        // consumed.
        mainContentView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onLongClick(v);
                return true;
            }
            return false;
        });

        // Looks up clickListener at tap time, so whichever bind method ran last decides what a tap
        // does.
        mainContentView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    /**
     * Fills the header (badges, avatar, name, tag, time), the like bar, the sub-review previews,
     * the role icon, the point badge and the reply button. Every view it touches is set on both
     * branches or hidden first, so a recycled row does not show stale state.
     */
    private void bindUserInfo(CommentBean commentBean, PostDataBean
            postDataBean, boolean isTop, String pageName) {
        //神评 标识
        if (commentBean.commentVideos != null && commentBean.commentVideos.size() > 0) {
            godIconVideo.setVisibility(commentBean.isGod == 1 ? View.VISIBLE : View.GONE);
            godIcon.setVisibility(View.GONE);
        } else {
            godIcon.setVisibility(commentBean.isGod == 1 ? View.VISIBLE : View.GONE);
            godIconVideo.setVisibility(View.GONE);
        }
        // 头像
        avatarView.bindKolInfo(ImageUrlBuilder.buildAvatar(commentBean, false), commentBean.kolInfo, false);
        // For reviewer types 3 to 5 the KOL decorations are removed, because updateUserRole draws
        // its own role badge and stroke for those types.
        if (commentBean.kolInfo != null && (commentBean.reviewerType == 3 || commentBean.reviewerType == 4 || commentBean.reviewerType == 5)) {
            avatarView.hideKolViews();
        }

        userName.setText(commentBean.nickName);

        // 用户标签
        if (TextUtils.isEmpty(commentBean.commentTag)) {
            tagLayout.setVisibility(View.GONE);
        } else {
            // The tag icon is tinted with the current skin colour each time a tag is shown.
            tagLayout.setVisibility(View.VISIBLE);
            tagIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
            commentTag.setText(commentBean.commentTag);
        }

        avatarView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onLongClick(v);
                return true;
            }
            return false;
        });

        // A tap on the avatar or the name opens the member page for commentBean.mid.
        avatarView.setOnAvatarClickListener(rect -> MemberActivity.launch(itemView.getContext(), null, commentBean.mid));
        userName.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onLongClick(v);
                return true;
            }
            return false;
        });
        userName.setOnClickListener(v -> MemberActivity.launch(itemView.getContext(), null, commentBean.mid));

        // Hidden first, then shown with the formatted time when createTime is non-zero. createTime
        // is in seconds and is multiplied by 1000 for DateFormatter; for example, 1,500,000,000
        // becomes 1,500,000,000,000 ms.
        createTime.setVisibility(View.GONE);
        if (commentBean.createTime != 0) {
            String dateTime = commentBean.createTime == 0 ? "" : DateFormatter.format(commentBean.createTime * 1000L);
            createTime.setText(dateTime);
            createTime.setVisibility(View.VISIBLE);
        }
        // A non-empty KOL description replaces the time text in the same view.
        if (commentBean.kolInfo != null && !TextUtils.isEmpty(commentBean.kolInfo.description)) {
            createTime.setText(commentBean.kolInfo.description);
            createTime.setVisibility(View.VISIBLE);
        }

        //upShareView
        upShareView.bind(activity, isPostDetail ? "post_detail" : "comment_detail", commentBean, "");
        // onAction is empty; only long presses are forwarded, and they return the result of
        // longClickListener, or false when it is null.
        upShareView.setUpShareClickListener(new CommentUpShareView.OnUpShareClickListener() {
            @Override
            public void onAction(int action) {
            }

            @Override
            public boolean onActionLongClick(View view) {
                if (longClickListener != null) {
                    return longClickListener.onLongClick(view);
                }
                return false;
            }
        });

        // All three are hidden before the sub-review logic runs, so a recycled row cannot keep
        // previews from an earlier comment.
        comment_item_layout.setVisibility(View.GONE);
        comment_item_more_one.setVisibility(View.GONE);
        comment_item_more_two.setVisibility(View.GONE);

        // Top rows skip the sub-review previews, the "view all" text and the wrapper handlers
        // entirely.
        if (!isTop) {
            if (commentBean.subReviews != null) {
                // Only the first entry makes the wrapper visible. A second entry on its own fills
                // comment_item_more_two but stays inside a hidden wrapper unless the count check
                // below shows it.
                if (commentBean.subReviews.size() > 0 && commentBean.subReviews.get(0) != null) {
                    bindSubReview(comment_item_more_one, commentBean.subReviews.get(0));
                    comment_item_more_one.setVisibility(View.VISIBLE);
                    comment_item_more_one.setOnClickListener(v -> {
                        CommentDetailActivity.start(itemView.getContext(), commentBean, commentBean.commentId,
                                postDataBean, postDataBean == null ? 0 : postDataBean.postId, "post_detail", pageName);

                    });
                    comment_item_layout.setVisibility(View.VISIBLE);
                }
                if (commentBean.subReviews.size() > 1 && commentBean.subReviews.get(1) != null) {
                    bindSubReview(comment_item_more_two, commentBean.subReviews.get(1));
                    comment_item_more_two.setVisibility(View.VISIBLE);
                    comment_item_more_two.setOnClickListener(v -> {
                        CommentDetailActivity.start(itemView.getContext(), commentBean, commentBean.commentId,
                                postDataBean, postDataBean == null ? 0 : postDataBean.postId, "post_detail", pageName);
                    });
                }
            }

            // Shown only in post detail mode. For example, a subReviewCount of 12 gives the text
            // "查看全部12条评论 >", and the wrapper becomes visible even when no preview was filled.
            if (commentBean.subReviewCount > 0 && isPostDetail) {
                moreReview.setVisibility(View.VISIBLE);
                comment_item_layout.setVisibility(View.VISIBLE);

                String moreStr = "查看全部" + commentBean.subReviewCount + "条评论 >";
                moreReview.setText(moreStr);
            } else {
                moreReview.setVisibility(View.GONE);
            }

            comment_item_layout.setOnClickListener(v -> CommentDetailActivity.start(itemView.getContext(),
                    commentBean, commentBean.commentId,
                    postDataBean, postDataBean == null ? 0 : postDataBean.postId, "post_detail", pageName));
            comment_item_layout.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.onLongClick(v);
                    return true;
                }
                return false;
            });
        }


        //角色
        switch (commentBean.reviewerType) {
            // Reviewer types 1 and 2 each show their own role icon, tinted with the skin colour;
            // other types hide signView. Types 3 to 5 are handled separately in updateUserRole.
            case 1: {
                signView.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_role_louzhu);
                if (drawable != null)
                    drawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
                signView.setImageDrawable(drawable);
                break;
            }
            case 2: {
                signView.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_role_guanfang);
                if (drawable != null)
                    drawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
                signView.setImageDrawable(drawable);
                break;
            }
            default: {
                signView.setVisibility(View.GONE);
            }
        }

        // The point badge is hidden when the point is 0 or below, or when ConfigManager asks for
        // points to be removed. Otherwise getPointBackground picks the colour band and
        // NumberFormatUtil formats the value.
        if (commentBean.point <= 0 || ConfigManager.getInstance().shouldRemovePoint()) {
            point.setVisibility(View.GONE);
        } else {
            point.setVisibility(View.VISIBLE);
            point.setBackground(getPointBackground(commentBean.point));
            point.setText(NumberFormatUtil.format(commentBean.point));
        }

        // vis is 1 (button hidden) as soon as the comment has any reply, such as a subReviewCount
        // of 3 or a non-empty reviewIdList, or when ActivitySlideDetail.showReplyButton is false.
        // The button shows only for a comment with no replies while that flag is true.
        int vis = commentBean.subReviewCount > 0 || commentBean.localReview != null ||
                (commentBean.reviewIdList != null && !commentBean.reviewIdList.isEmpty()) ||
                !ActivitySlideDetail.showReplyButton ? 1 : 0;
        replyButton.setVisibility(vis == 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Maps the point to one of five backgrounds: 1 to 99, below 500, below 2000, below 10000, and
     * 10000 or more. For example, 1500 fails the first two tests and gets bg_review_point_b. The
     * only caller passes positive points.
     */
    private Drawable getPointBackground(int point) {
        if (point > 0 && point < 100) {
            return itemView.getContext().getResources().getDrawable(R.drawable.bg_review_point_g);
        } else if (point < 500) {
            return itemView.getContext().getResources().getDrawable(R.drawable.bg_review_point_bg);
        } else if (point < 2000) {
            return itemView.getContext().getResources().getDrawable(R.drawable.bg_review_point_b);
        } else if (point < 10000) {
            return itemView.getContext().getResources().getDrawable(R.drawable.bg_review_point_p);
        } else {
            return itemView.getContext().getResources().getDrawable(R.drawable.bg_review_point_o);
        }
    }

    /**
     * Builds the preview text "name : content". A MemberLinkSpan over the name opens that member's
     * page, and an optional role icon sits right after the name.
     */
    private void bindSubReview(TextView tv, CommentBean.SubReview subReview) {
        String name = subReview.memberName;
        String text = name + " : " + subReview.reviewContent;

        // From API 17 on, the text is forced to left-to-right layout and start alignment. On API
        // 23 and above the text direction follows the first strong character, with left-to-right
        // as the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                tv.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
            else
                tv.setTextDirection(View.TEXT_DIRECTION_LTR);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tv.setGravity(Gravity.LEFT);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(text);
        // The span captures the sub-review's mid, so each preview links to its own author, not to
        // the comment author.
        MemberLinkSpan memberLinkSpan = new MemberLinkSpan(activity, subReview.mid);
        if (name != null) {
            final int nameLength = name.length();
            // Covers characters 0 to nameLength. For example, the name "Al" with content "hi"
            // gives "Al : hi", and the link covers "Al".
            spannable.setSpan(memberLinkSpan, 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            Drawable drawable;
            ImageSpan imageSpan;
            switch (subReview.reviewerType) {
                case 1://楼主
                    drawable = activity.getResources().getDrawable(R.drawable.icon_role_louzhu);
                    drawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 1.0F), (int) (drawable.getIntrinsicHeight() * 1.0F));
                    imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    // The ImageSpan covers index nameLength, which is the space before the colon,
                    // so the icon takes that space's place. In "Al : hi" the icon replaces the
                    // character at index 2.
                    spannable.setSpan(imageSpan, nameLength, nameLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 2://官方
                    drawable = activity.getResources().getDrawable(R.drawable.icon_role_guanfang);
                    drawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);

                    // The role icon for type 2 is drawn at 90% of its intrinsic size, while the
                    // type 1 icon keeps its full size.
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.9F), (int) (drawable.getIntrinsicHeight() * 0.9F));
                    imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    spannable.setSpan(imageSpan, nameLength, nameLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    break;
                default:
                    break;
            }


        }
        tv.setText(spannable);
        // The touch listener is handed the same spannable that holds the member span, so touches
        // on the name can be matched to that span.
        tv.setOnTouchListener(new SpanTouchListener(spannable));
    }

    /**
     * 评论正文
     */
    private void bindContent(CommentBean commentBean, long postId, boolean isTop) {
        // The text is hidden only when both the content and the reply target name are empty. A
        // reply with an empty body still shows its prefix.
        boolean hidden = TextUtils.isEmpty(commentBean.reviewContent) && TextUtils.isEmpty(commentBean.sourceName);
        if (hidden) {
            postContentView.setVisibility(View.GONE);
        } else {
            postContentView.setVisibility(View.VISIBLE);

            // A reply to a reply names the member it answers: "回复 name：text".
            String content = commentBean.reviewContent;
            PostContentView.TextSegment[] segments = {};
            // A comment answering someone other than the post gets a prefix. For example, content
            // "ok" with sourceName "Bo" becomes "回复 ok", and a single segment carries "Bo：" in
            // link colour; tapping it opens sourceMemberId.
            if (commentBean.sourceId != postId && !TextUtils.isEmpty(commentBean.sourceName)) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MemberActivity.launch(itemView.getContext(), null, commentBean.sourceMemberId);
                    }
                };
                PostContentView.TextSegment segment = new PostContentView.TextSegment(
                        3,
                        commentBean.sourceName + "：",
                        SkinManager.getInstance().getColor(R.color.color_427eb3),
                        onClickListener);
                segments = new PostContentView.TextSegment[]{segment};
                // A null body becomes an empty string here, so the prefix is never followed by the
                // word null.
                content = "回复 " + (content == null ? "" : content);
            }


            postContentView.setEllipseClickable(true);
            // The second argument folds the text only for non-top rows. A tap on the text goes to
            // clickListener, read at tap time.
            postContentView.setContent(content, !isTop, 4, new PostContentView.ClickCallback() {
                @Override
                public void onTap() {
                    if (clickListener != null) clickListener.onClick(postContentView);

                }

                @Override
                public void onLongPress() {
                }
            }, segments);

            // A long press on the text opens the same comment menu as the rest of the row, or is
            // not consumed when longClickListener is null.
            postContentView.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.onLongClick(v);
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Shows only reviewContent, with no reply prefix and with the fold flag always true; an empty
     * body hides the view.
     */
    private void bindReviewContent(CommentBean comment) {
        boolean isHide = TextUtils.isEmpty(comment.reviewContent);
        if (isHide) {
            postContentView.setVisibility(View.GONE);
        } else {
            postContentView.setVisibility(View.VISIBLE);
            postContentView.setContent(comment.reviewContent, true, 4, new PostContentView.ClickCallback() {
                @Override
                public void onTap() {
                    clickListener.onClick(postContentView);
                }

                @Override
                public void onLongPress() {
                }
            });
            postContentView.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.onLongClick(postContentView);
                    return true;
                }
                return false;
            });

        }
    }

    /**
     * 评论多图 或视频
     */
    private void bindImages(CommentBean commentBean) {
        // Shows the image grid when the comment has server images, and a tap may turn a lone video
        // into an inline player. Without images the whole media container is hidden.
        if (commentBean.serverImages != null && !commentBean.serverImages.isEmpty()) {
            mediaContainer.setVisibility(View.VISIBLE);
            if (commentBean.commentVideos != null
                    && commentBean.commentVideos.size() > 0) {
                // Each image gets the video from commentVideos stored under its id as a string; an
                // image with no matching key gets a null videoBean.
                Iterator<ServerImageBean> iterator = commentBean.serverImages.iterator();
                while (iterator.hasNext()) {
                    ServerImageBean pic = iterator.next();
                    pic.videoBean = commentBean.commentVideos.get(String.valueOf(pic.id));

                }
            }
            multiDrawView.setImageValues(commentBean.serverImages);
            float aspectRatio;
            // The container ratio falls as the image count grows. For example, 2 images give 3, 5
            // images give 1.5 and 8 images give 1.
            if (commentBean.serverImages.size() <= 3) { //1-3张图片
                aspectRatio = 3f;
            } else if (commentBean.serverImages.size() <= 6) { //4-6张图片
                aspectRatio = 1.5f;
            } else { //7-9张图片
                aspectRatio = 1f;
            }
            mediaContainer.setAspectRatio(aspectRatio);

            // Every bind starts in grid mode with the player hidden; only a tap on a single video
            // switches to the player.
            playerView.setVisibility(View.GONE);
            multiDrawView.setVisibility(View.VISIBLE);
            // When the recycled player reports currentState 3, the current player is released
            // through JZVideoPlayerManager so that video does not stay tied to the old row.
            if (playerView.currentState == 3) {
                JZVideoPlayerManager.releaseCurrentJzvd();
            }

            multiDrawView.setOnItemClickListener(new MultiDraweeView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Rect imageBound) {
                    // A tap on the only item plays it inline when it is a video and videos are
                    // present. The player then replaces the grid and records the adapter position,
                    // and the preview below is skipped.
                    if (commentBean.serverImages.size() == 1 && commentBean.serverImages.get(0).imageIsVideo() //点击的是单视频，应该展开成一个视频
                            && commentBean.commentVideos != null && commentBean.commentVideos.size() > 0) {
                        ServerImageBean pic = commentBean.serverImages.get(0);
                        pic.videoBean = commentBean.commentVideos.get(String.valueOf(pic.id));
                        playInlineVideo(pic);
                        reportVideoExposure(commentBean, pic);
                        multiDrawView.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                        playerView.positionInList = getAdapterPosition();
                        return;
                    }

                    // Item bounds are local to the grid, so the grid's on-screen offset is added
                    // to each one. For example, item (0,0,300,300) in a grid whose visible rect
                    // starts at (24,600) becomes (24,600,324,900).
                    Rect bounds = new Rect();
                    multiDrawView.getGlobalVisibleRect(bounds);

                    List<ImageViewInfo> imageViewInfoList = new ArrayList<>();
                    for (int i = 0; i < commentBean.serverImages.size(); i++) {
                        Rect rect = multiDrawView.getItemBounds(i);
                        Rect newRect = new Rect(rect); // 适应非全屏状态
                        newRect.top += bounds.top;
                        newRect.bottom += bounds.top;
                        newRect.left += bounds.left;
                        newRect.right += bounds.left;
                        // Each preview entry carries the comment id, the post id and owner type 2
                        // along with its image and screen bounds.
                        ImageViewInfo imageViewInfo = new ImageViewInfo(commentBean.serverImages.get(i), newRect);
                        imageViewInfo.setReviewId(commentBean.commentId);
                        imageViewInfo.setPostId(commentBean.postId);
                        imageViewInfo.setOwnerType(2);
                        imageViewInfoList.add(imageViewInfo);
                    }
                    // The preview is told whether the tapped item is a GIF, in either of its two
                    // GIF forms.
                    boolean isGif = commentBean.serverImages.get(position).imageIsGif() || commentBean.serverImages.get(position).imageIsGifMp4();
                    // Assumes the item view's context is an AppCompatActivity. The preview opens
                    // at the tapped position and shows a number indicator.
                    GPreviewBuilder.from((AppCompatActivity) itemView.getContext())
                            .setData(imageViewInfoList)
                            .setCurrentIndex(position)
                            .setSingleFling(true)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start(commentBean.serverImages.get(position).id, commentBean.postId, commentBean.commentId, 0L, commentBean.serverImages.size(), "post", "review", isGif);
                }

                @Override
                public void onItemLongClick() {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(multiDrawView);
                    }
                }
            });

            // A tap on empty grid space behaves like a tap on the row.
            multiDrawView.setOnEmptyClickListener(() -> clickListener.onClick(multiDrawView));

            playerView.setOnPlayClickListener(new JZVideoPlayer.OnPlayClickListener() {
                @Override
                public void onPlayClick() {
                    if (commentBean == null) return;
                    // A play tap posts a PostVoteEvent with the post id and adapter position on
                    // the LiveEventBus channel "play_review_video".
                    LiveEventBus.get().with("play_review_video").post(new PostVoteEvent(commentBean.postId, getAdapterPosition()));
                }

                @Override
                public void onPlayStop() {

                }

                @Override
                public void onShareClick(int platform) {
                    // Sharing from the player goes through CommentActionManager with the chosen
                    // platform.
                    CommentActionManager.getInstance().shareComment(activity, commentBean, platform);
                }
            });

        } else {
            mediaContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 评论 语音
     */
    private void bindAudio(CommentBean comment) {
        // Hidden by default; it is shown only when the audio has a non-empty url and a non-zero
        // duration.
        soundWavePlayerView.setVisibility(View.GONE);

        if (comment == null) return;
        if (comment.audio == null || comment.audio.url == null || TextUtils.isEmpty(comment.audio.url))
            return;
        if (comment.audio.dur == 0) return;

        soundWavePlayerView.setVisibility(View.VISIBLE);
        // The position is read through a callback when the player needs it, not fixed at bind
        // time, so it follows the holder after items move.
        soundWavePlayerView.setOnSoundWavePlayerViewListener(new SoundWavePlayerView.PositionProvider() {
            @Override
            public int getPosition() {
                return getAdapterPosition();
            }
        });
        soundWavePlayerView.setAudio(comment.commentId, comment.audio);

    }

    /**
     * Needed only for the tap handler that bindComment builds. Without it, taps on those rows do
     * nothing.
     */
    public void setCommentActionListener(ResultCallback2 commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    /**
     * Starts a single comment video inline. The cover comes from the first coverUrls entry, or
     * from ImageUrlBuilder when there is none; the container ratio follows the video; then a URL
     * map is built for the player.
     */
    private void playInlineVideo(ServerImageBean mediaBean) {
        if (mediaBean == null || mediaBean.videoBean == null) return;
        String url = mediaBean.videoBean.coverUrls == null || mediaBean.videoBean.coverUrls.isEmpty() ?
                ImageUrlBuilder.buildImage(mediaBean.id, mediaBean, 0).getUrl() : mediaBean.videoBean.coverUrls.get(0);
        boolean square = true;
        // Only landscape videos with a positive height keep their own ratio; everything else is
        // shown square. For example, 1280 by 720 gives a ratio of about 1.78 and square is false.
        if (mediaBean.width > mediaBean.height && mediaBean.height > 0) {
            mediaContainer.setAspectRatio((float) mediaBean.width / (float) mediaBean.height);
            square = false;
        } else {
            mediaContainer.setAspectRatio(1f);
        }
        playerView.setVideoInfo(mediaBean.videoBean.playCount, mediaBean.danmuCount,
                mediaBean.videoBean.videoDur, url, square, mediaBean.id, getAdapterPosition());
        // source only decides whether playback starts at all. The URL map below is built from sVb
        // alone, even for a GIF video, whose source comes from parseGifVideoUrl.
        String source = null;
        ServerVideoBean sVb = mediaBean.videoBean;
        if (mediaBean.imageIsGifMp4()) {
            source = ServerImageBean.parseGifVideoUrl(mediaBean.id);
        } else if (sVb != null) {
            if (!TextUtils.isEmpty(sVb.urlExt)) {
                source = sVb.urlExt;
            } else if (!TextUtils.isEmpty(sVb.originUrl)) {
                source = sVb.originUrl;
            }
        }
        if (!TextUtils.isEmpty(source) && sVb != null) {

            //视频 从sources开始
            LinkedHashSet<String> list = new LinkedHashSet<>();

            // Collects every non-empty URL from sources in order. If anything in the loop throws,
            // the stack trace is printed and the URLs gathered so far are kept.
            try {
                if (sVb.sources != null && sVb.sources.size() > 0) {
                    for (final ServerVideoBean.VideoSource vs : sVb.sources) {
                        if (vs == null || vs.urls == null || vs.urls.size() == 0)
                            continue;
                        for (final ServerVideoBean.VideoUrl vu : vs.urls) {
                            if (vu == null || TextUtils.isEmpty(vu.url))
                                continue;
                            list.add(vu.url);
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }


            // These fields are appended after the sources. The LinkedHashSet keeps the first
            // position of a URL and drops repeats, so an originUrl that is already listed in
            // sources is not added twice.
            if (!TextUtils.isEmpty(sVb.originUrl)) {
                list.add(sVb.originUrl);
            }
            if (!TextUtils.isEmpty(sVb.urlExt)) {
                list.add(sVb.urlExt);
            }
            if (!TextUtils.isEmpty(sVb.urlsrc)) {
                list.add(sVb.urlsrc);
            }

            // Keys are given by position, not by which field a URL came from. For example, the
            // list a, b, c, d maps to URL_KEY_DEFAULT=a, src=b, origin=c, ext=d. If a contains the
            // JZMediaManager error host, it is skipped and the result is default=b, src=c,
            // origin=d. A fifth URL matches no case and is left out.
            int idx = 0;
            String key;
            LinkedHashMap<String, String> videoMap = new LinkedHashMap<>();
            for (String item : list) {
                switch (idx) {
                    case 0:
                        key = "URL_KEY_DEFAULT";
                        // skipped urls do not take the default slot
                        if (item != null && JZMediaManager.errorHost != null && item.contains(JZMediaManager.errorHost))
                            continue;
                        videoMap.put(key, item);
                        break;
                    case 1:
                        key = "src";
                        videoMap.put(key, item);
                        break;
                    case 2:
                        key = "origin";
                        videoMap.put(key, item);
                        break;
                    case 3:
                        key = "ext";
                        videoMap.put(key, item);
                        break;

                }
                // Reached only for URLs that were not skipped, so a skipped first URL does not use
                // up a slot.
                idx++;

            }

            // The player gets the URL map, then the original size; looping is turned off before
            // start(true) begins playback.
            playerView.setUp(videoMap, 1, "");
            playerView.setOriginVideoSize(mediaBean.width, mediaBean.height);
            JZMediaManager.setLooping(false);
            playerView.start(true);
        }
    }

    /**
     * Opens a VideoPlayReporter2 session for the tapped video with its image id, post id, comment
     * id, duration and the "post"/"review" labels. It reads pic.videoBean, which playInlineVideo
     * relies on as well.
     */
    private void reportVideoExposure(CommentBean commentBean, ServerImageBean pic) {

        VideoPlayReporter2.getInstance().startSession(new VideoPlayReporter2.PlayInfo(
                pic.id,
                commentBean.postId,
                commentBean.commentId,
                0L,
                false,
                pic.videoBean.videoDur,
                "post",
                "review"
        ));
    }

    /**
     * Gathers the views that should count as ad clicks: the inner avatar, the main content, the
     * name and the share views when present. As a side effect it sets longClickListener to null,
     * which turns off the comment menu for the whole row.
     */
    private List<View> getAdClickableViews() {
        longClickListener = null;
        List<View> adClickableViews = new ArrayList<>();
        if (avatarView != null) adClickableViews.add(avatarView.getAvatar());
        adClickableViews.add(mainContentView);
        adClickableViews.add(userName);
        if (upShareView != null) {
            if (upShareView.getIconShare() != null) adClickableViews.add(upShareView.getIconShare());
            if (upShareView.getShareClickView() != null) adClickableViews.add(upShareView.getShareClickView());
        }
        return adClickableViews;
    }

    /**
     * Only the download button counts as a download target.
     */
    private List<View> getAdDownloadViews() {
        List<View> downloadClickableViews = new ArrayList<>();
        downloadClickableViews.add(comment_ad_download);
        return downloadClickableViews;
    }

    /**
     * 穿山甲广告交互
     */
    public void bindTTAdInteraction(final AdBasicInfo adInfo, List<View> adClickableViews, List<View> downloadClickableViews) {
        // Registers the row with the TTFeedAd SDK, reports clicks and shows through AdReporter,
        // and sets the button text from the ad's interaction type. For the download type it also
        // keeps the button in step with download progress.
        TtFeedAdHolder chuanshanjia = (TtFeedAdHolder) adInfo.adCore;
        if (chuanshanjia == null) return;

        // The ad is held weakly. If it has been collected, nothing is registered and the button
        // keeps whatever state it had.
        TTFeedAd feedAd = chuanshanjia.feedAdRef.get();
        if (feedAd == null) {
            return;
        }

        AdCodeMap adTypeCode = adInfo.adTypeCode;
        // Without adTypeCode, reports use mode 0 and an empty slot.
        final int mode = adTypeCode == null ? 0 : adTypeCode.mode;
        final String adSlot = adTypeCode == null ? "" : adTypeCode.adslot;
        // isVideo is true when getImageMode returns 5, and is passed into every click report.
        final boolean isVideo = feedAd.getImageMode() == 5;
        // Adds the media container to the caller's list, so the same list passed in by
        // bindSortedComment is changed here.
        adClickableViews.add(adMediaContainer);
        // The root item view is registered as the container, together with the clickable and
        // download view lists built earlier.
        feedAd.registerViewForInteraction((ViewGroup) itemView, adClickableViews, downloadClickableViews
                , new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        AdReporter.getInstance().reportAdClick(adInfo.getAId(), 1025,
                                isVideo, PostCommentViewHolder.this.comment_ad_download.getTag(), mode, adSlot, adInfo.extra);

                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {

                        //当作广告点击
                        if (ad.getInteractionType() == 3) {
                            // A creative click on interaction type 3 is reported with the same
                            // code (1025) as a plain ad click; any other type is reported with
                            // 1020.
                            AdReporter.getInstance().reportAdClick(adInfo.getAId(), 1025,
                                    isVideo, PostCommentViewHolder.this.comment_ad_download.getTag(), mode, adSlot, adInfo.extra);

                        } else {
                            AdReporter.getInstance().reportAdClick(adInfo.getAId(), 1020,
                                    isVideo, PostCommentViewHolder.this.comment_ad_download.getTag(), mode, adSlot, adInfo.extra);
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        // An ad row reports the show event with code 1004 through reportAdClick. A
                        // row that is no longer an ad restores the member links and the main
                        // content tap and hides the download button.
                        if (comment.isAd == 1) { //真正的广告
                            AdReporter.getInstance().reportAdClick(adInfo.getAId(), 1004,
                                    isVideo, PostCommentViewHolder.this.comment_ad_download.getTag(), mode, adSlot, adInfo.extra);
                        } else {
                            setItemShown(true);
                            if (avatarView != null) {
                                avatarView.getAvatar().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MemberActivity.launch(itemView.getContext(), null, comment.mid);
                                    }
                                });
                            }
                            if (userName != null) {
                                userName.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MemberActivity.launch(itemView.getContext(), null, comment.mid);
                                    }
                                });
                            }
                            if (mainContentView != null) {
                                mainContentView.setOnClickListener(clickListener);
                            }
                            if (comment_ad_download != null) {
                                comment_ad_download.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        // Interaction types 2 and 3 share one label; type 4 adds the download flow; type 5 gets
        // its own label. Any other value falls back to the details label and shows a toast.
        switch (feedAd.getInteractionType()) {
            case 2:
            case 3:
                setAdButton("查看详情", null);
                break;
            case 4:
                //可选，下载app的回调，视项目情况选择是否添加
                if (activity != null) feedAd.setActivityForDownloadApp(activity);
                // The download case sets both text and tag. The tag is what the click reports read
                // from the button, so it follows each download state below.
                setAdButton("下载", "下载");

                // Every callback first checks isBoundAd, so when this holder has been reused for
                // another ad, progress from the old ad does not change the button.
                feedAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        if (!isBoundAd(adInfo)) return;
                        setAdButton("开始下载", "开始下载");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                        if (!isBoundAd(adInfo)) return;
                        String btnText;
                        // Progress is currCurrent times 100 divided by the total. For example, 500
                        // of 2000 bytes gives "下载中 25%". A total of 0 or less shows 0% and avoids
                        // dividing by zero.
                        if (totalBytes <= 0L) {
                            btnText = "下载中 0%";
                        } else {
                            btnText = "下载中 " + (currBytes * 100 / totalBytes) + "%";
                        }
                        setAdButton(btnText, "下载中");

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!isBoundAd(adInfo)) return;
                        // A pause is shown only when the total is positive; otherwise the button
                        // keeps its previous text.
                        if (totalBytes > 0L)
                            setAdButton("下载暂停 " + (currBytes * 100 / totalBytes) + "%", "下载暂停");

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        if (!isBoundAd(adInfo)) return;
                        setAdButton("重新下载", "重新下载");

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        if (!isBoundAd(adInfo)) return;
                        setAdButton("点击打开", "点击打开");

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!isBoundAd(adInfo)) return;
                        setAdButton("点击安装", "点击安装");

                    }
                });

                break;
            case 5:
                setAdButton("立即拨打", null);
                break;
            default:
                setAdButton("查看详情", null);
                ToastUtil.show("交互类型异常");
                break;

        }
    }

    /**
     * 穿山甲 广告封面
     */
    public void bindTTAdCover(AdBasicInfo ttNativeAd, SimpleDraweeView adCover) {
        // Shows the first valid image of the TTFeedAd as a centre-cropped cover at a 1.78 ratio.
        // The media container is hidden when the holder or its weakly held ad is gone.
        TtFeedAdHolder chuanshanjia = (TtFeedAdHolder) ttNativeAd.adCore;
        TTFeedAd adCore;
        if (chuanshanjia == null || (adCore = chuanshanjia.feedAdRef.get()) == null) {
            adMediaContainer.setVisibility(View.GONE);
            return;
        } else {
            adMediaContainer.setVisibility(View.VISIBLE);

            adCover.setVisibility(View.VISIBLE);

            // When there is no image, or the first one is invalid, the cover stays visible with
            // the skin placeholder set by applySkinPlaceholders.
            if (adCore.getImageList() != null && !adCore.getImageList().isEmpty()) {
                TTImage image = adCore.getImageList().get(0);
                if (image != null && image.isValid()) {

                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(image.getImageUrl()))
                            .build();
                    adCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    adCover.setImageRequest(request);
                    adCover.setAspectRatio(1.78F);
                }
            }
            // Clears the holder's feedAd field after the cover is requested; this method and
            // bindTTAdInteraction read the ad through feedAdRef.
            chuanshanjia.feedAd = null;
        }
    }

    /**
     * 广点通 广告交互
     */
    public void bindGdtAdClicks(final AdBasicInfo item, final List<View> clickableViews, final List<View> downloadableViews) {
        // Installs a single click handler on every clickable and download view. Views that already
        // had listeners from the comment bind lose them.
        GDTNativeAdWrap gdtAd = (GDTNativeAdWrap) item.adCore;
        // An invalid ad installs no handlers, so the views keep the listeners from the comment
        // bind.
        if (!gdtAd.isValid()) return;

        final View.OnClickListener onClickListener = view -> {

            // For an app ad, states 1, 4 and 8 go straight to the SDK click. These are the "去看看",
            // progress and "安装" states in bindGdtDownloadState. Every other app state first shows
            // a confirm dialog, unless the tap came from a download view while
            // LocalDnsResolver.isEnabled holds.
            if ((((GDTNativeAdWrap) item.adCore).getNativeMediaADData().isAPP()
                    && ((GDTNativeAdWrap) item.adCore).getNativeMediaADData().getAPPStatus() != 1
                    && ((GDTNativeAdWrap) item.adCore).getNativeMediaADData().getAPPStatus() != 8
                    && ((GDTNativeAdWrap) item.adCore).getNativeMediaADData().getAPPStatus() != 4
            )) {
                // A tap on the download button skips the dialog while LocalDnsResolver.isEnabled
                // returns true for the app context.
                if (downloadableViews.contains(view) && LocalDnsResolver.isEnabled(BaseApplication.getAppContext())) {
                    ((GDTNativeAdWrap) item.adCore).getNativeMediaADData().onClicked(view);
                } else {
                    // The dialog asks the user to confirm the download before the SDK click is
                    // sent.
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2("下载", "确认下载该应用？", activity, new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onResult(boolean isCancel) {
                            // The SDK click is forwarded when onResult receives true.
                            if (isCancel) {
                                ((GDTNativeAdWrap) item.adCore).getNativeMediaADData().onClicked(view);
                            }
                        }
                    }, true, false);
                    confirmDialog.show();
                }

            } else {

                ((GDTNativeAdWrap) item.adCore).getNativeMediaADData().onClicked(view);

            }
        };

        // Replaces any click listener set earlier, including the main content handler from
        // bindClickListeners.
        for (View v : clickableViews) {
            v.setOnClickListener(onClickListener);
        }
        for (View v : downloadableViews) {
            v.setOnClickListener(onClickListener);
        }
    }

    /**
     * 广点通 广告封面
     */
    public void bindGdtAdCover(AdBasicInfo<?> item, SimpleDraweeView adCover) {
        // Loads the first ad image with a non-empty url as a centre-cropped cover at a 1.78 ratio.
        // It then sets the button from the app state and reports exposure on rootView at bind
        // time.
        final ADImage adImage;
        adCover.setVisibility(View.VISIBLE);
        if (item.images != null && !item.images.isEmpty()) {
            adImage = item.images.get(0);
            if (adImage != null && !TextUtils.isEmpty(adImage.url)) {

                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(adImage.url))
                        .build();
                adCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                adCover.setImageRequest(request);
                adCover.setAspectRatio(1.78F);
            }
        }
        bindGdtDownloadState(((GDTNativeAdWrap) item.adCore).getNativeMediaADData());
        ((GDTNativeAdWrap) item.adCore).getNativeMediaADData().onExposured(rootView);
    }

    /**
     * Non-app ads always get the details label. App ads get a label for their APP status, and a
     * null data object returns with the button unchanged.
     */
    private void bindGdtDownloadState(NativeMediaADData data) {
        if (data != null && !data.isAPP()) {
            comment_ad_download.setText("查看详情");
            setAdButton("查看详情", null);
            return;
        }
        if (comment_ad_download == null || data == null) {
            return;
        }

        // Status 4 shows the raw progress, for example 42 becomes "42%". Unknown values fall back
        // to the details label. Each case passes a null tag.
        int status = data.getAPPStatus();
        String btnText = null;
        switch (status) {
            case 0:
                btnText = "下载";
                break;
            case 1:
                btnText = "去看看";
                break;
            case 2:
                btnText = "更新";
                break;
            case 4:
                btnText = data.getProgress() + "%";
                break;
            case 8: //下载完成
                btnText = "安装";
                break;
            case 16://下载失败
                btnText = "下载失败，重新下载";
                break;
            default:
                btnText = "查看详情";
                break;
        }
        setAdButton(btnText, null);

    }

    /**
     * Makes the button visible and writes both its text and its tag; the tag is read back by the
     * click reports.
     */
    protected void setAdButton(String title, String tag) {
        if (comment_ad_download != null) {
            comment_ad_download.setVisibility(View.VISIBLE);
            comment_ad_download.setText("" + title);
            comment_ad_download.setTag(tag);
        }
    }


    /**
     * True only when the weakly held ad is still alive and is the very same object as item;
     * equality is not used.
     */
    protected boolean isBoundAd(AdBasicInfo item) {
        return adInfoRef != null && adInfoRef.get() != null && adInfoRef.get() == item;
    }

    /**
     * To hide a row, the item view is set to GONE and its layout size to 0 by 0, so it takes no
     * space in the list. Showing restores wrap-content height and full width.
     */
    public void setItemShown(boolean shown) {

        // The cast assumes the layout params of a RecyclerView item, so this needs params already
        // assigned by the list.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        if (shown) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        itemView.setLayoutParams(layoutParams);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Reports the ad_view_impression event for the ad still held by adInfoRef. It does nothing
     * when the holder has no ad or the ad has been collected, and it reads adTypeCode for mode and
     * slot.
     */
    public void reportAdViewImpression() {
        if (adInfoRef == null) {
            return;
        }
        final AdBasicInfo adInfo = adInfoRef.get();
        if (adInfo != null) {
            if (adInfo.adCore instanceof SelfFeedAdWrap && ((SelfFeedAdWrap) adInfo.adCore).inMobiAdInfo != null) {
                AdReporter.getInstance().reportAdEventWithCallback("ad_view_impression", "review",
                        adInfo.getAId(), adInfo.adTypeCode.mode, adInfo.adTypeCode.adslot, adInfo.extra,
                        ((SelfFeedAdWrap) adInfo.adCore).inMobiAdInfo.callback, adInfo.adActionsLimit);
            } else {
                AdReporter.getInstance().reportAdEvent("ad_view_impression", "review", adInfo.getAId(),
                        adInfo.adTypeCode.mode, adInfo.adTypeCode.adslot, adInfo.extra, adInfo.adActionsLimit);
            }
        }
    }

    /**
     * Reviewer types 3 and 4 get a red or blue badge together with a matching avatar stroke, and
     * type 5 gets a badge with no stroke. Any other type, or no comment at all, hides the badge
     * and clears the stroke.
     */
    private void updateUserRole() {
        if (comment == null) {
            userRole.setVisibility(View.GONE);
            avatarView.setAvatarStroke(0);
            return;
        }

        switch (comment.reviewerType) {
            case 3:
                userRole.setVisibility(View.VISIBLE);
                userRole.setImageResource(SkinManager.getInstance().getSkinResId(R.drawable.ic_pk_vote_avatar_red));
                avatarView.setAvatarStroke(R.drawable.shape_vote_pk_red_stroke);
                break;
            case 4:
                userRole.setVisibility(View.VISIBLE);
                userRole.setImageResource(SkinManager.getInstance().getSkinResId(R.drawable.ic_pk_vote_avatar_blue));
                avatarView.setAvatarStroke(R.drawable.shape_vote_pk_blue_stroke);
                break;
            case 5:
                userRole.setVisibility(View.VISIBLE);
                userRole.setImageResource(SkinManager.getInstance().getSkinResId(R.drawable.ic_pk_vote_avatar_eat_melon));
                avatarView.setAvatarStroke(0);
                break;
            default:
                userRole.setVisibility(View.GONE);
                avatarView.setAvatarStroke(0);
                break;
        }
    }


    /**
     * Clickable span over a sub-review author's name. It draws in the skin link colour without
     * underline and opens that member's page when tapped.
     */
    class MemberLinkSpan extends ClickableSpan {

        private Context context;
        private long memberId;

        public MemberLinkSpan(Context context, long memberId) {
            this.context = context;
            this.memberId = memberId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Reads the colour at draw time, so a skin change shows on the next redraw.
            ds.setColor(SkinManager.getInstance().getColor(R.color.color_427eb3));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Uses the context captured at construction, which is the holder's activity.
            MemberActivity.launch(context, null, memberId);
        }
    }

}
