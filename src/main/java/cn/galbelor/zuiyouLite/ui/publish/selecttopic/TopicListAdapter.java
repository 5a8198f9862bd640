/*
 * Shows one topic-picker list with recently used topics first, hot topics after them, and
 * optionally a footer row at the end. getItemCount and getItemViewType work out the same layout
 * from the two lists and the noBottomInfo flag. onBindViewHolder maps a position back into the
 * right list by subtracting the recent count. updateTopics replaces the data and appendHotTopics
 * adds more hot topics; both then drop any hot topic whose topicID is already among the recent
 * ones, so each topic appears once. Taps are forwarded to the TopicClickListener.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BottomHolder;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import skin.base.res.core.SkinManager;

import java.util.LinkedList;
import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter {

     private final static int BOTTOM_INFO = 0;     //底部信息
     private final static int HOT_TOPIC = 1;       //热门话题
     private final static int RECENT = 2;          //最近使用


    private List<TopicInfoBean> hotTopics;
    private List<TopicInfoBean> recentTopics;
    private Activity activity;
    private TopicClickListener listener;
    /**
     * When true, no footer row is counted or shown. It starts true, so the list has no footer
     * until a caller passes false.
     */
    private boolean noBottomInfo;

    TopicListAdapter(Activity activity) {
        this.activity = activity;
        noBottomInfo = true;
        hotTopics = new LinkedList<>();
        recentTopics = new LinkedList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case BOTTOM_INFO:
                viewHolder = new BottomHolder(LayoutInflater.from(activity).inflate(R.layout.layout_list_bottom_info, parent, false));
                break;
            case HOT_TOPIC:
            case RECENT:
            default:
                viewHolder = new TopicItemHolder(LayoutInflater.from(activity).inflate(R.layout.layout_type_topic_name, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case HOT_TOPIC:
                // Hot rows come after every recent row, so the hot index is the position minus the
                // recent count. With 2 recent and 3 hot topics, position 2 maps to
                // hotTopics.get(0) and position 4 maps to hotTopics.get(2).
                final TopicInfoBean hotTopic = hotTopics.get(position - recentTopics.size());
                TopicItemHolder topicItemHolder = (TopicItemHolder) holder;
                // Only the first hot row, at position recentTopics.size(), gets the section
                // heading; among recent rows only position 0 gets one.
                topicItemHolder.bindHotTopic(hotTopic, position == recentTopics.size());
                // The listener field is read when the click happens, so a listener set after
                // binding still receives it; with none set, the tap is ignored.
                topicItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTopicClick(hotTopic);
                        }
                    }
                });
                break;
            case RECENT:
                final TopicInfoBean recentTopic = recentTopics.get(position);
                TopicItemHolder recentItemHolder = (TopicItemHolder) holder;
                recentItemHolder.bindRecentTopic(recentTopic, position == 0);
                recentItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTopicClick(recentTopic);
                        }
                    }
                });
                break;
            case BOTTOM_INFO:
                ((BottomHolder) holder).reset();
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if ((hotTopics == null || hotTopics.isEmpty()) && (recentTopics == null || recentTopics.isEmpty()))
            return BOTTOM_INFO;

        if (recentTopics == null || recentTopics.isEmpty()) {
            // With only hot topics, positions below hotTopics.size() are hot rows, and the one
            // extra slot is the footer when noBottomInfo is false.
            return noBottomInfo || position < hotTopics.size() ? HOT_TOPIC : BOTTOM_INFO;
        }
        if (hotTopics == null || hotTopics.isEmpty()) {
            return noBottomInfo || position < recentTopics.size() ? RECENT : BOTTOM_INFO;
        }
        // With both lists filled, the footer sits at the combined size. With 2 recent and 3 hot
        // topics, rows 0–1 are recent, rows 2–4 are hot and the footer is at 5.
        if (!noBottomInfo) {
            if (position == hotTopics.size() + recentTopics.size()) {
                return BOTTOM_INFO;
            }
        }
        return position < recentTopics.size() ? RECENT : HOT_TOPIC;
    }

    @Override
    public int getItemCount() {
        // Must stay in step with getItemViewType: the count adds one for the footer exactly when
        // noBottomInfo is false and at least one list has items, and it is 0 when both lists are
        // empty.
        if ((hotTopics == null || hotTopics.isEmpty()) && (recentTopics == null || recentTopics.isEmpty())) {
            return 0;
        }
        if (hotTopics == null || hotTopics.isEmpty()) {
            return noBottomInfo ? (recentTopics.size()) : (recentTopics.size() + 1);
        }
        if (recentTopics == null || recentTopics.isEmpty()) {
            return noBottomInfo ? (hotTopics.size()) : (hotTopics.size() + 1);
        }
        return noBottomInfo ? (hotTopics.size() + recentTopics.size()):(hotTopics.size() + recentTopics.size() + 1);
    }

    /**
     * A null or empty argument leaves that list unchanged rather than clearing it, so the previous
     * topics of that kind stay on screen. The footer flag is replaced on every call.
     */
    void updateTopics(List<TopicInfoBean> hotTopics, List<TopicInfoBean> recentTopics, boolean isSearchResultEmpty) {
        if (this.hotTopics == null) {
            this.hotTopics = new LinkedList<>();
        }
        if (hotTopics != null && !hotTopics.isEmpty()) {
            this.hotTopics.clear();
            this.hotTopics.addAll(hotTopics);
        }
        if (this.recentTopics == null) {
            this.recentTopics = new LinkedList<>();
        }
        if (recentTopics != null && !recentTopics.isEmpty()) {
            this.recentTopics.clear();
            this.recentTopics.addAll(recentTopics);
        }
        this.noBottomInfo = isSearchResultEmpty;
        // Deduplication runs after both lists are set, so it compares against the new recent
        // topics; the refresh comes last so rebinding sees the final lists.
        removeRecentFromHot();
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    void appendHotTopics(List<TopicInfoBean> topicInfoBeans, boolean isSearchBottomEmpty) {
        // With nothing to add, only the footer flag changes and the whole list is refreshed.
        if (topicInfoBeans == null || topicInfoBeans.isEmpty()) {
            this.noBottomInfo = isSearchBottomEmpty;
            notifyDataSetChanged();
        } else {
            if (hotTopics == null) {
                hotTopics = new LinkedList<>();
            }
            // Rows before this position (the recent rows and the older hot rows) stay put.
            int itemCount = recentTopics.size() + hotTopics.size();
            // Taken before the lists or the flag change, so it includes the old footer. For
            // example, 2 recent topics, 3 hot topics and a footer give itemCount 5 and oldCount 6.
            int oldCount = getItemCount();
            hotTopics.addAll(topicInfoBeans);
            this.noBottomInfo = isSearchBottomEmpty;
            // Runs before the second count, so topics dropped as duplicates of recent ones are not
            // announced as inserted.
            removeRecentFromHot();
            // The old footer (if any) goes; the hot rows kept and the new footer (if any) come in.
            notifyItemRangeRemoved(itemCount, oldCount - itemCount);
            // Continuing the example, appending 4 hot topics with isSearchBottomEmpty true removes
            // the one footer row at 5 and then inserts 9 − 5 = 4 rows at 5.
            notifyItemRangeInserted(itemCount, getItemCount() - itemCount);
        }
    }

    /**
     * Collects the matches first and removes them after the loops, because removing from hotTopics
     * inside its own for-each would break the iteration. Matching is by topicID only, and each hot
     * topic stops scanning at its first recent match.
     */
    private void removeRecentFromHot(){
        List<TopicInfoBean> shouldBeRemove = new LinkedList<>();
        for (TopicInfoBean hotTopic : hotTopics) {
            for (TopicInfoBean recentTopic : recentTopics) {
                if (hotTopic.topicID == recentTopic.topicID) {
                    shouldBeRemove.add(hotTopic);
                    break;
                }
            }
        }
        hotTopics.removeAll(shouldBeRemove);
    }

    void setTopicClickListener(TopicClickListener listener) {
        this.listener = listener;
    }

    /**
     * 热门话题、最近使用
     */
    private static class TopicItemHolder extends RecyclerView.ViewHolder {

        private WebImageView avatar;
        private TextView nameView;
        private TextView userCountView;
        private TextView headInfoView;

        /**
         * The skin colour filter is applied once per holder here, not on every bind.
         */
        TopicItemHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.topic_avatar);
            nameView = itemView.findViewById(R.id.topic_name);
            userCountView = itemView.findViewById(R.id.topic_user_count);
            headInfoView = itemView.findViewById(R.id.topic_head_info);
            //皮肤
            avatar.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        }

        void bindHotTopic(TopicInfoBean topicInfoBean, boolean isHead) {
            bindTopic(topicInfoBean);
            // The heading is set to GONE in the other branch because a recycled holder that last
            // showed a heading would otherwise keep it.
            if (isHead) {
                headInfoView.setVisibility(View.VISIBLE);
                headInfoView.setText("热门话题");
            } else {
                headInfoView.setVisibility(View.GONE);
            }
        }

        void bindRecentTopic(TopicInfoBean topicInfoBean, boolean isHead) {
            bindTopic(topicInfoBean);
            if (isHead) {
                headInfoView.setVisibility(View.VISIBLE);
                headInfoView.setText("最近使用");
            } else {
                headInfoView.setVisibility(View.GONE);
            }
        }

        void bindTopic(TopicInfoBean topicInfoBean) {
            avatar.setWebImage(ImageUrlBuilder.buildImage(topicInfoBean.topicCoverID, false));
            nameView.setText(topicInfoBean.topicName);
            userCountView.setText(topicInfoBean.atts + " " + topicInfoBean.attsTitle);
        }
    }

    interface TopicClickListener {
        void onTopicClick(TopicInfoBean topicInfoBean);
    }
}
