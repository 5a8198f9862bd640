/*
 * Row holder for a prompt to create a topic: it caches the title view at construction and shows
 * the caller's title after a fixed prefix.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

public class CreateTopicHolder extends RecyclerView.ViewHolder {
    private View topicBottomRoot;
    private TextView topicTitle;

    public CreateTopicHolder(View itemView) {
        super(itemView);
        topicBottomRoot = itemView.findViewById(R.id.topic_bottom_holder_root);
        topicTitle = itemView.findViewById(R.id.create_topic_title);
    }

    public void setCreateTopicHint(String title) {
        // A null or empty title leaves the old text in place, so a recycled row keeps whatever it
        // showed last.
        if (!TextUtils.isEmpty(title)) {
            topicTitle.setText("点击创建新话题:" + title);
        }
    }
}
