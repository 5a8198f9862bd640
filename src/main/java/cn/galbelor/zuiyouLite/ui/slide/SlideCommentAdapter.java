/*
 * Feeds a RecyclerView that shows one post followed by its comments. A SectionHelper turns section
 * types into rows: the post (type 1), a PK vote row (5), a guide comment row (4), the remaining
 * comments (2) and an empty placeholder (0). The counter given in the constructor supplies each
 * section's row count. Positions map back to list indexes by subtracting the comment section start
 * and adding the guide row count, because a guide comment stays at list index 0 but is shown in
 * its own section. setData must supply the post before any row appears; later calls append,
 * insert, update or remove comments and notify the affected rows.
 */
package cn.galbelor.zuiyouLite.ui.slide;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import skin.base.res.core.SkinManager;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.postdetail.GuideCommentViewHolder;
import cn.galbelor.zuiyouLite.ui.postdetail.PostCommentViewHolder;
import cn.galbelor.zuiyouLite.ui.postdetail.PostPKVoteViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BaseViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.SectionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

public class SlideCommentAdapter extends RecyclerView.Adapter {

    /**
     * Holds every comment in display order; when its first entry is a guide comment, the guide
     * section shows that entry instead of the comment section.
     */
    private List<CommentBean> comments = new LinkedList<>();
    private AppCompatActivity activity;
    private PostDataBean post;
    /**
     * Passed on to each comment row; setData resets it to true and setComments replaces it.
     */
    private boolean hasMore;
    /**
     * Passed on to comment rows; setData sets it, and appendComments and addComment reset it to
     * false.
     */
    private boolean authorOnly;
    /**
     * Caller-supplied string from setData, handed to comment rows unchanged.
     */
    private String source;

    private CommentCountListener listener;
    /**
     * Maps adapter positions to section types and back; the counter it is built with reads the
     * current comments and post each time it is asked.
     */
    private SectionHelper sectionHelper;

    SlideCommentAdapter(AppCompatActivity activity) {
        this.activity = activity;
        authorOnly = false;
        hasMore = true;

        // Each case returns one section's row count. Example: three comments whose first is a
        // guide give section 0 no rows, section 4 one row and section 2 two rows, so each comment
        // is shown once.
        sectionHelper = new SectionHelper(sectionTypes(), new SectionHelper.SectionItemCounter() {
            @Override
            public int countItems(int sectionType) {
                switch (sectionType) {
                    case 0:
                        return (comments == null || comments.isEmpty()) ? 1 : 0;
                    case 1:
                        return 1;
                    case 2: {
                        if (comments == null || comments.isEmpty()) {
                            return 0;
                        }
                        // The guide comment is counted in its own section
                        return comments.get(0) != null && comments.get(0).isGuide
                                ? comments.size() - 1
                                : comments.size();
                    }
                    // The vote row appears only for a post of c_type 104 with at least two vote
                    // items; a null post or missing vote data gives zero rows.
                    case 5:
                        return post == null
                                || post.c_type != 104
                                || post.voteInfo == null
                                || post.voteInfo.voteItems == null
                                || post.voteInfo.voteItems.size() <= 1
                                ? 0 : 1;
                    case 4:
                        return (comments != null
                                && comments.size() > 0
                                && comments.get(0).isGuide) ? 1 : 0;
                    // Type 3, and any other type, lands here, so that section never has rows.
                    default:
                        return 0;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types equal section types. Type 1 calls post.localPostType(), so the post must be
        // set; getItemCount returns 0 for a null post, so no row is created before setData. Type
        // 2, and any unlisted type, gets a comment holder.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_post_detail_empty_item, parent, false);
                return new EmptyViewHolder(view);
            }
            case 1: {
                return HolderCreator.createHolder(activity, parent, post.localPostType(),
                        HolderCreator.PostFromType.FROM_DETAIL);
            }
            case 4: {
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_guide_comment_view_holder, parent, false);
                return new GuideCommentViewHolder(view, activity);
            }
            case 5: {
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_post_pk_vote_item, parent, false);
                return new PostPKVoteViewHolder(view);
            }
            default:
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_comment_item_test, parent, false);
                return new PostCommentViewHolder(view, activity);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                ((EmptyViewHolder) holder).clearView();
                break;
            }
            case 1: {
                // This sets createTime to zero on the shared post object itself, not just on this
                // row's copy of it.
                post.createTime = 0;
                ((BaseViewHolder) holder).bind(post, HolderCreator.PostFromType.FROM_DETAIL);
                break;
            }
            case 2: {
                // Example: with a guide row (section 4 count 1), the first comment row at the
                // section start maps to list index 1, skipping the guide at index 0; without a
                // guide it maps to index 0.
                int itemPosition = position
                        - sectionHelper.getSectionStart(2)
                        + sectionHelper.getSectionCount(4);
                CommentBean comment = comments.get(itemPosition);
                // Only the first comment row counts as first, and only when no guide row is shown.
                boolean isFirstPosition = sectionHelper.getSectionCount(4) <= 0
                        && position == sectionHelper.getSectionStart(2);
                ((PostCommentViewHolder) holder).bindSortedComment(comment, post,
                        isFirstPosition,
                        getLoadMoreType(position),
                        authorOnly, hasMore, source);
                break;
            }
            // The guide section has at most one row, so its row maps to list index 0, where the
            // guide comment sits.
            case 4: {
                ((GuideCommentViewHolder) holder).bind(comments.get(position - sectionHelper.getSectionStart(4)));
                break;
            }
            case 5: {
                ((PostPKVoteViewHolder) holder).bindPkVote(post, HolderCreator.PostFromType.FROM_DETAIL);
                break;
            }
        }
    }

    /**
     * Returns the comment behind a comment-section row, using the same index mapping as binding.
     * It returns null for any other row type or for an index outside the list.
     */
    CommentBean getComment(int position) {
        if (comments == null || sectionHelper == null || getItemViewType(position) != 2) {
            return null;
        }

        int commentPosition = position
                - sectionHelper.getSectionStart(2)
                + sectionHelper.getSectionCount(4);

        if (commentPosition >= 0 && commentPosition < comments.size()) {
            return comments.get(commentPosition);
        } else {
            return null;
        }
    }

    /**
     * Returns 0 unless the post's local type is 11 and position is at least the comment count plus
     * the vote row count. In that case it returns the rows from the comment section start to the
     * end. Example: 4 comments, no vote row, position 4, 7 rows and section start 1 give 6.
     */
    private int getLoadMoreType(int position) {
        return (position >= comments.size() + sectionHelper.getSectionCount(5)
                && post.localPostType() == 11)
                ? getItemCount() - sectionHelper.getSectionStart(2) : 0;
    }

    /**
     * Section types are handed to SectionHelper in the order 3, 1, 5, 4, 2, 0; type 3 has no case
     * in the counter and so contributes no rows.
     */
    private List<Integer> sectionTypes() {
        List<Integer> sectionTypes = new ArrayList<>();
        sectionTypes.add(3);
        sectionTypes.add(1);
        sectionTypes.add(5);
        sectionTypes.add(4);
        sectionTypes.add(2);
        sectionTypes.add(0);
        return sectionTypes;
    }

    @Override
    public int getItemCount() {
        // No post means no rows at all, even when comments are held.
        return post == null ? 0 : sectionHelper.getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHelper.getSectionType(position);
    }

    /**
     * Replaces the post and options and resets hasMore to true. A non-empty list replaces the
     * comments, reports its size to the listener and refreshes rows from 1 on. A null or empty
     * list clears the comments and redraws everything.
     */
    public void setData(@Nonnull PostDataBean post, List<CommentBean> commentBeans, boolean authorOnly,
                        String from) {
        this.post = post;
        this.authorOnly = authorOnly;
        this.hasMore = true;
        this.source = from;
        if (comments == null) {
            comments = new LinkedList<>();
        }

        if (commentBeans != null && !commentBeans.isEmpty()) {
            comments.clear();
            comments.addAll(commentBeans);
            if (listener != null) {
                listener.onCountChanged(commentBeans.size());
            }
            int start = 1;//topview
            notifyItemRangeChanged(start, getItemCount());
        } else {
            comments.clear();
            notifyDataSetChanged();
        }
    }

    void setListener(CommentCountListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the list first, so appendComments inserts into an empty list; hasMore is stored
     * before the append.
     */
    void setComments(List<CommentBean> commentBeans, boolean hasMore) {
        if (comments != null) {
            comments.clear();
        }

        this.hasMore = hasMore;

        appendComments(commentBeans);
    }

    /**
     * Drops incoming comments whose id is already held, unless the incoming one is an ad (isAd not
     * 0). These are removed from the caller's own list; the rest are appended and announced as
     * inserted rows.
     */
    void appendComments(List<CommentBean> commentBeans) {
        if (commentBeans == null || commentBeans.isEmpty()) {
            return;
        }

        if (comments == null) {
            comments = new LinkedList<>();
        }

        List<CommentBean> sub = new LinkedList<>();
        for (CommentBean data : commentBeans) {
            for (CommentBean comment : comments) {
                if (comment.commentId == data.commentId && data.isAd == 0) {
                    sub.add(data);
                    break;
                }
            }
        }
        commentBeans.removeAll(sub);

        // Computed before adding, this is the row after the last shown comment. Example: three
        // held comments led by a guide, with the comment section starting at 2, give 3 - 1 + 2 =
        // 4, the row after rows 2 and 3.
        int start = comments.size() - sectionHelper.getSectionCount(4) + sectionHelper.getSectionStart(2);
        comments.addAll(commentBeans);
        authorOnly = false;
        notifyItemRangeInserted(start, commentBeans.size());
    }

    /**
     * Does nothing unless something is playing; otherwise it completes all players when the
     * current player's video id equals vId.
     */
    private void stopVideoIfPlaying(long vId) {
        if (!JZMediaManager.isPlaying()) {
            return;
        }
        long id = JZVideoPlayerManager.getCurrentJzvd().videoId;
        if (JZMediaManager.isPlaying()
                && id == vId) {
            JZVideoPlayerManager.completeAll();
        }
    }

    /**
     * Ignores null and any comment already held, as judged by equals. Otherwise it increments the
     * post's review count and inserts the comment at the top, or just after a leading guide. It
     * then reports that list index to the listener and redraws all rows.
     */
    void addComment(CommentBean commentBean) {
        if (commentBean == null) {
            return;
        }
        if (comments == null) {
            comments = new LinkedList<>();
        }
        if (comments.contains(commentBean)) return;

        if (post != null) {
            post.reviewCount += 1;
        }
        // A leading guide comment stays on top
        if (comments.isEmpty()) {
            comments.add(0, commentBean);

            if (listener != null) {
                listener.onRangeInserted(0, 1);
            }

        } else if (comments.get(0) != null && comments.get(0).isGuide) {
            comments.add(1, commentBean);
            if (listener != null) {
                listener.onRangeInserted(1, 1);
            }

        } else {
            comments.add(0, commentBean);
            if (listener != null) {
                listener.onRangeInserted(0, 1);
            }
        }

        authorOnly = false;
        notifyDataSetChanged();
    }

    /**
     * Finds the parent by parentCommentId; only a found parent with subReviewCount of 0 or less is
     * changed. The review becomes its localReview if none is set, and its id is added to
     * reviewIdList once. Two rows from index + 1 are then refreshed; a missing parent leaves
     * everything as is.
     */
    void addReview(CommentBean review) {
        if (comments == null || comments.isEmpty()) {
            return;
        }

        CommentBean comment = null;
        int index = -1;
        for (int i = 0; i < comments.size(); i++) {
            comment = comments.get(i);
            if (comment.commentId == review.parentCommentId) {
                index = i;
                break;
            }
        }

        if (index != -1 && comment.subReviewCount <= 0) { // 本地插入
            if (comment.localReview == null) {
                comment.localReview = review;
            }
            if (comment.reviewIdList == null) {
                comment.reviewIdList = new ArrayList<>();
            }
            if (!comment.reviewIdList.contains(review.commentId)) {
                comment.reviewIdList.add(review.commentId);
            }
            notifyItemRangeChanged(index + 1, 2);
        }
    }

    /**
     * Undoes addReview for the matching parent: clears localReview when its id is cId, drops cId
     * from reviewIdList, then refreshes two rows from index + 1.
     */
    void removeReview(long parentCommentId, long cId) {
        if (comments == null || comments.isEmpty()) {
            return;
        }

        CommentBean comment = null;
        int index = -1;
        for (int i = 0; i < comments.size(); i++) {
            comment = comments.get(i);
            if (comment.commentId == parentCommentId) {
                index = i;
                break;
            }
        }

        if (comment != null && index != -1) {
            if (comment.localReview != null && comment.localReview.commentId == cId) {
                comment.localReview = null;
            }
            if (comment.reviewIdList != null && comment.reviewIdList.contains(cId)) {
                // The Long cast makes this List.remove(Object), which removes the matching id
                // value rather than an element at an index.
                comment.reviewIdList.remove((Long) cId);
            }
            notifyItemRangeChanged(index + 1, 2);
        }
    }

    /**
     * Sets the comment's likeCount to oldLikeCount minus likeCount (10 and 1 give 9), stores the
     * liked state and refreshes row i + 1.
     */
    void updateLike(long commentId, int likeCount, int oldLikeCount, int like) {
        if (comments == null || comments.isEmpty()) {
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            CommentBean comment = comments.get(i);
            if (comment.commentId == commentId) {
                comment.likeCount = oldLikeCount - likeCount;
                comment.liked = like;
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    /**
     * Playback of the comment's first server image is stopped when it is the current video. Then
     * the row is removed at its adapter position, which is the list index, less a held guide row,
     * plus the comment section start.
     */
    public void removeComment(long commentId) {
        if (comments == null
                || comments.isEmpty()) {
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            CommentBean commentBean = comments.get(i);
            if (commentBean.commentId == commentId) {
                if (commentBean.serverImages != null && !commentBean.serverImages.isEmpty()) {
                    ServerImageBean serverImageBean = commentBean.serverImages.get(0);
                    JZVideoPlayer cv = JZVideoPlayerManager.getCurrentJzvd();

                    //删除正在播放的movie
                    if (cv != null && serverImageBean != null && serverImageBean.id == cv.videoId) {
                        JZVideoPlayerManager.completeAll();
                    }
                }
                comments.remove(i);
                notifyItemRemoved(i - sectionHelper.getSectionCount(4) + sectionHelper.getSectionStart(2));
                // Removing the first comment also refreshes rows from the comment section start,
                // counting three plus that start, capped at the item count. Example: section start
                // 2 and 10 rows give 5 rows from row 2.
                if (i == 0) {
                    notifyItemRangeChanged(sectionHelper.getSectionStart(2),
                            getItemCount() > 3 + sectionHelper.getSectionStart(2)
                                    ? 3 + sectionHelper.getSectionStart(2)
                                    : getItemCount());
                }
                // A comment with exactly one video also stops playback when the first server
                // image's id is the current video.
                if (commentBean.commentVideos != null && commentBean.commentVideos.size() == 1) {
                    stopVideoIfPlaying(commentBean.serverImages.get(0).id);
                }
                break;
            }
        }
    }

    /**
     * Sets reviewerType on each comment whose mid is the signed-in user's id and whose type
     * differs. Rows are refreshed only when one changed and there are more than two rows, starting
     * at row 2 for the comment section's row count.
     */
    public void updateReviewerType(int reviewerType) {
        if (comments == null
                || comments.isEmpty()) {
            return;
        }

        boolean has = false;
        long account = CacheConfig.getAccountHelper().getUserId();
        for (CommentBean commentBean : comments) {
            if (commentBean == null) continue;
            if (commentBean.mid == account && reviewerType != commentBean.reviewerType) {
                has = true;
                commentBean.reviewerType = reviewerType;
            }
        }

        if (has && getItemCount() > 2) {
            notifyItemRangeChanged(2, sectionHelper.getSectionCount(2));
        }
    }

    /**
     * Changes the post author's follow status only when the member id matches, then refreshes row
     * 0.
     */
    void updateFollowStatus(long id, int followStatus) {
        if (post == null || post.member == null || post.member.id != id) {
            return;
        }
        post.member.followStatus = followStatus;
        notifyItemChanged(0);
    }

    /**
     * onCountChanged receives the list size from setData; onRangeInserted receives the list index
     * where addComment inserted.
     */
    interface CommentCountListener {

        void onCountChanged(int count);

        void onRangeInserted(int positionStart, int itemCount);
    }

    /**
     * Placeholder row used when there are no comments. Its colour and message are set once when
     * the holder is created, and clearView asks the view to update its content on each bind.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        private CustomEmptyView emptyView;

        EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = (CustomEmptyView) itemView.findViewById(R.id.post_detail_item_empty);
            emptyView.setEmptyBackColor(SkinManager.getInstance().getColor(R.color.CB));
            emptyView.showMessage("看你骨骼惊奇，只差一句神评", R.mipmap.image_no_notify);
        }

        void clearView() {
            emptyView.updateContent();
        }
    }
}
