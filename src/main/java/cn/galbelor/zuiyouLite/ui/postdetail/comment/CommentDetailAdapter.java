/*
 * Shows one root comment and its replies in a RecyclerView as up to four sections, and tells
 * RecyclerView what changed as data arrives. SectionHelper maps positions to section types using
 * the order in viewTypes and the per-section counts from the counter. Every change must therefore
 * update comments, endReached or subCommentMode before it notifies ranges computed from the
 * helper. setComment or setSubComments supply the root row, and until one of them runs the list
 * shows nothing. appendComments and insertComment re-notify everything from the reply section
 * down, while removeComment first stops a playing video that belongs to the removed reply.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.comment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.ui.postdetail.PostCommentViewHolder;
import cn.galbelor.zuiyouLite.ui.postdetail.ResultCallback2;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BottomHolder;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.SectionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import skin.base.res.core.SkinManager;

public class CommentDetailAdapter extends RecyclerView.Adapter {

    /**
     * Notified by setComments with the size of the loaded page and by insertComment with the range
     * (0, 1). Each call is skipped while no listener is set.
     */
    interface CommentCountListener {

        void onCommentCountChanged(int count);

        void onCommentRangeInserted(int position, int count);

    }

    /**
     * Section order handed to SectionHelper. It is filled once by initViewTypes before the helper
     * is built.
     */
    private List<Integer> viewTypes = new ArrayList<>();

    private FragmentActivity activity;

    private List<CommentBean> comments;
    private CommentBean comment;
    private PostDataBean postData;

    private ResultCallback2 listener;

    /**
     * One-shot flag read by EmptyViewHolder. setComment sets it, and the next placeholder bind
     * hides the view and clears it.
     */
    private boolean showEmpty;

    /**
     * While true, the footer section has no row.
     */
    private boolean endReached;

    private String tag;

    private String source;

    /**
     * Only setSubComments turns this on, and every load, insert or setComment turns it off. It
     * affects only the last flag passed when a reply row is bound.
     */
    private boolean subCommentMode;

    private CommentCountListener countListener;
    private SectionHelper sectionHelper;

    CommentDetailAdapter(FragmentActivity activity) {
        this.activity = activity;
        comments = new LinkedList<>();
        endReached = false;
        showEmpty = false;
        subCommentMode = false;
        initViewTypes();
        // Row counts per section: the root comment always has one row and the replies one row
        // each. The placeholder has a row only while no replies are held. The footer has a row
        // only while more pages remain and at least one reply is held. For example, three replies
        // with endReached false give the sections 1, 3, 0 and 1 rows.
        sectionHelper = new SectionHelper(viewTypes, new SectionHelper.SectionItemCounter() {
            @Override
            public int countItems(int sectionType) {
                switch (sectionType) {
                    case 0:
                        return comments.size();

                    case 1:
                        return 1;

                    case 2:
                        return (comments != null && !comments.isEmpty()) ? 0 : 1;

                    case 4:
                        return (endReached || comments.size() == 0) ? 0 : 1;

                    default:
                        return 0;
                }
            }
        });
    }

    /**
     * The order is root comment (1), replies (0), placeholder (2), footer (4). The range
     * arithmetic in appendComments and insertComment depends on the placeholder and footer coming
     * after the replies.
     */
    private void initViewTypes() {
        viewTypes.add(1);
        viewTypes.add(0);
        viewTypes.add(2);
        viewTypes.add(4);
    }

    /**
     * source decides one flag when the root row is bound, and tag is passed to every bind of a
     * comment row.
     */
    void setSource(String source, String tag) {
        this.source = source;
        this.tag = tag;
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        private CustomEmptyView emptyView;

        EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = (CustomEmptyView) itemView.findViewById(R.id.comment_detail_item_empty);
            emptyView.setEmptyBackColor(SkinManager.getInstance().getColor(R.color.CB));
            emptyView.showMessage("看你骨骼惊奇，只差一句神评", R.mipmap.image_no_notify);
        }

        /**
         * Hides the placeholder once, right after setComment, and clears the flag. Every later
         * bind shows it and refreshes its content.
         */
        void updateVisibility() {
            if (showEmpty) {
                emptyView.setVisibility(View.GONE);
                showEmpty = false;
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.updateContent();
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replies (0) and the root comment (1) share PostCommentViewHolder, and any other type
        // besides 2 and 4 also falls through to it.
        if (viewType == 2) {
            return new EmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_comment_detail_empty, parent, false));
        } else if (viewType == 4) {
            return new BottomHolder(LayoutInflater.from(activity).inflate(R.layout.layout_list_bottom_info, parent, false));
        } else {
            return new PostCommentViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_comment_item_test, parent, false), activity);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // The index into comments is the position minus the reply section's start, clamped
                // to the last reply if the position runs past the list. For example, with replies
                // starting at 1, position 3 maps to index 2. The sixth bind argument is true only
                // in sub-comment mode for the row whose position equals the reply count, which is
                // the last reply while the root row sits at position 0.
                int realIndex = position - sectionHelper.getSectionStart(0);
                if (comments.size() <= realIndex) {
                    realIndex = comments.size() - 1;
                }
                ((PostCommentViewHolder) holder).bindComment(comments.get(realIndex), comment.commentId, postData, false, false,
                        subCommentMode && position == comments.size(), tag);
                ((PostCommentViewHolder) holder).setCommentActionListener(listener);
                break;
            // The root row passes its own commentId as the reference id. Its fifth argument is
            // true unless source is exactly "post_detail", which includes the case where setSource
            // was never called.
            case 1:
                ((PostCommentViewHolder) holder).bindComment(comment, comment.commentId, postData, true,
                        (source == null || !source.equals("post_detail")), false, tag);
                break;
            case 2:
                ((EmptyViewHolder) holder).updateVisibility();
                break;
            case 4:
                ((BottomHolder) holder).reset();
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHelper.getSectionType(position);
    }

    @Override
    public int getItemCount() {
        // Without a root comment the list is empty, even if replies are already held.
        if (comment == null) {
            return 0;
        }

        return sectionHelper.getTotalCount();
    }

    void setComment(@Nonnull CommentBean rootComment, PostDataBean postData) {
        this.postData = postData;
        this.comment = rootComment;
        this.subCommentMode = false;
        // Makes the first placeholder bind after this call hide the placeholder.
        this.showEmpty = true;

        notifyDataSetChanged();
    }

    void setComments(final List<CommentBean> newComments, boolean endReached) {
        // An empty or null page resets both flags and redraws everything. It then still falls
        // through, so appendComments can update the footer for the new endReached.
        if (newComments == null || newComments.isEmpty()) {
            subCommentMode = false;
            showEmpty = false;
            notifyDataSetChanged();
        }

        if (countListener != null && newComments != null) {
            // Reports the size of this page, not the total number of replies held.
            countListener.onCommentCountChanged(newComments.size());
        }

        appendComments(newComments, endReached);
    }

    void appendComments(final List<CommentBean> newComments, boolean endReached) {

        // With nothing to add, only the footer can change. Its old count is read before endReached
        // is stored and its new count after, and both ranges start at the footer's position. For
        // example, a shown footer with endReached now true removes one row and inserts none.
        if (newComments == null || newComments.isEmpty()) {
            int oldFooter = sectionHelper.getSectionCount(4);
            this.endReached = endReached;
            notifyItemRangeRemoved(sectionHelper.getSectionStart(4), oldFooter);
            notifyItemRangeInserted(sectionHelper.getSectionStart(4), sectionHelper.getSectionCount(4));
            return;
        }

        if (comments == null) {
            comments = new LinkedList<>();
        }

        // Collects incoming replies whose commentId is already held, so an overlapping page adds
        // nothing twice. For example, held ids 5 and 7 with a page of 7 and 9 append only 9.
        List<CommentBean> shouldRemoveList = new LinkedList<>();

        for (CommentBean appendComment : newComments) {
            for (CommentBean existComment : comments) {
                if (existComment.commentId == appendComment.commentId) {
                    shouldRemoveList.add(appendComment);
                    break;
                }
            }
        }

        // The duplicates are removed from newComments itself, so the caller's list is changed in
        // place.
        newComments.removeAll(shouldRemoveList);

        // Both values are read before comments changes. realStart is the first row after the
        // existing replies, and oldCount is the old total. For example, with two replies held and
        // more pages left, the only row from realStart on is the footer.
        int realStart = sectionHelper.getSectionStart(0)
                + sectionHelper.getSectionCount(0);
        int oldCount = getItemCount();

        comments.addAll(newComments);
        this.endReached = endReached;
        subCommentMode = false;

        // The old placeholder and footer rows go; the new replies and the new footer come in.
        notifyItemRangeRemoved(realStart, oldCount - realStart);
        notifyItemRangeInserted(realStart, getItemCount() - realStart);
    }

    /**
     * A newly posted reply goes to the top of the reply section, and every row from there down is
     * removed and inserted again, so the placeholder and footer follow the new count.
     */
    void insertComment(final CommentBean postedComment) {
        if (comments == null) {
            comments = new LinkedList<>();
        }

        // Start and old total are captured before the add. With no replies held, the rows from
        // start are just the placeholder. Afterwards they are the new reply plus a footer when
        // endReached is false.
        int start = sectionHelper.getSectionStart(0);
        int oldCount = getItemCount();
        comments.add(0, postedComment);
        subCommentMode = false;
        notifyItemRangeRemoved(start, oldCount - start);
        notifyItemRangeInserted(start, getItemCount() - start);

        if (countListener != null) {
            countListener.onCommentRangeInserted(0, 1);
        }
    }

    void removeComment(long commentId) {
        if (comments == null || comments.isEmpty()) {
            return;
        }

        // Searches by index because the index also gives the adapter position, which is the
        // section start plus i. An id that is not held changes nothing.
        for (int i = 0; i < comments.size(); i++) {
            CommentBean commentBean = comments.get(i);

            if (commentBean.commentId == commentId) {

                //处理正在播放的评论video
                if (commentBean.serverImages != null && !commentBean.serverImages.isEmpty()) {
                    // Only the first image of the reply, and of its subComment, is compared with
                    // the current player's videoId. A match stops all playback before the row
                    // goes.
                    ServerImageBean serverImageBean = commentBean.serverImages.get(0);
                    JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
                    if (jzvd != null && serverImageBean != null) {
                        if (serverImageBean.id == jzvd.videoId) {
                            JZVideoPlayerManager.completeAll();
                        }
                    }
                }
                if (commentBean.subComment != null) {
                    if (commentBean.subComment.serverImages != null && !commentBean.subComment.serverImages.isEmpty()) {
                        ServerImageBean serverImageBean = commentBean.subComment.serverImages.get(0);
                        JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
                        if (jzvd != null && serverImageBean != null) {
                            if (serverImageBean.id == jzvd.videoId) {
                                JZVideoPlayerManager.completeAll();
                            }
                        }
                    }
                }

                // The row is removed and notified before the empty check, so the footer and
                // placeholder changes below see the new count.
                comments.remove(i);
                notifyItemRemoved(sectionHelper.getSectionStart(0) + i);
                // With no reply left, the footer (if it was shown) goes and the placeholder row
                // comes in where the replies were.
                if (comments.isEmpty()) {
                    if (!endReached) {
                        notifyItemRemoved(sectionHelper.getSectionStart(0));
                    }
                    notifyItemInserted(sectionHelper.getSectionStart(0));
                }
                // Stops at the first match, so a duplicated id removes only one row.
                break;
            }
        }
    }

    /**
     * The listener is attached to each reply row as it is bound, so a new listener reaches only
     * rows bound afterwards.
     */
    void setResultCallback(ResultCallback2 listener) {
        this.listener = listener;
    }

    /**
     * Replaces the replies with at most two rows, firstComment then specificComment, skipping
     * nulls, and redraws everything. endReached is forced to false, so a footer row appears
     * whenever either comment is present.
     */
    void setSubComments(CommentBean currentComment, CommentBean firstComment, CommentBean specificComment, PostDataBean postData) {
        this.comment = currentComment;
        this.postData = postData;

        if (comments == null) {
            comments = new LinkedList<>();
        }

        comments.clear();

        if (firstComment != null) {
            comments.add(firstComment);
        }

        if (specificComment != null) {
            comments.add(specificComment);
        }

        subCommentMode = true;
        endReached = false;

        notifyDataSetChanged();
    }

}
