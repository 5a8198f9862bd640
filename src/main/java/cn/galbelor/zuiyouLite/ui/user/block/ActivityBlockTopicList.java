/*
 * Shows the topics the user has blocked as a paged list and lets each one be unblocked. The
 * activity owns the topics list: load appends each fetched page to it, clearing it first on a
 * refresh, and TopicAdapter reads it directly to draw rows. A row tap opens the topic, and its
 * remove button calls unblock, which on success deletes that topic from the list and from the
 * adapter. Paging, the toolbar and the empty view come from BlockListActivity, whose setUpList
 * triggers the first load.
 */
package cn.galbelor.zuiyouLite.ui.user.block;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.block.BlockListApi;
import cn.galbelor.zuiyouLite.api.post.PostOperateApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonHotTopic;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The topics the user blocked (settings, and the empty recommend page). A row opens the topic;
 * its remove button lifts the block and drops the row.
 */
public class ActivityBlockTopicList extends BlockListActivity {

    /**
     * Backing list for TopicAdapter; it is changed only in the load and unblock callbacks, which
     * run on the main thread and notify the adapter afterwards.
     */
    private final List<TopicInfoBean> topics = new ArrayList<>();
    private TopicAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityBlockTopicList.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before setUpList, because setUpList ends by calling load(true),
        // whose callback notifies it.
        adapter = new TopicAdapter();
        setUpList("屏蔽的话题", "还没有屏蔽任何话题", R.mipmap.image_no_post, adapter);
    }

    @Override
    protected void load(final boolean refresh) {
        // A refresh asks for offset 0; a load-more passes the offset the previous page returned.
        new BlockListApi().fetchBlockedTopics(refresh ? 0 : offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicListJsonHotTopic>() {
                    @Override
                    public void call(TopicListJsonHotTopic json) {
                        // The response may arrive while the screen is closing, and its views are
                        // then left alone.
                        if (isFinishing()) {
                            return;
                        }
                        // The server's offset becomes the cursor for the next load-more.
                        offset = json.offset;
                        if (refresh) {
                            // The list is cleared only here, after the new page has arrived, so a
                            // failed refresh keeps the old rows.
                            topics.clear();
                        }
                        if (json.topicInfoBeanList != null) {
                            topics.addAll(json.topicInfoBeanList);
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishLoadMore();
                        // Load-more stays on only while the server reports more == 1; any other
                        // value ends paging.
                        refreshLayout.setEnableLoadMore(json.more == 1);
                        showEmptyIfNone(topics.size());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the list is kept as it is; the spinner is stopped and the
                        // empty view is shown if nothing has been loaded yet.
                        ErrorReporter.report(throwable);
                        if (!isFinishing()) {
                            refreshLayout.finishLoadMore();
                            showEmptyIfNone(topics.size());
                        }
                    }
                });
    }

    private void unblock(final TopicInfoBean topic) {
        new PostOperateApi().cancelBlockTopic(topic.topicID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyJson>() {
                    @Override
                    public void call(EmptyJson json) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.show("已移除");
                        // The topic is looked up by indexOf rather than by the row's position,
                        // since the list may have changed while the request ran; if it is no
                        // longer there (index -1), nothing is removed.
                        int index = topics.indexOf(topic);
                        if (index >= 0) {
                            topics.remove(index);
                            // Only the removed position is notified, so the other rows keep their
                            // state.
                            adapter.notifyItemRemoved(index);
                        }
                        showEmptyIfNone(topics.size());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        // The row stays when the request fails, so the user can tap remove again.
                        ToastUtil.show("移除失败，请重试");
                    }
                });
    }

    private class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {

        @Override
        public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_block_user_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TopicHolder holder, int position) {
            // The listeners capture the topic object, not the position, so after a removal shifts
            // rows each listener still acts on its own topic.
            final TopicInfoBean topic = topics.get(position);
            holder.cover.setWebImage(ImageUrlBuilder.buildImage(topic.topicCoverID, false));
            holder.name.setText(topic.topicName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the topic's detail page, with "block" as the last argument.
                    TopicDetailActivity.start(ActivityBlockTopicList.this, topic, topic.topicID, 0L, "block");
                }
            });
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unblock(topic);
                }
            });
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }
    }

    private static class TopicHolder extends RecyclerView.ViewHolder {
        final WebImageView cover;
        final TextView name;
        final View remove;

        TopicHolder(View itemView) {
            super(itemView);
            // Reuses the blocked-user row layout: the avatar view shows the topic cover and
            // block_user_item_click is the remove button.
            cover = itemView.findViewById(R.id.block_user_item_avatar);
            name = itemView.findViewById(R.id.block_user_item_name);
            remove = itemView.findViewById(R.id.block_user_item_click);
        }
    }
}
