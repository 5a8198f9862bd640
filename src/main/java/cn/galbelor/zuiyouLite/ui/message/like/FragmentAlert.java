/*
 * Shows a refreshable, pageable list of alerts, or a message when the user is a guest or the list
 * is empty. Pull-to-refresh, first load and every resume call load(true), and load-more calls
 * load(false). The paging offset lives in AlertModel's static fields, so it is shared with any
 * other user of AlertModel. Each result reaches the adapter on the main thread and then decides
 * whether load-more stays enabled and whether the empty view shows.
 */
package cn.galbelor.zuiyouLite.ui.message.like;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.json.like.AlertListJson;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.message.BaseMessageFragment;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The 提醒 page of the message tab: who liked me and who followed me, page by page.
 */
public class FragmentAlert extends BaseMessageFragment {

    /**
     * Also serves as the check that the view exists: load does nothing while this is null.
     */
    private CustomEmptyView emptyView;
    private SmartRefreshLayout refreshLayout;
    private AlertAdapter adapter;

    public static FragmentAlert newInstance() {
        return new FragmentAlert();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify, container, false);
        emptyView = view.findViewById(R.id.custom_empty_view);
        refreshLayout = view.findViewById(R.id.refresh);
        RecyclerView recycler = view.findViewById(R.id.recycler);
        adapter = new AlertAdapter(getActivity());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                load(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                load(false);
            }
        });
        return view;
    }

    @Override
    protected void loadData() {
        load(true);
    }

    /**
     * Reloads from the first page on each resume, so returning to the screen drops any pages added
     * by load-more and shows the first page again.
     */
    @Override
    public void onResume() {
        super.onResume();
        load(true);
    }

    private void load(final boolean refresh) {
        if (emptyView == null) {
            return;
        }
        // Guests get a login prompt instead of a request. The refresh and load-more spinners are
        // still finished here, since no callback will do it.
        if (CacheConfig.getAccountHelper().isGuest()) {
            emptyView.showMessage("登录后，就可以查看你的互动信息", R.mipmap.image_no_chat);
            emptyView.updateContent();
            emptyView.showLogin(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLogin.start(getContext());
                }
            });
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        AlertModel.load(refresh)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AlertListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both spinners are stopped on failure so the list can be pulled again;
                        // the adapter keeps the rows it already had.
                        if (refreshLayout == null) return;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(AlertListJson json) {
                        if (refreshLayout == null) return;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // The server marks a further page with more == 1; a null response or any
                        // other value ends paging. For example, more = 0 gives noMore = true and
                        // turns load-more off below.
                        boolean noMore = json == null || json.more != 1;
                        // A refresh hands the list to setData, while a load-more hands it to
                        // appendData; a null list is passed on as is.
                        if (refresh) {
                            adapter.setData(json == null ? null : json.alertList, noMore);
                        } else {
                            adapter.appendData(json == null ? null : json.alertList, noMore);
                        }
                        refreshLayout.setEnableLoadMore(!noMore);
                        // Checked after the update, so an empty refresh shows the empty message,
                        // while a load-more that adds nothing keeps the earlier rows visible.
                        if (adapter.getItemCount() == 0) {
                            emptyView.showMessage("暂时还没有你的提醒", R.mipmap.image_no_notify);
                            emptyView.updateContent();
                            emptyView.showLogin(false, null);
                        } else {
                            emptyView.hide();
                        }
                    }
                });
    }
}
