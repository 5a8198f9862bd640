/*
 * Screen that lists one of the user's post collections, chosen by the int "key_post_list_type"
 * extra (0 posts, 1 likes, 2 collects, 3 history). onCreate binds the views and then runs setUp,
 * which builds the model and adapter, wires the list, the load-more pull and video playback, sets
 * the empty view and toolbar, and starts the first load. Model callbacks fill the MyPostListSource
 * adapter. PlayTracker callbacks and the scroll listener drive video start and stop through the
 * adapter and the layout manager. EventBus subscribers remove rows when a post is deleted or
 * un-collected.
 */
package cn.galbelor.zuiyouLite.ui.me.post;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.event.FollowStateEvent;
import cn.galbelor.zuiyouLite.event.MidEvent;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.recommend.PlayTracker;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.Utils;
import com.solvevio.components.log.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action0;

public class ActivityMyPostList extends BaseActivity {

    /**
     * Resolved once, when the class loads, through skin.base.res.core.SkinManager.
     */
    private static final int noCollectImage = skin.base.res.core.SkinManager.getInstance().getSkinResId(R.mipmap.image_no_collect);
    private static final int noLikeImage = skin.base.res.core.SkinManager.getInstance().getSkinResId(R.mipmap.image_no_like);
    private static final int noPostImage = skin.base.res.core.SkinManager.getInstance().getSkinResId(R.mipmap.image_no_post);
    private static final int noHistoryImage = skin.base.res.core.SkinManager.getInstance().getSkinResId(R.mipmap.image_no_post);

    @BindView(R.id.my_post_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.my_post_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.my_post_loading)
    CustomLoadingView loadingView;
    @BindView(R.id.my_post_empty)
    CustomEmptyView emptyView;
    @BindView(R.id.my_post_toolbar)
    CommonToolbar toolbar;

    private Unbinder unbinder;

    private MyPostListSource adapter;
    private MyPostListModel model;

    private int listType;
    private LinearLayoutManager layoutManager;

    private PlayTracker videoHelper;
    private boolean autoPlayEnabled = false;

    /**
     * The extra key must match the one read in initData. listType selects the content and the
     * labels shown in initEmptyAndToolbar.
     */
    public static void start(Context context, int listType) {
        Intent intent = new Intent(context, ActivityMyPostList.class);
        intent.putExtra("key_post_list_type", listType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife binding comes before setUp, because setUp uses every bound view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post_list);
        unbinder = ButterKnife.bind(this);
        setUp();

        if (useSwipeBack()) {
            // The negation of Utils.canSwipeBack's result decides whether the swipe-back page
            // disallows touch interception.
            boolean disabled = Utils.canSwipeBack(this);
            SwipeBackHelper.onCreate(this);
            SwipeBackHelper.getCurrentPage(this)
                    .setSwipeEdgePercent(0.2f)
                    .setSwipeSensitivity(0.6f)
                    .setDisallowInterceptTouchEvent(!disabled);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume so that a change to the setting made elsewhere applies on return.
        // The scroll callbacks read this field.
        autoPlayEnabled = AutoPlayManager.getInstance().isAutoPlayEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops all videos when the screen leaves the foreground.
        JZVideoPlayerManager.completeAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbind the view fields are null, which is why the model callbacks null-check each
        // view before using it.
        unbinder.unbind();
    }

    /**
     * Order matters: initData creates the adapter that initListViews installs, and loadPosts runs
     * last because it uses the loading view, the adapter and the refresh layout.
     */
    private void setUp(){
        initData();
        initListViews();
        initEmptyAndToolbar();
        loadPosts();
    }

    private void initData() {
        // A missing extra defaults to 0, the user's own posts.
        listType = getIntent().getIntExtra("key_post_list_type", 0);
        // Obtained through ViewModelProviders, so the same model instance is returned for this
        // activity across configuration changes.
        model = ViewModelProviders.of(this).get(MyPostListModel.class);
        model.setType(listType);
        adapter = new MyPostListSource(this, listType);
    }

    private void initListViews() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Turning off item animations makes the full refreshes and removals apply without
        // animation.
        recyclerView.setItemAnimator(null);

        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setEnableAutoLoadMore(false);
        // Pull-to-refresh and automatic load-more are both off, so only a manual pull at the
        // bottom calls loadMorePosts.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setHeaderMaxDragRate(1.0f);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMorePosts();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback is re-evaluated once scrolling settles, while every scroll step stops
                // videos that have left the screen. Both calls pass the auto-play flag read in
                // onResume.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && videoHelper != null) {
                    videoHelper.updatePlayback(autoPlayEnabled);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (videoHelper != null) {
                    videoHelper.stopVideoIfOffscreen(autoPlayEnabled);
                }
            }
        });

        // The tracker is created after the scroll listener is registered, which is why the
        // listener null-checks videoHelper.
        videoHelper = new PlayTracker();
        videoHelper.attach(recyclerView, new PlayTracker.PlayCallback() {

            @Override
            public void onPreload(PostViewHolder holder) {
                // Loads the media of the holder's own post without starting it, then starts
                // playback on the next row if that row is laid out and is a one-video holder.
                // Exceptions from that start are logged and swallowed.
                if (holder != null && adapter != null) {
                    int position = holder.getAdapterPosition();
                    if (position < 0 || position >= adapter.getItemCount()) {
                        return;
                    }
                    PostItem item = adapter.getItem(position);
                    if (item != null && item instanceof PostDataBean) {
                        holder.loadMedia((PostDataBean) item, false);
                    }

                    // findViewByPosition returns null when position + 1 is not currently laid out,
                    // and in that case nothing starts.
                    View view = layoutManager.findViewByPosition(position + 1);
                    if (view != null && recyclerView != null) {
                        RecyclerView.ViewHolder tmp = recyclerView.getChildViewHolder(view);
                        try {
                            if (tmp instanceof PostViewHolderOneVideo) {
                                ((PostViewHolderOneVideo) tmp).startPlayback();
                            }
                        } catch (Exception e) {
                            Logger.e(e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onStop(PostViewHolder holder) {
                if (holder == null) {
                    return;
                }
                // A holder that has lost its adapter position reports -1 and is ignored.
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                PostItem item = adapter.getItem(position);
                if (item != null && item instanceof PostDataBean) {
                    holder.stopMedia((PostDataBean) item);
                }
            }

            @Override
            public void onPlay(PostViewHolder holder) {
                // A one-video holder starts directly. Any other holder makes the loop search the
                // following rows for the first one-video holder to start.
                if (holder instanceof PostViewHolderOneVideo) {
                    ((PostViewHolderOneVideo) holder).startPlayback();
                } else if (holder != null) {
                    int position = holder.getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    // The loop runs from the holder's position up to, but not including, the last
                    // visible position. With position 2 and lastVisible 5 it checks 2, 3 and 4,
                    // starts the first one-video holder it finds and then stops.
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    for (int i = position; i < lastVisible; i++) {
                        PostItem item = adapter.getItem(i);
                        if (item != null && item instanceof PostDataBean) {
                            View view = layoutManager.findViewByPosition(i);
                            if (view != null && recyclerView != null) {
                                RecyclerView.ViewHolder tmp = recyclerView.getChildViewHolder(view);
                                if (tmp instanceof PostViewHolderOneVideo) {
                                    ((PostViewHolderOneVideo) tmp).startPlayback();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("SwitchIntDef")
    private void initEmptyAndToolbar() {
        // Only type 3 (history) gets a right toolbar icon, and that icon is the clear button
        // handled below.
        switch (listType) {
            case 0:
                emptyView.showMessage("快发个图给大伙儿助助兴", noPostImage);
                toolbar.setTitle("我的发帖", R.mipmap.icon_arrow_left, 0);
                break;
            case 1:
                emptyView.showMessage("看帖不点赞，睫毛都得断", noLikeImage);
                toolbar.setTitle("我的点赞", R.mipmap.icon_arrow_left, 0);
                break;
            case 2:
                emptyView.showMessage("曾经有个帖子没收藏，至今追悔莫及", noCollectImage);
                toolbar.setTitle("我的收藏", R.mipmap.icon_arrow_left, 0);
                break;
            case 3:
                emptyView.showMessage("暂无浏览历史", noHistoryImage);
                toolbar.setTitle("浏览历史", R.mipmap.icon_arrow_left, R.drawable.nav_icon_remove);
                break;
            default:
                break;
        }

        // Every list type uses empty-view type 1.
        emptyView.setEmptyViewType(1);

        toolbar.setToolbarClickListener(new CommonToolbar.OnToolbarClickListener() {
            @Override
            public void onToolbarClick(int actionIndex) {
                // 1: back button, 2: right button (clear history)
                if (actionIndex == 1) {
                    finish();
                } else if (actionIndex == 2) {
                    // Clearing applies only to the history list, and other types ignore the
                    // right-button action.
                    if (listType != 3) {
                        return;
                    }
                    new ConfirmDialog.ConfirmDialogBuilder(ActivityMyPostList.this)
                            .setMessage("确认清空你的浏览记录？")
                            .setCancelButton("取消", null)
                            .setConfirmButton("清空", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // After the history store is cleared, the callback stops all
                                    // videos and reloads the list from the model.
                                    PostHistory.clear(new Action0() {
                                        @Override
                                        public void call() {
                                            JZVideoPlayerManager.completeAll();
                                            loadPosts();
                                        }
                                    });
                                }
                            })
                            .show();
                }
            }
        });


    }

    /**
     * Replaces the list with the model's first page. onData installs the posts and enables
     * load-more only when another page exists. onEmpty installs an empty list and shows the empty
     * view. Both paths hide the loading view.
     */
    private void loadPosts() {
        if (model == null) {
            return;
        }
        if (loadingView != null) {
            loadingView.show(this);
        }
        model.refresh(new MyPostListModel.MyPostListCallback() {

            @Override
            public void onData(List<PostItem> posts, boolean canLoadmore) {

                if (adapter != null) {
                    // The second argument true is passed on every first-page load, including the
                    // empty case in onEmpty.
                    adapter.setItems(posts, true);
                }

                if (refreshLayout != null) {
                    // canLoadmore decides which refreshLayout call runs: setEnableLoadMore(true)
                    // when more pages exist, finishLoadMoreWithNoMoreData() when they do not.
                    if (canLoadmore) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

                if (loadingView != null) {
                    loadingView.hide(ActivityMyPostList.this);
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
            }

            @Override
            public void onEmpty() {
                if (adapter != null) {
                    // An empty list goes to the adapter so that rows from an earlier load are
                    // dropped.
                    adapter.setItems(new ArrayList<PostItem>(), true);
                }
                if (loadingView != null) {
                    loadingView.hide(ActivityMyPostList.this);
                }
                if (emptyView != null) {
                    emptyView.updateContent();
                }
            }
        });
    }

    /**
     * Appends the next page. The first page must have enabled load-more, because only the pull
     * gesture triggers this method.
     */
    private void loadMorePosts() {
        if (model == null) {
            return;
        }
        model.loadMore(new MyPostListModel.MyPostListCallback() {

            @Override
            public void onData(List<PostItem> posts, boolean canLoadmore) {

                if (adapter != null) {
                    adapter.appendItems(posts);
                }

                if (refreshLayout == null) {
                    return;
                }

                // posts must be non-null here, since isEmpty is called on it before any check. An
                // empty page or canLoadmore false marks the end, so further pulls show
                // no-more-data.
                if (posts.isEmpty() || !canLoadmore) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onEmpty() {
                // Unlike onData, an empty result only ends the pull and does not mark the end of
                // data, so a later pull tries again.
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Runs on the main thread through EventBus. It removes the row matching event.mid and switches
     * to the empty view when no rows remain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deletePost(MidEvent event) {
        if (adapter == null || event == null) {
            return;
        }
        adapter.removePost(event.mid);
        int count = adapter.getItems().size();
        if (count == 0 && emptyView != null) {
            emptyView.updateContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void collectPost(FollowStateEvent event) {
        // Acts only on the collects list (type 2) and only when the event reports following as
        // false. Otherwise the event is ignored.
        if (adapter == null || event == null || event.following ||
                listType != 2) {
            return;
        }
        // event.userId is passed as the id of the row to remove.
        adapter.removePost(event.userId);
        int count = adapter.getItems().size();
        if (count == 0 && emptyView != null) {
            emptyView.updateContent();
        }
    }
}
