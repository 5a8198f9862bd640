/*
 * Binds one post's shared header, featured comment and action bar inside a RecyclerView row, and
 * turns taps on them into follow, report, menu, share or detail actions. Subclasses supply
 * convert, which turns the PostItem into the PostDataBean every step uses, and openDetail, which
 * every "open the post" path ends in. bind stores the tag and source type in fields, converts,
 * then wires each part in turn. Every listener closes over the bound post and reads the navTag and
 * fromType fields when it fires, so those fields must be set before any wiring. HolderCreator
 * supplies the per-source rules: which header button appears, which tab name is sent and whether
 * the post is an ad.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.event.VideoPlayEvent;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostGodComment;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostMemberView;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostOperateView;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.slide.FragmentPostDetail;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.user.MemberActions;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.report.ReportDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Filled by ButterKnife.bind in the constructor; each ID must exist in every layout a subclass
     * inflates, or binding fails there.
     */
    @BindView(R.id.post_holder_member_view) PostMemberView postMemberView;
    @BindView(R.id.post_holder_god_comment) PostGodComment postGodComment;
    @BindView(R.id.post_holder_operate_view) PostOperateView postOperateView;

    /**
     * Host screen passed to launched screens and dialogs; follow, unfollow and bindOperate cast it
     * to FragmentActivity, so it must be one.
     */
    Activity activity;
    /**
     * Replaced on every bind and may be null when the two-argument bind is used; with null, report
     * choices and onFirstPageAction send nothing.
     */
    NavigatorTag navTag;
    /**
     * Replaced on every bind; many branches call equals on it, so it must not be null.
     */
    HolderCreator.PostFromType fromType;

    protected BaseViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        ButterKnife.bind(this, itemView);

        // The divider gets an empty click listener, which makes it clickable, so taps on it are
        // consumed there instead of reaching the row's handler that opens the detail.
        View divideLine = itemView.findViewById(R.id.post_holder_bottom_divide_line);
        if (divideLine != null) {
            divideLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * The fields are set before convert and bindData because the bind steps and the listeners they
     * create read them.
     */
    public final void bind(PostItem postItem, NavigatorTag tag, HolderCreator.PostFromType fromType) {
        this.navTag = tag;
        this.fromType = fromType;
        PostDataBean post = convert(postItem);
        bindData(post);
    }

    /**
     * Same as the three-argument bind with no navigator tag; see navTag for what that turns off.
     */
    public final void bind(PostItem postItem, HolderCreator.PostFromType fromType) {
        bind(postItem, null, fromType);
    }

    /**
     * A null conversion result leaves the row's earlier bindings untouched. The long-click handler
     * returns true, so a long press is consumed and does not also fire the click that opens the
     * detail.
     */
    private void bindData(final PostDataBean post) {
        if (post == null) return;
        bindMember(post);
        bindTopic(post);
        bindGodComment(post);
        bindOperate(post);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(post);
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(post);
                return true;
            }
        });

    }

    private void bindMember(final PostDataBean post) {
        if (post == null || post.member == null) return;
        // The hot badge shows when isHot is 1. The action button comes from getMemberViewType,
        // e.g. in the detail view another user's post with followStatus 0 gets FOLLOW.
        postMemberView.setMemberInfo(post.member, post.createTime, post.isHot == 1, HolderCreator.getMemberViewType(fromType, post.member.followStatus, post.member.id));
        postMemberView.setMemberViewClickListener(new PostMemberView.MemberViewListener() {
            @Override
            public void onActionClick(PostMemberView.ViewType type) {
                // CANCEL_FOLLOW and FOLLOW_EACH share the unfollow path; DELETE, which only
                // recommend and category lists get, opens the report dialog rather than deleting
                // anything.
                switch (type) {
                    case FOLLOW:
                        follow(post);
                        break;
                    case CANCEL_FOLLOW:
                    case FOLLOW_EACH:
                        unfollow(post);
                        break;
                    case MORE:
                        showMenu(post);
                        break;
                    case DELETE:
                        reportTopic(post);
                        break;
                }
            }

            @Override
            public void onAvatarClick() {
                // In the four personal list types the avatar opens the post; everywhere else it
                // opens the author's profile.
                if (HolderCreator.isPersonalPost(fromType)) {
                    openDetail(post);
                } else {
                    MemberActivity.launch(activity, post.member, post.member.id);
                }
            }

            @Override
            public void onMemberLongClick() {
                showMenu(post);
            }

            @Override
            public void onRootClick() {
                // Opposite of most sources: in the detail view a header tap opens the author's
                // profile, elsewhere it opens the post.
                if (fromType.equals(HolderCreator.PostFromType.FROM_DETAIL)) {
                    MemberActivity.launch(activity, post.member, post.member.id);
                } else {
                    openDetail(post);
                }
            }
        });
    }

    private void bindTopic(final PostDataBean post) {
        // Only the recommend list shows the topic; every other case passes nulls so a recycled row
        // drops a topic left from its previous post.
        if (post == null || post.topic == null || !HolderCreator.PostFromType.FROM_RECOMMEND.equals(fromType)) {
            postMemberView.setTopicInfo(null, null);
            return;
        }
        postMemberView.setTopicInfo(post.topic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity.start(activity, post.topic,post.topic.topicID,post.postId, HolderCreator.PostFromType.FROM_RECOMMEND.fromValue);
            }
        });
    }

    /**
     * Builds the report dialog from the configured reasons. When the post has a named topic, the
     * first entry whose value equals the fixed label gets " ：" and the topic name appended, e.g.
     * topic "cats" yields the label followed by " ：cats". Replacing the value of an existing key
     * while iterating is not a structural change, and the loop stops after one replacement.
     */
    private void reportTopic(final PostDataBean post) {
        ReportDialog dialog = new ReportDialog(activity);
        LinkedHashMap<String, String> reasons = CacheConfig.getConfigManager().getDisguiseReasons();

        if (post.topic != null && !TextUtils.isEmpty(post.topic.topicName)) {
            for (String key : reasons.keySet()) {
                if (reasons.get(key) != null && reasons.get(key).equals("屏蔽话题")) {
                    reasons.put(key, "屏蔽话题 ："+post.topic.topicName);
                    break;
                }
            }
        }

        dialog.showReport(reasons, new ReportDialog.ReportDialogListener() {
            @Override
            public void onReasonSelected(String reason) {
                // A chosen reason is sent only when it is non-empty, a navTag was given at bind
                // time and the post has a topic.
                if (!TextUtils.isEmpty(reason) && navTag != null && post.topic != null) {
                    List<String> reasons = new ArrayList<>(1);
                    reasons.add(reason);
                    PostOperator.getInstance().reportPostAndBlock(activity, post.postId, post.topic.topicID, post.topic.topicName,
                            reasons, null, navTag.ename);
                }
            }

            @Override
            public void onFirstPageAction(int type) {
                if (navTag == null || post.topic == null) return;
                // Both branches show the same toast and send a one-element reason list; they
                // differ only in the code and label sent: type 1 sends "99", any other type sends
                // "100".
                if (type==1) {
                    ToastUtil.show("将减少类似内容推荐");
                    List<String> reasons = new ArrayList<>(1);
                    reasons.add("99");
                    PostOperator.getInstance().reportPostAndBlock(activity, post.postId, post.topic.topicID, post.topic.topicName,
                            reasons, "不感兴趣", navTag.ename);
                } else {
                    ToastUtil.show("将减少类似内容推荐");
                    List<String> reasons = new ArrayList<>(1);
                    reasons.add("100");
                    PostOperator.getInstance().reportPostAndBlock(activity, post.postId, post.topic.topicID, post.topic.topicName,
                            reasons, "内容与话题无关", navTag.ename);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the follow with the tab name and source value. The result is written into the post's
     * member object and the post is marked updated, but the header is redrawn only in the detail
     * view, the one source whose header shows follow buttons.
     */
    private void follow(final PostDataBean post) {
        String page = HolderCreator.getFromTabName(fromType);
        MemberActions.follow((FragmentActivity) activity, page, post.member.id, fromType.fromValue, new MemberActions.StatusCallback() {
            @Override
            public void onResult(int newStatus) {
                post.member.followStatus = newStatus;
                post.hasUpdate = true;
                if (fromType.equals(HolderCreator.PostFromType.FROM_DETAIL)) {
                    postMemberView.updateFollowState(newStatus);
                }
            }
        });
    }

    /**
     * Same result handling as follow, but goes through a confirmation and sends no source value.
     */
    private void unfollow(final PostDataBean post) {
        String page = HolderCreator.getFromTabName(fromType);
        MemberActions.confirmUnfollow((FragmentActivity) activity, page, post.member.id, new MemberActions.StatusCallback() {
            @Override
            public void onResult(int newStatus) {
                post.member.followStatus = newStatus;
                post.hasUpdate = true;
                if (fromType.equals(HolderCreator.PostFromType.FROM_DETAIL)) {
                    postMemberView.updateFollowState(newStatus);
                }
            }
        });
    }

    /**
     * Hidden when there are no featured reviews or in the detail view; otherwise only the first
     * review is bound, with this row's adapter position.
     */
    private void bindGodComment(final PostDataBean post) {
        if (post.godReviews == null || post.godReviews.size() == 0 || fromType.equals(HolderCreator.PostFromType.FROM_DETAIL)) {
            postGodComment.setVisibility(View.GONE);
        } else {
            postGodComment.setVisibility(View.VISIBLE);
            postGodComment.bind(post.godReviews.get(0), navTag);
            postGodComment.setPositionInList(getAdapterPosition());
            postGodComment.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 类型 11 为单视频帖子
                    FragmentPostDetail.shouldScrollToComment = post.localPostType() != 11;

                    // The static flag is written before openDetail runs, requesting a scroll to
                    // comments for every post type except 11.
                    openDetail(post);
                }
            });
            postGodComment.setOperateListener(new PostGodComment.OperateListener() {
                @Override
                public void onOperate(int type) {
                    // Any operation on the featured comment passes the post to
                    // PostHistory.asyncSavePost, whatever the type value.
                    PostHistory.asyncSavePost(post);
                }
            });
        }

    }

    /**
     * Ads get no action bar and nothing is bound; for other posts visibility is set back to
     * VISIBLE because a recycled row may have been an ad.
     */
    private void bindOperate(final PostDataBean post) {
        if (postOperateView == null || post == null) return;
        if (HolderCreator.isAd(post)) {
            postOperateView.setVisibility(View.GONE);
            return;
        }
        postOperateView.setVisibility(View.VISIBLE);
        postOperateView.bind((FragmentActivity) activity, post, HolderCreator.getFromTabName(fromType), fromType, navTag, new PostOperateView.OperateListener() {
            @Override
            public void onReviewClick() {
                // In the detail view the review button posts a VideoPlayEvent for this post on the
                // default EventBus instead of navigating; elsewhere it sets the scroll flag and
                // opens the detail.
                if (fromType.equals(HolderCreator.PostFromType.FROM_DETAIL)) {
                    EventBus.getDefault().post(new VideoPlayEvent(post.postId));
                } else {
                    // 类型 11 为单视频帖子
                    FragmentPostDetail.shouldScrollToComment = post.localPostType() != 11;

                    openDetail(post);
                }
            }

            @Override
            public void onShareClick() {
                showMenuWithCallback(post);
            }

            @Override
            public void onLongPress() {
                showMenu(post);
            }

            @Override
            public void onContainerClick() {
                openDetail(post);
            }

            @Override
            public void onLastShareClick() {
                // Reuses the last share target stored in common prefs, or 4 when none is stored.
                int shareTag = CacheConfig.getCommonPrefs().getInt("key_last_share_tag", 4);
                PostOperator.sharePost(activity, post, shareTag);
            }
        });
        // Taps on the bar outside its buttons open the detail, like a tap on the row.
        postOperateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(post);
            }
        });

        // 推荐页第一条帖子只展示一次引导
        if (CacheConfig.getCommonPrefs().getBoolean("key_show_recommend_notify", true)
                && CacheConfig.getCommonPrefs().getBoolean("key_permission_has_check", false)
                && fromType.equals(HolderCreator.PostFromType.FROM_RECOMMEND) && getAdapterPosition() == 0) {
            postOperateView.showAttitudeGuide();
            // Clearing the flag right after showing limits the guide to one display; it also needs
            // the permission-check flag already true and adapter position 0 in the recommend list.
            CacheConfig.getCommonPrefs().edit().putBoolean("key_show_recommend_notify", false).apply();
        }

        // 如果是音频的贴子，在详情中要显示更多音频的图标
        if (post.c_type == 102 && !ActivitySlideDetail.fromVoiceBrowse && HolderCreator.PostFromType.FROM_DETAIL.equals(fromType)) {
            postOperateView.setMoreAudioShow(true);
        } else {
            // Set false in every other case so a recycled row does not keep the icon from an
            // earlier audio post.
            postOperateView.setMoreAudioShow(false);
        }
    }

    /**
     * onShared updates the count only when its postId matches this row's post, so a result for
     * another post leaves the row alone; onHide makes the action bar interactive again.
     */
    private void showMenuWithCallback(final PostDataBean post) {
        if (post == null) return;
        PostOperator.getInstance().showPostMenuWithCallback(activity, post, fromType,
                new PostOperator.ShareCallback() {
                    @Override
                    public void onShared(long postId, int shareCount) {
                        if (post.postId == postId) {
                            if (postOperateView != null) {
                                postOperateView.setShareCount(shareCount);
                            }
                        }
                    }

                    @Override
                    public void onHide() {
                        postOperateView.setInteractive(true);
                    }
                });
    }

    /**
     * Shared by long presses, the MORE button and the bar's long press; subclasses may override
     * it, and a null post is ignored.
     */
    protected void showMenu(final PostDataBean post) {
        if (post == null) return;
        PostOperator.getInstance().showPostMenu(activity, post, fromType);
    }

    /**
     * Maps the list item to the bean all bind steps use; returning null makes bind do nothing.
     */
    protected abstract PostDataBean convert(PostItem postItem);

    /**
     * Called from taps on the row, header, action bar and featured comment.
     */
    protected abstract void openDetail(PostDataBean post);

}
