/*
 * Shows the locally stored browsing history as one list, with day headers mixed in among the
 * posts. onCreate binds views with ButterKnife and then sets up the toolbar, the list with its
 * scroll listener and PlayTracker, the view model, and a first load. loadHistory asks
 * LocalHistoryModel for items off the main thread and hands the result to the adapter, or shows
 * the empty view. During scrolling, the list keeps a floating day label (historyInfo) in step with
 * the day header nearest the top and drives video auto-play. The auto-play flag is re-read on
 * every resume. All players are completed on pause and after the history is cleared.
 */
package cn.galbelor.zuiyouLite.ui.me.history;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.recommend.PlayTracker;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import com.solvevio.components.log.Logger;

import java.util.List;

import rx.functions.Action0;

public class ActivityLocalHistoryList extends BaseActivity {

    /**
     * Released in onDestroy, which nulls every bound view; this is why the async callbacks
     * null-check the views.
     */
    private Unbinder unbinder;

    @BindView(R.id.local_history_loading)
    CustomLoadingView loadingView;
    @BindView(R.id.local_history_empty)
    CustomEmptyView emptyView;
    @BindView(R.id.local_history_toolbar)
    CommonToolbar toolbar;
    @BindView(R.id.local_history_list)
    RecyclerView historyList;
    @BindView(R.id.local_history_info)
    TextView historyInfo;
    @BindView(R.id.local_history_fun)
    View funView;


    private HistoryAdapter adapter;
    private PlayTracker autoPlayHelper;
    private LocalHistoryModel model;

    /**
     * Pixel values converted from 34dp and 11dp in initToolbar. The sticky-header arithmetic in
     * onScrolled uses them.
     */
    private float headerHeight, stickyOffset;
    /**
     * Stays false from initViewModel until onResume reads the global auto-play setting. It is
     * passed to every PlayTracker call.
     */
    private boolean autoPlayEnabled;


    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityLocalHistoryList.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_history_list);
        // Binding must precede initViews because every init step uses the bound fields.
        unbinder = ButterKnife.bind(this);
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read each time the screen resumes, so a setting changed on another screen takes
        // effect on return.
        autoPlayEnabled = AutoPlayManager.getInstance().isAutoPlayEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video player when the screen leaves the foreground.
        JZVideoPlayerManager.completeAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    private void initViews() {
        initToolbar();
        initRecyclerView();
        initViewModel();
        loadHistory();
    }

    private void initToolbar() {
        toolbar.setTitle("浏览历史", R.mipmap.icon_arrow_left, R.drawable.nav_icon_remove);
        toolbar.setToolbarClickListener(new CommonToolbar.OnToolbarClickListener() {
            @Override
            public void onToolbarClick(int id) {
                switch (id) {
                    // Toolbar id 1 closes the screen and id 2 asks for confirmation before
                    // clearing. Any other id does nothing.
                    case 1:
                        ActivityLocalHistoryList.this.finish();
                        break;

                    case 2:
                        // The cancel button gets a null listener and only closes the dialog.
                        new ConfirmDialog.ConfirmDialogBuilder(ActivityLocalHistoryList.this)
                                .setMessage("确认清空你的浏览记录？")
                                .setCancelButton("取消", null)
                                .setConfirmButton("清空", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Once the store is cleared, JZVideoPlayerManager.completeAll() runs as in onPause and
                                        // the list reloads from the now empty store.
                                        PostHistory.clear(new Action0() {
                                            @Override
                                            public void call() {
                                                JZVideoPlayerManager.completeAll();
                                                loadHistory();
                                            }
                                        });
                                    }
                                })
                                .show();
                }
            }
        });

        emptyView.showMessage("暂无浏览历史", R.mipmap.image_no_post);
        emptyView.setEmptyViewType(1);
        // The floating label's height and the gap kept above the next day header, both measured in
        // pixels.
        headerHeight = DimenUtil.dpToPx(34f);
        stickyOffset = DimenUtil.dpToPx(11f);
    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new HistoryAdapter(this);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(adapter);
        // Without the item animator, a reload replaces rows immediately, so the sticky-label
        // positions are not read from rows that are still animating.
        historyList.setItemAnimator(null);
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Auto-play decisions are made only once scrolling settles, while onScrolled only
                // stops videos that leave the screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (autoPlayHelper != null) {
                        autoPlayHelper.updatePlayback(autoPlayEnabled);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (autoPlayHelper != null) {
                    autoPlayHelper.stopVideoIfOffscreen(autoPlayEnabled);
                }
                if (historyInfo == null || adapter == null) {
                    return;
                }
                // keep the sticky day header in sync with the list
                int topItem = layoutManager.findFirstVisibleItemPosition();
                if (adapter.isDayInfo(topItem)) {
                    final HistoryHeader header = adapter.getDayInfoAt(topItem);
                    if (header == null) {
                        return;
                    }
                    historyInfo.setText(header.title);
                    historyInfo.setY(0);
                } else {
                    // When the top row is a post, the label moves only if the very next row is a
                    // day header, which is the one about to push the label away.
                    final int nextPosition = topItem + 1;
                    if (nextPosition < adapter.getItemCount()) {
                        // 检查下一个item是否是头布局
                        if (!adapter.isDayInfo(nextPosition)) {
                            return;
                        }
                        final View nextStickyView = layoutManager.findViewByPosition(nextPosition);
                        if (nextStickyView == null) {
                            return;
                        }
                        // Example with headerHeight 34 and stickyOffset 11 in pixels: a next
                        // header at top 50 gives 39 > 34, so the label stays at 0. A header at top
                        // 30 gives y = 30 - 11 - 34 = -15, so the label is pushed 15px up.
                        if (nextStickyView.getTop() - stickyOffset > headerHeight) {
                            historyInfo.setY(0);
                            return;
                        } else if (nextStickyView.getTop() >= stickyOffset) {
                            float y = nextStickyView.getTop() - stickyOffset - headerHeight;
                            historyInfo.setY(y);
                        }
                        // down
                        if (dy > 0 && nextStickyView.getTop() <= stickyOffset) {
                            final HistoryHeader header = adapter.getDayInfoAt(nextPosition);
                            if (header == null) {
                                return;
                            }
                            historyInfo.setText(header.title);
                            historyInfo.setY(0);
                        }
                        // up
                        if (dy < 0 && nextStickyView.getTop() >= stickyOffset) {
                            final HistoryHeader header = adapter.findDayInfoAtOrBefore(topItem);
                            if (header == null) {
                                return;
                            }
                            historyInfo.setText(header.title);
                        }
                    }
                }
            }
        });

        autoPlayHelper = new PlayTracker();
        // PlayTracker calls back with the holder it picked. The position is bounds-checked against
        // the adapter before any item lookup, because the holder's adapter position can be stale.
        autoPlayHelper.attach(historyList, new PlayTracker.PlayCallback() {
            @Override
            public void onPlay(PostViewHolder holder) {
                if (holder == null || adapter == null) return;
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                PostItem item = adapter.getItem(position);
                if (item != null && item instanceof PostDataBean) {
                    holder.loadMedia((PostDataBean) item, false);
                }
                // After loading the current post's media, the following row is started too if it
                // is a single-video holder. An exception from it is only logged.
                View nextView = layoutManager.findViewByPosition(position + 1);
                if (nextView == null) {
                    return;
                }
                if (historyList == null) return;
                RecyclerView.ViewHolder tagHolder = historyList.getChildViewHolder(nextView);
                try {
                    if (tagHolder instanceof PostViewHolderOneVideo) {
                        ((PostViewHolderOneVideo) tagHolder).startPlayback();
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }

            @Override
            public void onStop(PostViewHolder holder) {
                if (holder == null) {
                    return;
                }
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
            public void onPreload(PostViewHolder holder) {
                // A single-video holder starts at once. Otherwise the scan runs from the holder's
                // position up to, but not including, the last visible position, and starts the
                // first single-video holder it finds. For example, position 3 with last visible 6
                // checks rows 3, 4 and 5.
                if (holder instanceof PostViewHolderOneVideo) {
                    ((PostViewHolderOneVideo) holder).startPlayback();
                } else {
                    if (holder == null) return;
                    int position = holder.getAdapterPosition();
                    int end = layoutManager.findLastVisibleItemPosition();

                    for (int i = position; i < end; i++) {
                        PostItem item = adapter.getItem(i);
                        if (item != null && item instanceof PostDataBean) {
                            View nextView = layoutManager.findViewByPosition(i);
                            if (nextView == null) {
                                continue;
                            }
                            if (historyList == null) return;
                            RecyclerView.ViewHolder tagHolder = historyList.getChildViewHolder(nextView);
                            if (tagHolder instanceof PostViewHolderOneVideo) {
                                ((PostViewHolderOneVideo) tagHolder).startPlayback();
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void initViewModel() {
        // The model is scoped to this activity through ViewModelProviders.
        model = ViewModelProviders.of(this).get(LocalHistoryModel.class);
        autoPlayEnabled = false;
    }

    private void loadHistory() {
        // Guards against the model being missing if loadHistory runs before initViewModel.
        if (model == null) {
            initViewModel();
        }
        if (loadingView != null) {
            // The loading view appears before the async load and is hidden by both callbacks.
            loadingView.show(this);
        }
        model.load(new LocalHistoryModel.LoadCallback() {
            @Override
            public void onLoaded(List<PostItem> sections) {
                if (adapter != null) {
                    adapter.setItems(sections);
                }
                if (historyInfo != null) {
                    // Index 0 holds the newest day's header, because the model inserts each header
                    // ahead of its day's posts.
                    HistoryHeader header = adapter == null ? null : adapter.getDayInfoAt(0);
                    historyInfo.setText(header == null ? "" : header.title);
                }
                if (loadingView != null) {
                    loadingView.hide(ActivityLocalHistoryList.this);
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
            }

            @Override
            public void onEmpty() {
                if (loadingView != null) {
                    loadingView.hide(ActivityLocalHistoryList.this);
                }
                if (emptyView != null) {
                    emptyView.updateContent();
                }
            }
        });
    }


}
