/*
 * Lists one member's posts or liked posts in a RecyclerView inside a SmartRefreshLayout, with
 * paging, an empty state and inline video autoplay. newInstance stores the list type and member id
 * as arguments. onCreateContentView binds the views; initData then reads those arguments and gets
 * the PostListModel before the adapter and refresh layout are built from the type. The first page
 * comes from loadPosts, reached through loadData at most once until onPageSelected clears
 * loadRequested, or it is pushed in through updatePosts. Further pages come from loadMore on a
 * user drag, PlayTracker callbacks start and stop video in visible holders, and a MidEvent removes
 * a deleted post.
 */
package cn.galbelor.zuiyouLite.ui.user.post;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.MidEvent;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.recommend.PlayTracker;
import cn.galbelor.zuiyouLite.ui.user.MemberTabFragment;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.headscroll.HeadScrollHelper;

import com.solvevio.components.log.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentPostList extends MemberTabFragment {

    // 领域模型
    private PostListModel viewModel;

    @BindView(R.id.member_post_refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.member_post_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.member_post_empty_view)
    CustomEmptyView emptyView;

    private PlayTracker autoPlayHelper;

    private UserPostAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Adapter index of the first visible item, refreshed each time scrolling comes to rest.
     */
    private int lastVisiblePosition = 0;
    /**
     * Autoplay setting read in prepareData and passed to every PlayTracker call.
     */
    private boolean autoPlayEnabled;


    // 版块类型
    public enum MemberDetailType implements Serializable {
        /**
         * Each value carries the PostFromType given to the adapter; being Serializable lets it
         * travel in the fragment's argument Bundle.
         */
        MEMBER_LIKED_POST(HolderCreator.PostFromType.FROM_USER_LIKED_POST),
        MEMBER_POST(HolderCreator.PostFromType.FROM_USER_POST),
        MY_LIKED_POST(HolderCreator.PostFromType.FROM_MY_LIKED_POST),
        MY_POST(HolderCreator.PostFromType.FROM_MY_POST);

        HolderCreator.PostFromType fromType;

        MemberDetailType(HolderCreator.PostFromType fromType) {
            this.fromType = fromType;
        }
    }

    private Unbinder unbinder;
    private MemberDetailType memberDetailType;
    private long memberId;
    /**
     * Guards loadData so the first page is requested only once; onPageSelected resets it to allow
     * another request.
     */
    private boolean loadRequested;

    /**
     * The type and id go under the keys initData reads back, so they are kept along with the
     * fragment's arguments when the fragment is re-created.
     */
    public static FragmentPostList newInstance(long memberId, @Nonnull MemberDetailType type) {
        Bundle args = new Bundle();
        args.putSerializable("key_detail_type", type);
        args.putLong("key_member_id", memberId);
        FragmentPostList fragment = new FragmentPostList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // initData must run first, because the adapter and the empty-view message both depend on
        // memberDetailType read from the arguments.
        initData();
        initRecyclerView();
        initRefreshLayout();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Views are unbound first; then any video still playing is stopped so it does not keep
        // running after the list is gone.
        unbinder.unbind();
        super.onDestroyView();
        if (JZMediaManager.isPlaying()) {
            JZVideoPlayerManager.completeAll();
        }
    }

    @Override
    protected void prepareData() {
        autoPlayEnabled = AutoPlayManager.getInstance().isAutoPlayEnabled();
        // The MEMBER_POST list is not fetched here; it waits for updatePosts or a later loadData
        // or setMemberId call.
        if (memberDetailType.equals(MemberDetailType.MEMBER_POST)) return;
        loadData(null);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void pausePlayback() {
        super.pausePlayback();
    }

    // 初始化数据
    private void initData() {
        if (getArguments() != null) {
            memberDetailType = (MemberDetailType) getArguments().getSerializable("key_detail_type");
            memberId = getArguments().getLong("key_member_id");
        }
        viewModel = ViewModelProviders.of(this).get(PostListModel.class);
        loadRequested = false;
    }

    private void initRecyclerView() {
        adapter = new UserPostAdapter(getActivity(), memberDetailType);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, replaced or removed rows update in place without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback is re-evaluated once, when scrolling stops, rather than on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (autoPlayHelper != null) {
                        autoPlayHelper.updatePlayback(autoPlayEnabled);
                    }
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstItemPosition != lastVisiblePosition) {
                        lastVisiblePosition = firstItemPosition;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While scrolling, a video that leaves the screen is stopped, but only while this
                // tab is the one visible to the user.
                if (getUserVisibleHint() && autoPlayHelper != null) {
                    autoPlayHelper.stopVideoIfOffscreen(autoPlayEnabled);
                }
            }
        });

        autoPlayHelper = new PlayTracker();
        autoPlayHelper.attach(recyclerView, new PlayTracker.PlayCallback() {
            @Override
            public void onPlay(PostViewHolder holder) {
                if (holder == null) return;
                int position = holder.getAdapterPosition();
                // After a data change the holder's position may be -1 or beyond the current list,
                // so it is checked before the item is read.
                if (position < 0 || position >= adapter.getItemCount()) return;
                PostItem postData = adapter.getItem(position);
                if (postData != null && postData instanceof PostDataBean) {
                    holder.loadMedia((PostDataBean) postData, false);
                }
                if (recyclerView != null) {
                    // Also starts the following item if it is a single-video holder; any exception
                    // from that is logged and does not escape the callback.
                    RecyclerView.ViewHolder nextHolder = recyclerView.findViewHolderForAdapterPosition(position + 1);
                    try {
                        if (nextHolder instanceof PostViewHolderOneVideo) {
                            ((PostViewHolderOneVideo) nextHolder).startPlayback();
                        }
                    } catch (Exception exception) {
                        Logger.e(exception.getMessage());
                    }
                }
            }

            @Override
            public void onStop(PostViewHolder holder) {
                if (holder == null) return;
                int position = holder.getAdapterPosition();
                // Same bounds check as onPlay; only PostDataBean items have media to stop.
                if (position < 0 || position >= adapter.getItemCount()) return;
                PostItem postData = adapter.getItem(position);
                if (postData != null && postData instanceof PostDataBean) {
                    holder.stopMedia((PostDataBean) postData);
                }
            }

            @Override
            public void onPreload(PostViewHolder holder) {
                // A video holder starts directly; for any other holder the visible range is
                // searched for a video that follows a post.
                if (holder instanceof PostViewHolderOneVideo) {
                    ((PostViewHolderOneVideo) holder).startPlayback();
                } else if (holder != null) {
                    int firstVisibleItemPosition = holder.getAdapterPosition();
                    if (firstVisibleItemPosition < 0) return;
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Start the first video that follows a post among the visible items
                    for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
                        // i runs from the holder's position up to, but not including, the last
                        // visible index, and holder i + 1 is tested. For example, a holder at 2
                        // with last visible 5 checks holders 3, 4 and 5 and starts only the first
                        // video found.
                        PostItem postData = adapter.getItem(i);
                        if (postData == null || !(postData instanceof PostDataBean)) continue;
                        if (recyclerView != null) {
                            RecyclerView.ViewHolder nextHolder = recyclerView.findViewHolderForAdapterPosition(i + 1);
                            if (nextHolder instanceof PostViewHolderOneVideo) {
                                ((PostViewHolderOneVideo) nextHolder).startPlayback();
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void initRefreshLayout() {
        // Pull-to-refresh is off, and load-more fires only from a user drag, not automatically at
        // the end of the list.
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        refreshLayout.setHeaderMaxDragRate(1f);
        // Without a type, no empty message is set and the empty view type is left unchanged.
        if (memberDetailType == null) return;
        switch (memberDetailType) {
            case MY_POST:
                // The message and image depend on the type; the two liked-post types share one.
                emptyView.showMessage("快发个图给大伙儿助助兴", R.mipmap.image_no_post);
                break;
            case MEMBER_POST:
                emptyView.showMessage("快让他发个图给大家助助兴", R.mipmap.image_no_post);
                break;
            case MY_LIKED_POST:
            case MEMBER_LIKED_POST:
                emptyView.showMessage("看帖不点赞，睫毛都得断", R.mipmap.image_no_like);
                break;
            default:
                break;
        }
        emptyView.setEmptyViewType(0);
    }

    // 加载更多用户帖子
    private void loadMore() {
        // Without a model or type, the load-more indicator is still finished so it does not keep
        // spinning.
        if (viewModel != null && memberDetailType != null) {
            viewModel.loadNextPage(memberDetailType, memberId, new PostListModel.PostListCallback() {
                @Override
                public void onPostsLoaded(List<PostItem> posts, boolean hasMoreData) {
                    if (adapter != null) {
                        adapter.appendItems(posts);
                    }
                    if (refreshLayout == null) return;
                    // An empty page or a false hasMoreData both mark the end, so no further
                    // load-more is offered.
                    if (!posts.isEmpty() && hasMoreData) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

                @Override
                public void onEmpty() {
                    // An empty result only stops the indicator; existing rows and the end-of-list
                    // state are left unchanged.
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void loadPosts(boolean autoRefresh) {
        viewModel.loadPosts(memberDetailType, memberId, autoRefresh, new PostListModel.PostListCallback() {
            @Override
            public void onPostsLoaded(List<PostItem> posts, boolean hasMoreData) {
                if (adapter != null) {
                    // The first page replaces whatever the adapter held before.
                    adapter.setItems(posts, true);
                }
                if (refreshLayout != null) {
                    // Load-more is switched on only when the model reports more data; otherwise
                    // the list is marked complete.
                    if (hasMoreData) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
            }

            @Override
            public void onEmpty() {
                if (emptyView == null) return;
                // The empty state appears only if nothing is already listed, so an empty reload
                // keeps old rows visible.
                if (adapter == null || adapter.getItemCount() <= 0) {
                    emptyView.updateContent();
                }
            }
        });
    }

    @Override
    public void loadData(HeadScrollHelper.HeadScrollCallback headScrollCallback) {
        if (viewModel != null && memberDetailType != null) {
            if (!loadRequested) {
                // Only whether a callback was given matters here: its presence becomes the
                // autoRefresh flag.
                loadPosts(headScrollCallback != null);
                loadRequested = true;
            }
        }
    }

    @Override
    public void setMemberId(long memberId) {
        this.memberId = memberId;
        // Loads only if no first-page request has been made yet; otherwise the new id takes effect
        // on the next load.
        loadData(null);
    }

    @Override
    public void onPageDeselected() {
        if (viewModel != null && memberDetailType != null) {
            // Leaving the tab reloads the first page with autoRefresh set.
            loadPosts(true);
        }
    }

    @Override
    public void onPageSelected() {
        if (adapter != null) {
            // Selecting the tab empties the list and the model cache and re-arms the loadRequested
            // guard, so the next loadData call fetches afresh.
            adapter.clearPosts();
        }
        if (viewModel != null) {
            viewModel.clearCache();
        }
        loadRequested = false;
    }

    /**
     * Accepts a page fetched elsewhere. Null or empty posts show the empty state but leave any
     * current rows in the adapter, while the load-more state is updated in either case.
     */
    public void updatePosts(long memberId, List<PostItem> posts, long lastId, boolean hasMore) {
        if (adapter != null && posts != null && !posts.isEmpty()) {
            adapter.setItems(posts, true);
        } else if (emptyView != null) {
            emptyView.updateContent();
        }

        if (refreshLayout != null) {
            if (hasMore) {
                refreshLayout.setEnableLoadMore(true);
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        if (viewModel != null) {
            viewModel.setLastTime(lastId);
        }
        this.memberId = memberId;
    }

    /**
     * Runs on the main thread for each MidEvent delivered on the event bus. It removes the post
     * with that mid and shows the empty state once no items remain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deletePost(MidEvent midEvent) {
        if (adapter != null && midEvent != null) {
            adapter.removePost(midEvent.mid);
            int count = adapter.getItems().size();
            if (count == 0 && emptyView != null) {
                emptyView.updateContent();
            }
            if (viewModel == null) return;
            // MY_POST falls through into the MEMBER_LIKED_POST case, so it clears both its own
            // post cache and the cached post file. MEMBER_LIKED_POST clears only the file, and
            // other types clear nothing.
            switch (memberDetailType) {
                case MY_POST:
                    viewModel.deleteMyPostCache();
                case MEMBER_LIKED_POST:
                    viewModel.deleteCachedPostFile();
                    break;
                default:
                    break;
            }
        }
    }
}
