/*
 * Shows topic rows in a RecyclerView in one of two modes: history or search results. In history
 * mode, one extra trailing row acts as a clear button. In search mode, an extra trailing
 * BottomHolder row appears only while isEnd is false. getItemCount and getItemViewType both work
 * out this extra row from the same isHistory and isEnd flags. setTopics, appendTopics and
 * clearTopics change the list and flags and then call notifyDataSetChanged, and taps on rows are
 * forwarded to the listener set through setOnTopicClickListener.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.topic;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BottomHolder;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import skin.base.res.core.SkinManager;

import java.util.LinkedList;
import java.util.List;

public class SearchTopicAdapter extends RecyclerView.Adapter {

    /**
     * View type ids; onCreateViewHolder handles TYPE_TOPIC in its default branch.
     */
    private static final int TYPE_TOPIC = 0;

    private static final int TYPE_CLEAR_BUTTON = 1;

    private final static int TYPE_BOTTOM = 2;

    private AppCompatActivity activity;

    private List<TopicInfoBean> topics;

    private boolean isHistory;

    private TopicClickListener listener;

    /**
     * Starts true, so a new adapter in search mode shows no bottom row until a caller passes isEnd
     * false.
     */
    private boolean isEnd;


    SearchTopicAdapter(AppCompatActivity activity) {
        this.activity = activity;
        this.topics = new LinkedList<>();
        this.isEnd = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_CLEAR_BUTTON:
                return new ClearViewHolder(LayoutInflater
                        .from(activity)
                        .inflate(R.layout.layout_search_clear_item, parent, false));
            case TYPE_BOTTOM:
                return new BottomHolder(LayoutInflater
                        .from(activity)
                        .inflate(R.layout.layout_list_bottom_info, parent, false));
            default:
                View view = LayoutInflater
                        .from(activity)
                        .inflate(R.layout.layout_search_topic_item, parent, false);
                FrameLayout avatarContainer = view.findViewById(R.id.avatar_container);
                // Each topic row gets a skin-managed foreground layer drawn over the avatar area.
                avatarContainer.setForeground(SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model));
                return new TopicViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TOPIC:
                // Position indexes topics directly, because the only extra row sits at index
                // topics.size(), after every topic.
                final TopicInfoBean topic = topics.get(position);
                ((TopicViewHolder) holder).bind(topic);
                // The listener field is read when the click happens, so a listener set after
                // binding still receives the click.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener) {
                            listener.onTopicClick(topic);
                        }
                    }
                });
                break;
            case TYPE_CLEAR_BUTTON:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener) {
                            listener.onClearClick();
                        }
                    }
                });
                break;
            case TYPE_BOTTOM:
                ((BottomHolder) holder).setRootColor(SkinManager.getInstance().getColor(R.color.CB));
                break;
        }
    }

    @Override
    public int getItemCount() {

        if (topics == null) {
            return 0;
        }
        // History mode always adds the clear row: three history topics give four rows, and an
        // empty list still gives one row.
        if (isHistory) {
            return topics.size() + 1;
        }

        // In search mode, five topics with isEnd false give six rows, the last being TYPE_BOTTOM;
        // with isEnd true there are five.
        return isEnd ? topics.size() : topics.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHistory) {
            // Index topics.size() is the trailing extra row; every lower index is a topic.
            return position == topics.size() ? TYPE_CLEAR_BUTTON : TYPE_TOPIC;
        } else {
            if (isEnd) {
                return TYPE_TOPIC;
            }
            return position == topics.size() ? TYPE_BOTTOM : TYPE_TOPIC;
        }
    }

    void setTopics(List<TopicInfoBean> topics, boolean isHistory, boolean isEnd) {
        // A null or empty list returns before the flags are touched, so the previous list and mode
        // stay on screen.
        if (null == topics || topics.isEmpty()) {
            return;
        }
        if (this.topics == null) {
            this.topics = new LinkedList<>();
        }
        this.isHistory = isHistory;
        this.isEnd = isEnd;

        // The items are copied into the adapter's own list, and the caller's list is not kept.
        this.topics.clear();
        this.topics.addAll(topics);
        notifyDataSetChanged();
    }

    void appendTopics(List<TopicInfoBean> topics, boolean isEnd) {
        // An empty page still stores isEnd and refreshes, so the bottom row can go away when
        // paging ends.
        if (null == topics || topics.isEmpty()) {
            this.isEnd = isEnd;
            notifyDataSetChanged();
            return;
        }
        if (this.topics == null) {
            this.topics = new LinkedList<>();
        }

        this.topics.addAll(topics);
        this.isEnd = isEnd;
        notifyDataSetChanged();
    }

    /**
     * The flags are left as they are, so in history mode the clear row remains as the only row.
     */
    void clearTopics() {
        if (null != topics && !topics.isEmpty()) {
            topics.clear();
            notifyDataSetChanged();
        }
    }


    private class ClearViewHolder extends RecyclerView.ViewHolder {
        ClearViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 对应 item 的TopicViewHolder
     */
    private class TopicViewHolder extends RecyclerView.ViewHolder {

        private WebImageView avatar;

        private TextView nameView;

        private TextView infoView;

        TopicViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.search_topic_avatar);
            nameView = view.findViewById(R.id.search_topic_name);
            infoView = view.findViewById(R.id.search_topic_info);
        }

        void bind(TopicInfoBean bean) {
            avatar.setWebImage(ImageUrlBuilder.buildImage(bean.topicCoverID, false));
            nameView.setText(bean.topicName);
            // A partners count of zero or less hides the info line; a count of 12 shows "12 人关注".
            if (bean.partners <= 0) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
                String followInfo = String.valueOf(bean.partners) + " 人关注";
                infoView.setText(followInfo);
            }
        }
    }

    public interface TopicClickListener {

        void onTopicClick(TopicInfoBean bean);

        void onClearClick();
    }

    public void setOnTopicClickListener(TopicClickListener listener) {
        this.listener = listener;
    }

}
