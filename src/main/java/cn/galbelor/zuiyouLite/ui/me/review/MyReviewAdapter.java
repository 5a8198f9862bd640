/*
 * RecyclerView adapter that shows comments with UserCommentViewHolder, keeping its own LinkedList
 * that setComments replaces, addComments extends and removeComment shrinks, each followed by the
 * matching notify call.
 */
package cn.galbelor.zuiyouLite.ui.me.review;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.json.comment.CommentListJson;
import cn.galbelor.zuiyouLite.ui.user.comment.UserCommentViewHolder;

import java.util.LinkedList;
import java.util.List;

public class MyReviewAdapter extends RecyclerView.Adapter<UserCommentViewHolder> {
    private Activity activity;
    /**
     * Null until the first non-empty list arrives; getItemCount treats null as zero items.
     */
    private List<CommentListJson.ComposeComment> comments;

    MyReviewAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public UserCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserCommentViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_member_comment_item, parent, false),
                activity);
    }

    @Override
    public void onBindViewHolder(UserCommentViewHolder holder, int position) {
        // The second argument tells the holder whether this row is the last one.
        holder.bind(comments.get(position), position == comments.size() - 1);
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    void setComments(List<CommentListJson.ComposeComment> newData) {
        // A null or empty list leaves the current items in place rather than clearing them.
        if (newData == null || newData.isEmpty()) return;
        if (comments == null) {
            comments = new LinkedList<>();
        }
        comments.clear();
        comments.addAll(newData);
        notifyDataSetChanged();
    }

    void addComments(List<CommentListJson.ComposeComment> newData) {
        if (newData == null || newData.isEmpty()) return;
        if (comments == null) {
            comments = new LinkedList<>();
        }
        // The inserted range starts at the old size; e.g. 10 existing plus 5 new notifies
        // positions 10 to 14.
        int start = comments.size();
        comments.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    /**
     * Removes entries whose comment id matches and returns how many remain, which the activity
     * uses to decide when to show the empty view.
     */
    int removeComment(long id) {
        if (comments == null || comments.isEmpty()) return 0;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).comment.commentId == id) {
                comments.remove(i);
                notifyItemRemoved(i);
            }
        }
        return comments.size();
    }
}
