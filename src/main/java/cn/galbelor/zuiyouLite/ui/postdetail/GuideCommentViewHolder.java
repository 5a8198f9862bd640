package cn.galbelor.zuiyouLite.ui.postdetail;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.CommentBean;

/**
 * The guide row at the top of the comments: the text the config gives to invite a first comment.
 */
public class GuideCommentViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatActivity activity;
    private final TextView guideText;

    public GuideCommentViewHolder(View itemView, AppCompatActivity activity) {
        super(itemView);
        this.activity = activity;
        this.guideText = itemView.findViewById(R.id.guide_comment_text);
    }

    public void bind(CommentBean comment) {
        if (comment == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        guideText.setText(comment.reviewContent);
    }
}
