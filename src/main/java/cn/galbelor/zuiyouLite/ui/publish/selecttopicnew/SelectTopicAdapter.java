/*
 * Shows a flat list of topics using a single row type, and reports a tapped row's topic name and
 * id to a TopicPickListener. addTopics is the only way data enters the list; it appends and
 * refreshes, so a later call adds to the earlier topics rather than replacing them.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopicnew;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import java.util.LinkedList;
import java.util.List;

public class SelectTopicAdapter extends RecyclerView.Adapter {

    private List<TopicInfoBean> topics = new LinkedList<>();
    private Activity activity;
    private TopicPickListener listener;

    SelectTopicAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same layout, so viewType is not used.
        return new TopicRowHolder(LayoutInflater.from(activity).inflate(R.layout.layout_type_topic_name, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicInfoBean topic = topics.get(position);
        ((TopicRowHolder) holder).bind(topic);
        // The listener is read when the row is clicked, so it may be set after binding; with none
        // set, the tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicPicked(topic.topicName, topic.topicID);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    void addTopics(List<TopicInfoBean> newTopics) {
        // A null or empty list returns before any refresh, leaving the current rows as they are.
        if (newTopics == null || newTopics.isEmpty()) return;
        if (topics == null) {
            topics = new LinkedList<>();
        }
        topics.addAll(newTopics);
        notifyDataSetChanged();
    }

    void setListener(TopicPickListener listener){
        this.listener = listener;
    }

    private static class TopicRowHolder extends RecyclerView.ViewHolder {

        private WebImageView avatar;
        private TextView nameView;
        private TextView userCountView;

        TopicRowHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.topic_avatar);
            nameView = itemView.findViewById(R.id.topic_name);
            userCountView = itemView.findViewById(R.id.topic_user_count);
        }

        void bind(TopicInfoBean topic) {
            avatar.setWebImage(ImageUrlBuilder.buildImage(topic.topicCoverID, false));
            nameView.setText(topic.topicName);
            // The subtitle joins the atts value and its attsTitle label with one space.
            userCountView.setText(topic.atts + " " + topic.attsTitle);
        }
    }

    interface TopicPickListener{
        void onTopicPicked(String topicName, long topicId);
    }
}
