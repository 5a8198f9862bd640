/*
 * Fragment tab that lists a member's comments using CommentListModel. The model is obtained in
 * prepareData, and the first load goes through loadData, which runs once until initialized is
 * cleared by a rebuilt view or by onPageSelected. First-page results replace the adapter's list
 * and set the load-more footer, while load-more results append to it. EventBus events for removed
 * or new comments update the list while the fragment is attached.
 */
package cn.galbelor.zuiyouLite.ui.user.comment;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.event.CommentUpdateEvent;
import cn.galbelor.zuiyouLite.event.RangeEvent;
import cn.galbelor.zuiyouLite.json.comment.CommentListJson;
import cn.galbelor.zuiyouLite.ui.user.MemberTabFragment;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.headscroll.HeadScrollHelper;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentCommentList extends MemberTabFragment {

    /**
     * The member id travels in the arguments bundle under key_member_id and is read back in
     * onCreate.
     */
    public static FragmentCommentList newInstance(long memberId) {
        Bundle args = new Bundle();
        args.putLong("key_member_id", memberId);
        FragmentCommentList fragment = new FragmentCommentList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The isRegistered checks keep attach and detach balanced, since EventBus throws if the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            memberId = getArguments().getLong("key_member_id");
        }
    }

    @BindView(R.id.member_comment_refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.member_comment_empty_view)
    CustomEmptyView    emptyView;
    @BindView(R.id.member_comment_list)
    RecyclerView       recyclerView;

    private CommentListModel  model;
    private UserCommentAdapter adapter;
    private Unbinder          unbinder;
    private long              memberId;
    /**
     * Guards loadData so the first page is requested once; it is reset to false in setupRefresh
     * and onPageSelected.
     */
    private boolean           initialized;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comment_list, container, false);
        unbinder = ButterKnife.bind(this, root);
        setupList();
        setupRefresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void prepareData() {

        model = ViewModelProviders.of(this).get(CommentListModel.class);

        loadData(null);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void loadData(HeadScrollHelper.HeadScrollCallback callback) {
        if (model == null) {
            return;
        }
        if (initialized) {
            return;
        }
        loadComments(callback != null);
        initialized = true;
    }

    @Override
    public void setMemberId(long memberId) {
        this.memberId = memberId;
        loadData(null);
    }

    @Override
    public void onPageDeselected() {
        if (model == null) {
            return;
        }
        loadComments(true);
    }

    @Override
    public void onPageSelected() {
        // Empties the list, deletes the shared cache file and runs loadData again, which then
        // has to fetch from the server.
        if (adapter != null) {
            adapter.clearComments();
        }

        if (model != null) {
            model.clearCache();
        }

        initialized = false;
        loadData(null);
    }

    private void setupList() {
        adapter = new UserCommentAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Pull-to-refresh is off, and with auto load-more disabled, more pages load only through the
     * user's load-more gesture.
     */
    private void setupRefresh() {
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

        emptyView.showMessage("看帖不发言，泡妞没有钱", R.mipmap.image_no_review);
        emptyView.setEmptyViewType(0);
        // This is cleared each time a view is created, so a recreated view loads its first page
        // again.
        initialized = false;
    }

    private void loadComments(boolean forceRefresh) {
        model.loadComments(memberId, forceRefresh, new CommentListModel.CommentListCallback() {
            @Override
            public void onCommentsLoaded(List<CommentListJson.ComposeComment> comments, boolean more) {
                if (adapter != null) {
                    adapter.setComments(comments);
                }

                if (emptyView != null) {
                    emptyView.hide();
                }
                if (refreshLayout != null) {
                    if (more) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }

            @Override
            public void onEmpty() {
                if (emptyView == null) {
                    return;
                }
                // The empty view is shown only when the adapter holds nothing, so a failed or
                // empty refresh leaves a list that is already shown in place.
                if (adapter == null || adapter.getItemCount() <= 0) {
                    emptyView.updateContent();
                }
            }
        });
    }

    private void loadMore() {
        if (model == null) {
            return;
        }
        model.loadMoreComments(memberId, new CommentListModel.CommentListCallback() {
            @Override
            public void onCommentsLoaded(List<CommentListJson.ComposeComment> comments, boolean more) {
                if (adapter != null) {
                    adapter.appendComments(comments);
                }
                if (refreshLayout == null) {
                    return;
                }
                // An empty page or more being false ends paging with the no-more-data footer;
                // otherwise the footer resets for another request.
                if (comments.isEmpty() || !more) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onEmpty() {
                // A null response or an error only stops the footer spinner, so the user can try
                // loading more again.
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteComment(RangeEvent event) {
        if (adapter == null || event == null) {
            return;
        }
        // The empty view returns when adapter.removeComment reports 0 for the event's startId.
        if (adapter.removeComment(event.startId) == 0 && emptyView != null) {
            emptyView.updateContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newComment(CommentUpdateEvent event) {
        if (model == null || event == null) {
            return;
        }
        // This goes through loadData, so it reloads only while initialized is false.
        loadData(null);
    }
}
