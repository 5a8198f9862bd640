/*
 * Holds the followed topics and draws each one as a row with a cover image, an unread-count badge
 * and a name. updateTopics replaces the whole list and redraws it. Tapping a row opens the topic
 * detail screen, sets that topic's count to zero in place and rebinds only that row, so its badge
 * disappears.
 */
package cn.galbelor.zuiyouLite.ui.follow.myfollow;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.widget.BadgeTextView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.util.LinkedList;
import java.util.List;

public class MyFollowTopicAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<TopicInfoBean> topics;

    MyFollowTopicAdapter(Activity activity) {
        this.activity = activity;
        topics = new LinkedList<>();
    }

    void updateTopics(List<TopicInfoBean> topics) {
        // Null or empty input is ignored, so the old rows stay. Clearing and refilling keeps this
        // adapter's own list rather than holding on to the caller's.
        if (topics == null || topics.isEmpty()) return;
        if (this.topics == null) {
            this.topics = new LinkedList<>();
        }
        this.topics.clear();
        this.topics.addAll(topics);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_my_follow_topic_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The click listener captures this exact object, so the reset below changes the item
        // stored in the list.
        final TopicInfoBean topic = topics.get(position);
        ((TopicViewHolder) holder).bind(topic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity.start(activity, topic, topic.topicID, 0L, null);
                // Opening the topic clears its unread badge
                topic.newPostCount = 0;
                // getAdapterPosition gives the row's position at click time, which may differ from
                // the position passed to this bind.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    private static class TopicViewHolder extends RecyclerView.ViewHolder {

        private WebImageView avatar;
        private BadgeTextView countBadge;
        private TextView nameView;

        TopicViewHolder(View itemView) {
            super(itemView);
            avatar = (WebImageView) itemView.findViewById(R.id.my_topic_item_avatar);
            countBadge = (BadgeTextView) itemView.findViewById(R.id.my_topic_item_count);
            nameView = (TextView) itemView.findViewById(R.id.my_topic_item_name);
            // The skin tint is read once, when the holder is created, not on each bind.
            avatar.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        }

        void bind(TopicInfoBean topic) {
            avatar.setWebImage(ImageUrlBuilder.buildImage(topic.topicCoverID, false));
            // A count of zero or less hides the badge. For example, after a tap sets it to 0 the
            // badge is GONE, though the count is still passed to the badge.
            countBadge.setVisibility(topic.newPostCount > 0 ? View.VISIBLE : View.GONE);
            countBadge.setBadgeCount(topic.newPostCount);
            nameView.setText(topic.topicName);
        }
    }
}
