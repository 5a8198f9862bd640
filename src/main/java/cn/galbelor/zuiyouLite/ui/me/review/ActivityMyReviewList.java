/*
 * Screen listing the current member's comments. It binds views with ButterKnife, shows them in a
 * RecyclerView backed by MyReviewAdapter, and loads pages through MyReviewListModel. The first
 * page is requested once from onCreate with a loading view shown; later pages come only from the
 * SmartRefreshLayout load-more gesture, since refresh and auto load-more are turned off. Callbacks
 * check each bound view for null because they can arrive after onDestroy has unbound them. A
 * RangeEvent removes a deleted comment and shows the empty view once none remain.
 */
package cn.galbelor.zuiyouLite.ui.me.review;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.event.RangeEvent;
import cn.galbelor.zuiyouLite.json.comment.CommentListJson;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMyReviewList extends BaseActivity {

    @BindView(R.id.my_review_refresh)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.my_review_recycler)
    RecyclerView recyclerView;

    @BindView(R.id.my_review_toolbar)
    CommonToolbar toolbar;

    @BindView(R.id.my_review_loading)
    CustomLoadingView loadingView;

    @BindView(R.id.my_review_empty)
    CustomEmptyView emptyView;

    private Unbinder unbinder;

    private MyReviewAdapter adapter;

    private MyReviewListModel model;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMyReviewList.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_review_list);
        unbinder = ButterKnife.bind(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding sets the bound view fields to null, which is why the model callbacks test each
        // view before using it.
        unbinder.unbind();
    }

    private void initViews() {

        initRecyclerView();
        initToolbarAndRefresh();

        loadFirstPage();
    }

    private void initRecyclerView() {
        adapter = new MyReviewAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Without an item animator, inserted and removed rows appear at once with no animation.
        recyclerView.setItemAnimator(null);
    }

    private void initToolbarAndRefresh() {
        toolbar.setTitle("我的评论", R.mipmap.icon_arrow_left, 0);
        toolbar.setToolbarClickListener(new CommonToolbar.OnToolbarClickListener() {
            @Override
            public void onToolbarClick(int position) {
                // Only click position 1 is handled, and it closes the screen.
                if (position == 1) {
                    finish();
                }
            }
        });

        emptyView.showMessage("看帖不发言，泡妞没有钱", R.mipmap.image_no_review);

        // Refresh is disabled and load-more runs only from the user's drag, not automatically;
        // content scrolls to show rows added by a load.
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setHeaderMaxDragRate(1.0F);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        // ViewModelProviders returns the same model for this activity across configuration
        // changes, so its paging timestamp outlives a recreated activity.
        model = ViewModelProviders.of(this).get(MyReviewListModel.class);
    }

    private void loadFirstPage() {
        // Nothing loads if the model was not created, since initToolbarAndRefresh must run first.
        if (model == null) return;
        if (loadingView != null) loadingView.show(this);

        model.refresh(new MyReviewListModel.MyReviewListCallback() {
            @Override
            public void onData(List<CommentListJson.ComposeComment> comments, boolean more) {
                if (adapter != null) {
                    adapter.setComments(comments);
                }


                if (refreshLayout != null) {
                    // With more pages load-more is enabled; otherwise the footer switches to its
                    // no-more-data state.
                    if (more) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

                if (loadingView != null) {
                    loadingView.hide(ActivityMyReviewList.this);
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
            }

            @Override
            public void onEmpty() {
                if (loadingView != null) {
                    loadingView.hide(ActivityMyReviewList.this);
                }
                if (emptyView != null) {
                    // When the first page has nothing, the loading view is hidden and the empty
                    // view is updated instead.
                    emptyView.updateContent();
                }
            }
        });
    }

    private void loadMore() {
        model.loadMore(new MyReviewListModel.MyReviewListCallback() {
            @Override
            public void onData(List<CommentListJson.ComposeComment> comments, boolean more) {
                if (adapter != null) {
                    adapter.addComments(comments);
                }

                if (refreshLayout == null) return;

                // An empty page ends paging even if the server flags more, because the model
                // passes an empty list to onData.
                if (comments.isEmpty() || !more) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onEmpty() {
                if (refreshLayout != null) {
                    // On error or missing data the footer is closed but load-more stays enabled,
                    // so the user can try again.
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Completes all video players when the screen leaves the foreground.
        JZVideoPlayerManager.completeAll();
    }

    /**
     * EventBus delivers RangeEvent on the main thread; event.startId is matched against comment
     * ids to find the row to remove.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteComment(RangeEvent event) {
        if (adapter == null || event == null) return;
        int remain = adapter.removeComment(event.startId);
        if (remain == 0) {
            if (emptyView != null) {
                emptyView.updateContent();
            }
        }
    }

}
