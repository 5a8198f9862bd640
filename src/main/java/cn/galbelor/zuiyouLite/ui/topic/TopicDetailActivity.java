/*
 * Shows one topic's page: the header and toolbar are drawn from a TopicInfoBean, with the hot or
 * new tab state beside them, and a paged post list sits below. The topic passed in the intent can
 * be drawn at once; onCreate then asks for the full detail, which replaces the topic and topicId.
 * Posts then come from loadPosts, which keeps the sortNew flag and the nextCb cursor in fields.
 * loadDetail and loadPosts each end in finishLoad, which decides whether load-more stays on and
 * whether the empty view shows.
 */
package cn.galbelor.zuiyouLite.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.api.topic.TopicDetailApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.post.PostListJsonUtil;
import cn.galbelor.zuiyouLite.json.post.TopicPostListJson;
import cn.galbelor.zuiyouLite.json.topic.TopicDetailJson;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.topic.weight.TopicHeaderView;
import cn.galbelor.zuiyouLite.ui.topic.weight.TopicToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A topic's page: its header (cover, name, followers, follow button) and its posts, sorted hot
 * or new. The first page comes with the topic from the detail request; switching the sort and
 * later pages come from the topic post list.
 */
public class TopicDetailActivity extends BaseActivity {

    private static final String KEY_TOPIC_ID = "key_topic_id";
    private static final String KEY_TOPIC = "key_topic";
    private static final String KEY_POST_ID = "key_post_id";
    private static final String KEY_FROM = "key_from";
    /**
     * Only open() sets this extra, so pages opened through start() begin on the hot tab.
     */
    private static final String KEY_NEW_FIRST = "key_new_first";

    private long topicId;
    private long postId;
    private String from;
    private TopicInfoBean topic;
    /**
     * True shows newest posts first; it is read live by the tab state, each request and
     * TopicPostAdapter.
     */
    private boolean sortNew;
    /**
     * Paging cursor from the last reply that was applied; a refresh ignores it and sends null.
     */
    private String nextCb;

    private TopicToolbar toolbar;
    private TopicHeaderView headerView;
    private TextView hotTab;
    private TextView newTab;
    private SmartRefreshLayout refreshLayout;
    private CustomEmptyView emptyView;
    private TopicPostAdapter adapter;

    public static void open(Context context, long topicId) {
        open(context, topicId, false, null, 0);
    }

    /**
     * tab 1 opens the newest posts first, any other value the hot ones.
     */
    public static void open(Context context, long topicId, boolean newTask, String from, int tab) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_FROM, from);
        // Example: tab 1 gives sortNew true; tab 0 or 2 gives false.
        intent.putExtra(KEY_NEW_FIRST, tab == 1);
        // Starting an activity from a non-Activity context such as an Application needs
        // FLAG_ACTIVITY_NEW_TASK; callers can also ask for a new task themselves.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a topic known from a list; postId is the post it was opened from (0 for none).
     */
    public static void start(Context context, TopicInfoBean topic, long topicId, long postId, String from) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_TOPIC, topic);
        intent.putExtra(KEY_POST_ID, postId);
        intent.putExtra(KEY_FROM, from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        topicId = getIntent().getLongExtra(KEY_TOPIC_ID, 0);
        postId = getIntent().getLongExtra(KEY_POST_ID, 0);
        from = getIntent().getStringExtra(KEY_FROM);
        sortNew = getIntent().getBooleanExtra(KEY_NEW_FIRST, false);
        // Null when the page came from open(), so the header stays empty until loadDetail returns.
        topic = (TopicInfoBean) getIntent().getSerializableExtra(KEY_TOPIC);

        toolbar = findViewById(R.id.topic_detail_toolbar);
        headerView = findViewById(R.id.topic_detail_header);
        hotTab = findViewById(R.id.topic_detail_hot);
        newTab = findViewById(R.id.topic_detail_new);
        refreshLayout = findViewById(R.id.topic_detail_refresh);
        emptyView = findViewById(R.id.topic_detail_empty);
        RecyclerView recyclerView = findViewById(R.id.topic_detail_recycler);

        adapter = new TopicPostAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        toolbar.setToolbarClickListener(new TopicToolbar.ToolbarActionListener() {
            @Override
            public void onToolbarAction(int action) {
                // Action values other than 0, 3 and 4 are ignored here.
                if (action == 0) {
                    finish();
                } else if (action == 3) {
                    unfollow();
                } else if (action == 4) {
                    follow();
                }
            }
        });
        headerView.setOnHeaderClickListener(new TopicHeaderView.FollowActionListener() {
            @Override
            public void onFollow() {
                follow();
            }

            @Override
            public void onUnfollow() {
                unfollow();
            }
        });
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toNew = v.getId() == R.id.topic_detail_new;
                // Tapping the tab that is already selected does nothing; a real switch redraws the
                // tabs and replaces the list with page one of the other sort.
                if (toNew != sortNew) {
                    sortNew = toNew;
                    showSort();
                    loadPosts(true);
                }
            }
        };
        hotTab.setOnClickListener(tabListener);
        newTab.setOnClickListener(tabListener);

        // Pull-to-refresh stays off, and load-more waits for finishLoad so the list is never paged
        // before its first page arrives.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadPosts(false);
            }
        });

        // showSort runs before any reply, so the tabs match the intent from the start.
        showTopic();
        showSort();
        loadDetail();
    }

    private void showTopic() {
        if (topic == null) {
            return;
        }
        headerView.setHeaderViewData(topic);
        // The subtitle is the follower count followed by a fixed label; atted equal to 1 draws the
        // followed state.
        toolbar.bindData(topic.topicName, topic.partners + " 人关注", topic.topicCoverID, topic.atted == 1);
    }

    private void showSort() {
        hotTab.setSelected(!sortNew);
        newTab.setSelected(sortNew);
    }

    private void loadDetail() {
        // Runs on an io thread and delivers on the main thread; the subscription is kept nowhere,
        // so the isFinishing checks keep late replies off a closing screen.
        new TopicDetailApi().loadTopicDetail(topicId, from, postId, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicDetailJson>() {
                    @Override
                    public void call(TopicDetailJson json) {
                        if (isFinishing()) {
                            return;
                        }
                        // topicId is taken from the reply so later post requests use the server's
                        // id.
                        if (json.topicInfoBean != null) {
                            topic = json.topicInfoBean;
                            topicId = topic.topicID;
                            showTopic();
                        }
                        // The posts that come with the detail are used only for the hot tab; with
                        // new selected, page one is fetched separately and nextCb is left to that
                        // request.
                        if (sortNew) {
                            loadPosts(true);
                            return;
                        }
                        nextCb = json.nextCb;
                        adapter.setItems(json.MainPostList(), true);
                        finishLoad(json.more == 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        if (!isFinishing()) {
                            // false turns load-more off, so after a failed detail request no
                            // further page can be asked for.
                            finishLoad(false);
                        }
                    }
                });
    }

    private void loadPosts(final boolean refresh) {
        // Captured so a reply is dropped if the tab changed while the request ran. Example:
        // hot→new→hot, then the new reply arrives; requestNew is true and sortNew is false, so it
        // is ignored.
        final boolean requestNew = sortNew;
        new PostListApi().fetchTopicPosts(topicId, refresh ? null : nextCb, sortNew ? "new" : "hot")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicPostListJson>() {
                    @Override
                    public void call(TopicPostListJson json) {
                        if (isFinishing() || requestNew != sortNew) {
                            return;
                        }
                        nextCb = json.nextCb;
                        if (refresh) {
                            // A refresh replaces the list; a later page appends after the current
                            // rows.
                            adapter.setItems(PostListJsonUtil.turnJsonArrayToPostList(json.jsonArray), true);
                        } else {
                            adapter.appendItems(PostListJsonUtil.turnJsonArrayToPostList(json.jsonArray));
                        }
                        finishLoad(json.more == 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        if (!isFinishing()) {
                            // true keeps load-more on, so dragging up again retries the same
                            // nextCb page.
                            finishLoad(true);
                        }
                    }
                });
    }

    private void finishLoad(boolean hasMore) {
        // Ends the load-more animation in every case, including after a refresh that never started
        // one.
        refreshLayout.finishLoadMore();
        refreshLayout.setEnableLoadMore(hasMore);
        // Counted after the items are applied, so an empty first page shows the no-posts message.
        if (adapter.getItemCount() == 0) {
            emptyView.showMessage("这个话题还没有帖子", R.mipmap.image_no_post);
            emptyView.updateContent();
        } else {
            emptyView.hide();
        }
    }

    private void follow() {
        // The callback ignores the bean it gets and redraws from this activity's topic field.
        TopicActionHelper.follow(this, "topic_detail", topic, "topicdetail", new TopicActionHelper.TopicFollowListener() {
            @Override
            public void onFollowStateChanged(TopicInfoBean bean) {
                showTopic();
            }
        });
    }

    private void unfollow() {
        TopicActionHelper.unfollow(this, "topic_detail", topic, new TopicActionHelper.TopicFollowListener() {
            @Override
            public void onFollowStateChanged(TopicInfoBean bean) {
                showTopic();
            }
        });
    }

    /**
     * Non-static so it can read sortNew at the time a holder asks, not when the adapter was built.
     */
    private class TopicPostAdapter extends PostListAdapter {

        TopicPostAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public HolderCreator.PostFromType getPostFromType() {
            // After a tab switch, rows from the other sort are reported with the new source until
            // setItems replaces them.
            return sortNew ? HolderCreator.PostFromType.FROM_TOPIC_NEW : HolderCreator.PostFromType.FROM_TOPIC_HOT;
        }
    }
}
