/*
 * Holds the comment list behind a RecyclerView and gives each entry to a UserCommentViewHolder
 * inflated from the member comment item layout. setComments fills the list with a first page,
 * appendComments adds to the end, and removeComment or clearComments take entries out. Each of
 * these sends the matching RecyclerView change notice, so only the affected rows are redrawn where
 * it can.
 */
package cn.galbelor.zuiyouLite.ui.user.comment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.json.comment.CommentListJson;

import java.util.LinkedList;
import java.util.List;

public class UserCommentAdapter extends RecyclerView.Adapter<UserCommentViewHolder> {

    private Activity activity;
    private List<CommentListJson.ComposeComment> comments;

    UserCommentAdapter(Activity activity) {
        this.activity = activity;
        this.comments = new LinkedList<>();
    }

    @Override
    public UserCommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new UserCommentViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_member_comment_item_t, viewGroup, false), activity);
    }

    @Override
    public void onBindViewHolder(UserCommentViewHolder userCommentViewHolder, int i) {
        // The second argument tells the holder whether this is the final row; with 10 items it is
        // true only at position 9.
        userCommentViewHolder.bind(comments.get(i), i == comments.size() - 1);
    }

    @Override
    public int getItemCount() {
        return comments != null ? comments.size() : 0;
    }

    void setComments(List<CommentListJson.ComposeComment> list) {

        // A null or empty list returns early and leaves the current items in place, so
        // clearComments is the only way to empty the adapter.
        if (list == null || list.isEmpty()) {
            return;
        }

        if (comments == null) {
            comments = new LinkedList<>();
        }

        comments.clear();
        comments.addAll(list);
        notifyDataSetChanged();
    }

    void appendComments(List<CommentListJson.ComposeComment> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        if (comments == null) {
            comments = new LinkedList<>();
        }

        // The old size is recorded first because it is the insert position: 10 existing items plus
        // 5 new ones notifies rows 10 to 14.
        int start = this.comments.size();
        this.comments.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    //return count after remove.
    int removeComment(long commentId) {
        if (comments == null || comments.isEmpty()) {
            return 0;
        }

        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).comment.commentId == commentId) {
                comments.remove(i);
                notifyItemRemoved(i);
            }
        }


        return comments.size();
    }

    void clearComments() {
        if (comments != null && !comments.isEmpty()) {
            comments.clear();
            notifyDataSetChanged();
        }
    }
}
