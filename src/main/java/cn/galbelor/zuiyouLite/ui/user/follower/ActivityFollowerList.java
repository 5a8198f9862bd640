/*
 * Shows the list of members that a given member follows, paged by pulling up at the bottom.
 * onCreate binds the views, then initData reads the member id, sets up the list and toolbar, gets
 * a FollowerListModel and requests the first page. A pull-up calls loadMoreFollowers. Each
 * request's callback feeds the adapter and switches load-more, the loading view and the empty
 * view. The views are unbound in onDestroy, so the callbacks check each view for null before using
 * it.
 */
package cn.galbelor.zuiyouLite.ui.user.follower;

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

public class ActivityFollowerList extends BaseActivity {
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

    private FollowerListModel model;
    private FollowerListAdapter adapter;
    private Unbinder unbinder;

    private long memberId;

    /**
     * Builds an intent that carries the member id and a from-tab flag as extras, then starts this
     * activity from the given context.
     */
    public static void start(Context context, long id,boolean fromTab){
        Intent intent = new Intent(context, ActivityFollowerList.class);
        intent.putExtra("key_member_id",id);
        intent.putExtra("key_from_tab",fromTab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        // Binding has to run after setContentView so the view fields can be found; the returned
        // Unbinder is kept so onDestroy can clear those fields.
        unbinder = ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbinding, the view fields are null, which is why the request callbacks below test
        // each view before use.
        unbinder.unbind();
    }

    private void initData(){
        // If the extra is missing, the id is 0, and 0 is then sent as the member id.
        memberId = getIntent().getLongExtra("key_member_id", 0L);
        initRecyclerView();
        initViews();
        // The adapter is created before loadFollowers runs because that method reads
        // adapter.isReady; ViewModelProviders returns the same model for this activity across
        // configuration changes.
        model = ViewModelProviders.of(this).get(FollowerListModel.class);
        loadFollowers();
    }

    private void initRecyclerView(){
        adapter = new FollowerListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // With no item animator, the adapter's notifyDataSetChanged calls redraw rows without
        // change animations.
        recyclerView.setItemAnimator(null);
    }

    private void initViews(){
        toolbar.setTitle("关注", R.mipmap.icon_arrow_left, 0);
        toolbar.setToolbarClickListener(new CommonToolbar.OnToolbarClickListener() {
            @Override
            public void onToolbarClick(int id) {
                // Only toolbar id 1 closes the screen; any other id is ignored.
                if (id == 1) {
                    finish();
                }
            }
        });

        // Pull-to-refresh is off, and more data loads only when the user pulls up at the bottom;
        // each request result decides through setEnableLoadMore whether that pull is allowed.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreFollowers();
            }
        });
        refreshLayout.setHeaderMaxDragRate(1.0F);

        // The empty text differs between the current user's own list and someone else's
        emptyView.showMessage(memberId == CacheConfig.getAccountHelper().getMemberId() ? "谁都不关注，你也太高冷了" : "啥也不关注，他也太高冷了",
                R.mipmap.image_no_collect);
    }

    private void loadFollowers(){
        // Returns without a request if no model has been set.
        if (model == null){
            return;
        }

        // The loading view is shown only while the adapter is ready, that is, when no follow
        // change made in the list is waiting to swallow the next update.
        if (loadingView != null && adapter.isReady()){
            loadingView.show(this);
        }

        model.fetchFollowers(memberId, new FollowerListModel.FollowerListCallback() {
            @Override
            public void onDataLoaded(List<MemberInfoBean> memberInfoBeans, boolean more) {
                if(adapter != null){
                    // refresh is true, so earlier rows are replaced; the more flag becomes the
                    // adapter's third argument, which decides whether the bottom info row is left
                    // out.
                    adapter.updateMembers(memberInfoBeans, true, more);
                }

                if (refreshLayout != null){
                    // Pull-up is allowed only when the server reported more pages.
                    refreshLayout.setEnableLoadMore(more);
                }

                if (loadingView != null) {
                    loadingView.hide(ActivityFollowerList.this);
                }

                if (emptyView != null){
                    emptyView.hide();
                }
            }

            @Override
            public void onNoData() {
                if (loadingView != null) {
                    loadingView.hide(ActivityFollowerList.this);
                }

                if (emptyView != null){
                    // With no data or on error, the list is left as it was and the empty view
                    // refreshes its content, using the message set in initViews.
                    emptyView.updateContent();
                }
            }
        });
    }

    private void loadMoreFollowers(){
        model.fetchMoreFollowers(memberId, new FollowerListModel.FollowerListCallback() {
            @Override
            public void onDataLoaded(List<MemberInfoBean> memberInfoBeans, boolean more) {
                if(adapter != null){
                    // The third argument is false when the page is empty, but updateMembers
                    // returns early on an empty list, so in that case only the load-more switch
                    // below has any effect.
                    adapter.updateMembers(memberInfoBeans, false, more && !memberInfoBeans.isEmpty());
                }

                if (refreshLayout == null){
                    return;
                }

                // Every result ends the pull-up animation. Load-more stays enabled only if this
                // page had members and the server reported more, so an empty page stops paging.
                if (!memberInfoBeans.isEmpty() && more) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onNoData() {
                // On no data or error, the pull-up ends but load-more stays enabled, so the user
                // can pull again and retry at the same offset.
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }
}
