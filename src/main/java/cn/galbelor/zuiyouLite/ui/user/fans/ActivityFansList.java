/*
 * Shows one member's fans in a paged list. The member id comes from the launch intent. The screen
 * builds a FansListAdapter and sets up the toolbar, the empty view and a pull-up load-more
 * control. It then asks a FansListModel view model for the first page. Later pages load only when
 * the user pulls up, through the same view model, which keeps the paging offset between calls.
 * Results arrive through LoadCallback on the main thread and are passed to the adapter and the
 * refresh layout.
 */
package cn.galbelor.zuiyouLite.ui.user.fans;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class ActivityFansList extends BaseActivity {
    private FansListAdapter adapter;
    private FansListModel viewModel;
    private Unbinder unbinder;
    private long memberId;

    @BindView(R.id.member_list_refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.member_list_loading_view)
    CustomLoadingView loadingView;
    @BindView(R.id.member_list_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.member_list_empty_view)
    CustomEmptyView emptyView;

    @BindView(R.id.member_list_toolbar)
    CommonToolbar toolbar;

    /**
     * Puts the member id into the intent under the key that init reads back.
     */
    public static void start(Context context, long memberId, boolean fromTab) {
        Intent intent = new Intent(context, ActivityFansList.class);
        intent.putExtra("key_member_id", memberId);
        intent.putExtra("key_from_tab", fromTab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_list);

        unbinder = ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind sets every bound view field to null. This is why the load callbacks below check
        // each view for null before touching it, since a response can arrive after the screen is
        // destroyed.
        unbinder.unbind();
    }

    private void init() {
        // A missing extra gives 0. The id must be read before setupViews and loadFirstPage,
        // because both compare it with the signed-in user or send it.
        memberId = getIntent().getLongExtra("key_member_id", 0);
        setupRecyclerView();
        setupViews();
        loadFirstPage();
    }

    private void setupRecyclerView() {
        adapter = new FansListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
    }

    private void setupViews() {
        toolbar.setTitle("粉丝", R.mipmap.icon_arrow_left, 0);
        toolbar.setToolbarClickListener(new CommonToolbar.OnToolbarClickListener() {
            @Override
            public void onToolbarClick(int which) {
                // Only click code 1 closes the screen; other codes from the toolbar are ignored.
                if (which == 1)
                    finish();
            }
        });

        refreshLayout.setEnableScrollContentWhenLoaded(true);
        // Refresh and auto load-more are both off. The only way to fetch another page is an
        // explicit pull-up, which calls loadNextPage.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadNextPage();
            }
        });

        refreshLayout.setHeaderMaxDragRate(1.0F);

        // The message depends on whether the listed member is the signed-in user. The empty view
        // is set up here and is hidden only when a non-empty first page arrives.
        String emptyMessage = memberId == CacheConfig.getAccountHelper().getUserId() ?
                "你的粉丝还在路上" : "他的粉丝还在路上";
        emptyView.showMessage(emptyMessage, R.mipmap.image_no_fans);
    }

    private void loadFirstPage() {
        // The view model is first obtained here. loadNextPage depends on this method having run,
        // which holds because load-more can only start after init.
        viewModel = ViewModelProviders.of(this).get(FansListModel.class);
        loadingView.show(this);

        viewModel.loadFans(memberId, new FansListModel.LoadCallback() {
            @Override
            public void onLoaded(List<MemberInfoBean> members, boolean hasMore) {
                if (ActivityFansList.this.adapter != null) {
                    // refresh=true replaces any current rows. noMore is the inverse of hasMore, so
                    // the adapter drops its footer row when the server reports no further pages.
                    ActivityFansList.this.adapter.updateMembers(members, true, !hasMore);
                }

                if (ActivityFansList.this.refreshLayout != null) {
                    ActivityFansList.this.refreshLayout.setEnableLoadMore(hasMore);
                }

                if (ActivityFansList.this.loadingView != null) {
                    ActivityFansList.this.loadingView.hide(ActivityFansList.this);
                }

                if (ActivityFansList.this.emptyView != null && !members.isEmpty()) {
                    ActivityFansList.this.emptyView.hide();
                }
            }

            @Override
            public void onError() {
                if (ActivityFansList.this.loadingView != null) {
                    ActivityFansList.this.loadingView.hide(ActivityFansList.this);
                }

                if (ActivityFansList.this.emptyView != null) {
                    ActivityFansList.this.emptyView.updateContent();
                }
            }
        });
    }

    private void loadNextPage() {
        viewModel.loadNextPage(memberId, new FansListModel.LoadCallback() {
            @Override
            public void onLoaded(List<MemberInfoBean> members, boolean hasMore) {
                if (ActivityFansList.this.adapter != null)
                    ActivityFansList.this.adapter.updateMembers(members, false, !hasMore || members.isEmpty());

                if (ActivityFansList.this.refreshLayout == null) {
                    return;
                }

                ActivityFansList.this.refreshLayout.finishLoadMore();

                if (members.isEmpty() || !hasMore) {
                    ActivityFansList.this.refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onError() {
                if (ActivityFansList.this.refreshLayout != null)
                    ActivityFansList.this.refreshLayout.finishLoadMore();
            }
        });
    }
}
