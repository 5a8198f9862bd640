/*
 * Shows the comment that a reply answers as a single text line inside a vertical LinearLayout.
 * setData stores the comment and rebuilds the text and its colour on each bind. Clicks and long
 * clicks go to the whole view.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.CommentBean;
import skin.base.res.core.SkinManager;

/**
 * Shows the comment a reply answers, as "name: text", under the reply.
 */
public class ParentCommentView extends LinearLayout {

    private TextView contentView;
    private CommentBean comment;
    private int position;

    public ParentCommentView(Context context) {
        this(context, null);
    }

    public ParentCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        contentView = new TextView(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null comment blanks the text but is still stored, so getComment() then returns null.
     */
    public void setData(CommentBean comment, int position) {
        this.comment = comment;
        this.position = position;
        if (comment == null) {
            contentView.setText("");
            return;
        }
        // The nickname and its full-width colon appear only when a name is present; nickName "A"
        // with no content shows "A：".
        String name = TextUtils.isEmpty(comment.nickName) ? "" : comment.nickName + "：";
        contentView.setText(name + (comment.reviewContent == null ? "" : comment.reviewContent));
        // The colour is read from SkinManager on every bind, not once in the constructor.
        contentView.setTextColor(SkinManager.getInstance().getColor(R.color.CT_1));
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        setOnLongClickListener(listener);
    }
}
