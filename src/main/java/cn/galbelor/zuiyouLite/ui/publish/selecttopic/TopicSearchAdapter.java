/*
 * Lists topic search results, optionally followed by a row offering to create a topic named by the
 * search keyword. updateTopics sets the results, keyword and resetState together and then
 * refreshes. getItemCount asks shouldShowCreateItem whether to add the extra row, and
 * getItemViewType places that row at index topics.size(). While resetState is true, every row is a
 * plain result and no create row is counted. Taps reach the SearchSelectListener either as the
 * chosen topic or as the keyword.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopic;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.ui.postlist.holder.CreateTopicHolder;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import skin.base.res.core.SkinManager;

import java.util.LinkedList;
import java.util.List;

public class TopicSearchAdapter extends RecyclerView.Adapter {

    private final static int TYPE_SEARCH_RESULT = 0;            //搜索结果
    private final static int TYPE_BOTTOM_CREATE_TOPIC = 2;      //创建新话题

    private List<TopicInfoBean> topics;
    private AppCompatActivity activity;
    private SearchSelectListener listener;
    private String keyword;
    /**
     * Starts true, so a fresh adapter shows no create row; clearTopics sets it back to true.
     */
    private boolean resetState;

    TopicSearchAdapter(AppCompatActivity activity) {
        this.activity = activity;
        this.topics = new LinkedList<>();
        this.resetState = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_SEARCH_RESULT:
                viewHolder = new TopicSearchHolder(LayoutInflater.from(activity).inflate(R.layout.layout_search_list_item, parent, false));
                break;
            case TYPE_BOTTOM_CREATE_TOPIC:
                viewHolder = new CreateTopicHolder(LayoutInflater.from(activity).inflate(R.layout.layout_topic_bottom_info, parent, false));
                break;
            default:
                viewHolder = new TopicSearchHolder(LayoutInflater.from(activity).inflate(R.layout.layout_search_list_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_SEARCH_RESULT:
                final TopicInfoBean topic = topics.get(position);
                TopicSearchHolder topicSearchHolder = (TopicSearchHolder) holder;
                topicSearchHolder.bind(topic);
                topicSearchHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTopicSelected(topic);
                        }
                    }
                });
                break;
            case TYPE_BOTTOM_CREATE_TOPIC:
                CreateTopicHolder createTopicHolder = (CreateTopicHolder) holder;
                createTopicHolder.setCreateTopicHint(keyword);
                createTopicHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // keyword is read at click time, so the callback gets the latest keyword
                        // set by updateTopics, and an empty keyword sends nothing.
                        if (listener != null && !TextUtils.isEmpty(keyword)){
                            listener.onKeywordSelected(keyword);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 results for the keyword "cats", none named exactly "cats", and a user allowed
        // to create topics give 4 rows, the last being the create row.
        int siz = shouldShowCreateItem() ? 1 : 0;
        return topics == null ? siz : (topics.size() + siz);
    }

    @Override
    public int getItemViewType(int position) {
        if (resetState) {
            return TYPE_SEARCH_RESULT;
        }
        int viewType = TYPE_SEARCH_RESULT;
        // Outside the reset state, the only index equal to topics.size() is the create row, which
        // exists only when getItemCount counted it.
        if (position == topics.size()) {
            viewType = TYPE_BOTTOM_CREATE_TOPIC;
        }
        return viewType;
    }

    /**
     * When shouldClearExist is false, the new topics are appended to the current results. A null
     * or empty list adds nothing, but keyword and resetState are still replaced and the list is
     * refreshed.
     */
    void updateTopics(List<TopicInfoBean> topics, boolean shouldClearExist, boolean resetState, String keyword) {
        if (this.topics == null) {
            this.topics = new LinkedList<>();
        }
        if (shouldClearExist) {
            this.topics.clear();
        }
        if (topics != null && !topics.isEmpty()) {
            this.topics.addAll(topics);
        }
        this.resetState = resetState;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when there are no results; in that case resetState stays as it was and no
     * refresh happens.
     */
    void clearTopics() {
        if (topics != null && !topics.isEmpty()) {
            topics.clear();
            resetState = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Runs on every getItemCount call. The create row needs a non-reset state, a non-empty
     * keyword, permission from canCreateTopic, and no result whose topicName equals the keyword.
     * The comparison is exact and case-sensitive, so a result named "Cats" still allows creating
     * "cats".
     */
    private boolean shouldShowCreateItem() {
        if (!resetState && !TextUtils.isEmpty(keyword)) {
            if (!canCreateTopic()) {
                return false;
            }
            if (topics != null && !topics.isEmpty()) {
                for (TopicInfoBean topicInfoBean : topics) {
                    if (topicInfoBean != null && topicInfoBean.topicName.equals(keyword)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static boolean canCreateTopic(){
        // Requires a non-guest account whose level from the account helper is at least 20.
        return !AccountManager.getInstance().isGuest() && CacheConfig.getAccountHelper().getLevel() >= 20;
    }

    private class TopicSearchHolder extends RecyclerView.ViewHolder {

        private WebImageView avatar;
        private TextView nameView;

        TopicSearchHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.search_item_avatar);
            nameView = itemView.findViewById(R.id.search_item_name);
            //皮肤
            avatar.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        }

        void bind(TopicInfoBean topicInfoBean) {
            avatar.setWebImage(ImageUrlBuilder.buildImage(topicInfoBean.topicCoverID, false));
            nameView.setText(topicInfoBean.topicName);
        }
    }

    public void setListener(SearchSelectListener listener) {
        this.listener = listener;
    }


    /**
     * One callback per row kind: onTopicSelected for a result row and onKeywordSelected for the
     * create row.
     */
    public interface SearchSelectListener {
        //选中话题
        void onTopicSelected(TopicInfoBean topicInfoBean);

        //选中创建新话题
        void onKeywordSelected(String keyword);
    }
}
