/*
 * Feeds hot topics to a RecyclerView, one row per TopicInfoBean. setTopics either replaces or
 * extends the list and then rebinds every row. Each row shows the topic's cover, name and follower
 * count, and tapping the row opens the topic detail. The row's follow button calls
 * TopicActionHelper to follow or unfollow, then redraws itself from the bean the helper hands
 * back. The Activity given to the constructor inflates the rows and is passed on to these actions.
 */
package cn.galbelor.zuiyouLite.ui.follow.hottopic;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.ui.topic.TopicActionHelper;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import java.util.LinkedList;
import java.util.List;

public class HotTopicAdapter extends RecyclerView.Adapter {

    /**
     * Must be a FragmentActivity, because follow and unfollow cast it to one.
     */
    private Activity activity;
    private List<TopicInfoBean> topics;

    HotTopicAdapter(Activity activity) {
        this.activity = activity;
        topics = new LinkedList<>();
    }

    void setTopics(List<TopicInfoBean> beanList, boolean refresh) {
        // Null or empty input changes nothing, so a refresh that brings no data keeps the old
        // rows.
        if (beanList == null || beanList.isEmpty()) {
            return;
        }

        if (topics == null) {
            topics = new LinkedList<>();
        }

        if (refresh) {
            topics.clear();
            topics.addAll(beanList);
        } else {
            topics.addAll(beanList);
        }

        // Rebinds every row; the fragment sets the item animator to null, so no change animation
        // runs.
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(activity).inflate(R.layout.layout_hot_topic_item, parent, false);

        return new TopicViewHolder(item, activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position is below getItemCount, so it always indexes into the list.
        final TopicInfoBean topic = topics.get(position);

        ((TopicViewHolder) holder).bind(topic);

        final RecyclerView.ViewHolder viewHolder = holder;
        // The listener is set again on every bind, so a recycled row opens the topic it now shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopicDetailActivity.start(activity, topic, topic.topicID, 0L, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }


    /**
     * Holds one row's views and the Activity needed for follow actions.
     */
    private static class TopicViewHolder extends RecyclerView.ViewHolder {

        private WebImageView coverImage;
        private TextView nameView;
        private TextView infoView;
        private TextView followButton;

        private FrameLayout avatarContainer;

        private Activity activity;

        TopicViewHolder(View itemView, Activity activity) {
            super(itemView);
            followButton = (TextView) itemView.findViewById(R.id.hot_topic_item_follow);
            coverImage = (WebImageView) itemView.findViewById(R.id.hot_topic_item_avatar);
            nameView = (TextView) itemView.findViewById(R.id.hot_topic_item_name);
            infoView = (TextView) itemView.findViewById(R.id.hot_topic_item_info);
            avatarContainer = itemView.findViewById(R.id.avatar_container);

            this.activity = activity;

            // The foreground is applied once, when the holder is created, not on every bind.
            applyForeground();
        }

        private void applyForeground() {
            // The drawable comes from the skin manager, so the avatar overlay follows the active
            // skin.
            Drawable drawable = skin.base.res.core.SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model);
            avatarContainer.setForeground(drawable);
        }


        void bind(final TopicInfoBean topic) {

            // The cover address is built from the topic's cover id.
            coverImage.setWebImage(ImageUrlBuilder.buildImage(topic.topicCoverID, false));

            nameView.setText(topic.topicName);

            // A zero or negative count hides the line; a count of 25 shows "25 人关注".
            if (topic.partners <= 0) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
                String text = String.valueOf(topic.partners) + " 人关注";
                infoView.setText(text);
            }

            updateFollowButton(topic);

        }

        void updateFollowButton(final TopicInfoBean topic) {
            // Only atted == 1 counts as followed. The click listener is replaced on each call, so
            // a click always runs the action that matches what the button shows.
            if (topic.atted == 1) {
                followButton.setText("已关注");
                followButton.setSelected(true);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unfollow(topic);
                    }
                });
            } else {
                followButton.setText("+关注");
                followButton.setSelected(false);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        follow(topic);
                    }
                });
            }
        }

        private void follow(final TopicInfoBean topic) {
            // The helper's callback passes back a bean, and that bean redraws only this button
            // without rebinding the whole list.
            TopicActionHelper.follow((FragmentActivity) activity, "topic_tab", topic, "topiclist", new TopicActionHelper.TopicFollowListener() {
                @Override
                public void onFollowStateChanged(TopicInfoBean bean) {
                    updateFollowButton(bean);
                }
            });
        }

        private void unfollow(final TopicInfoBean topic) {
            // Mirrors follow: the bean handed back by the callback redraws the button.
            TopicActionHelper.unfollow((FragmentActivity) activity, "topic_tab", topic, new TopicActionHelper.TopicFollowListener() {
                @Override
                public void onFollowStateChanged(TopicInfoBean bean) {
                    updateFollowButton(bean);
                }
            });
        }
    }


}
