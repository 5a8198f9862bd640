/*
 * Shows either user search results or, when the keyword is empty, the locally stored history of
 * opened users, both in one RecyclerView backed by SearchUserAdapter. search() picks the mode by
 * setting searching and showingHistory and then calls loadHistory or searchUsers. Those methods
 * ask SearchUserModel for data and switch the loading, empty and nothing views in its callbacks.
 * Search and paging callbacks return early while showingHistory is set, so a late reply cannot
 * replace a history list shown after it. Views are bound in createView and released in
 * onDestroyView, which is why every callback checks the view fields for null.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.user;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.follow.search.BaseSearchFragment;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import skin.base.res.core.SkinManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class FragmentSearchUser extends BaseSearchFragment {

    @BindView(R.id.search_fragment_refresh_layout)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.search_fragment_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.search_fragment_loading_view)
    CustomLoadingView loadingView;

    @BindView(R.id.search_fragment_empty_view)
    CustomEmptyView emptyView;

    @BindView(R.id.search_fragment_noting)
    View nothingView;

    /**
     * Kept so that onDestroyView can release the view bindings made in createView.
     */
    private Unbinder unbinder;

    private SearchUserAdapter userAdapter;

    private SearchUserModel viewModel;

    //是否正在搜索
    private boolean searching;

    //是否正在展示历史
    private boolean showingHistory;

    /**
     * The last key sent to the model; searchUsers ignores a request that repeats it.
     */
    private String keyword;

    public static FragmentSearchUser newInstance() {
        return new FragmentSearchUser();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_layout, container, false);
        unbinder = ButterKnife.bind(this, view);

        initAdapter();
        initRefresh();
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void loadData() {
        // While a search is active, loading the fragment does not replace the results with
        // history.
        if (searching) {
            return;
        }
        loadHistory();
    }

    @Override
    public void search(String key, int tabIndex) {
        if (TextUtils.isEmpty(key)) {     //需要进行历史搜索
            if (null != nothingView) {
                nothingView.setVisibility(View.VISIBLE);
            }
            if (null != emptyView) {
                emptyView.hide();
            }
            if (null != loadingView) {
                loadingView.hide(getActivity());
            }
            searching = false;
            showingHistory = true;
            // Setting keyword to the empty key means the next non-empty search is sent even if it
            // repeats the previous term.
            keyword = key;
            loadHistory();
        } else {
            // A non-empty key is acted on only when tabIndex is 0; other indexes leave the current
            // state unchanged.
            if (tabIndex == 0) {
                if (null != nothingView) {
                    nothingView.setVisibility(View.GONE);
                }
                searching = true;
                showingHistory = false;
                searchUsers(key);
            }
        }
    }

    //初始化适配器
    private void initAdapter() {
        userAdapter = new SearchUserAdapter(getActivity());
        userAdapter.setUserActionListener(new SearchUserAdapter.UserActionListener() {
            @Override
            public void onUserClick(MemberInfoBean bean) {
                if (null != viewModel) {
                    // Opening a user first records them in the history file, then launches their
                    // profile.
                    viewModel.saveHistory(bean);
                }
                if (getContext() != null) {
                    MemberActivity.launch(getContext(), bean, bean.id);
                }
            }

            @Override
            public void onClearClick() {
                confirmClearHistory();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(userAdapter);
        // With no item animator, the full refreshes from the adapter redraw without item
        // animations.
        recyclerView.setItemAnimator(null);
    }

    private void confirmClearHistory() {
        new ConfirmDialog.ConfirmDialogBuilder(getContext(), "提醒", "确认清空历史记录？")
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != userAdapter) {
                            // Confirming clears the shown list, deletes the stored history and
                            // shows the nothing view.
                            userAdapter.clearMembers();
                        }
                        if (null != viewModel) {
                            viewModel.clearHistory();
                        }
                        if (null != nothingView) {
                            nothingView.setVisibility(View.VISIBLE);
                        }
                    }
                }).setCancelButton("取消", null)
                .show();
    }

    //初始化刷新框架
    private void initRefresh() {
        // Load-more starts disabled; only a search reply with hasMore turns it on.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //搜索用户
                loadMoreUsers();
            }
        });
        refreshLayout.setHeaderMaxDragRate(1.0f);
    }

    //初始化View
    private void initViews() {
        emptyView.showMessageWithBackground("哎呦，什么都没有找到", R.mipmap.image_no_chat, SkinManager.getInstance().getColor(R.color.CB));
        loadingView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.CB));
        //初始化数据
        viewModel = ViewModelProviders.of(this).get(SearchUserModel.class);
        searching = false;
        showingHistory = true;
        keyword = null;
    }

    //加载最近搜索
    private void loadHistory() {
        // History is not loaded while searching, so the history list cannot overwrite search
        // results.
        if (null != viewModel && !searching) {
            viewModel.loadHistory(new SearchUserModel.ResultCallback() {
                @Override
                public void onResult(List<MemberInfoBean> members, boolean hasMore) {
                    if (null != userAdapter) {
                        userAdapter.setMembers(members, true, false);
                    }

                    if (null != nothingView) {
                        nothingView.setVisibility(View.GONE);
                    }

                    if (null != loadingView) {
                        loadingView.hide(getActivity());
                    }

                    if (null != emptyView) {
                        emptyView.hide();
                    }
                }

                @Override
                public void onEmpty() {
                    if (null != nothingView) {
                        nothingView.setVisibility(View.VISIBLE);
                    }

                    if (null != loadingView) {
                        loadingView.hide(getActivity());
                    }

                    if (null != emptyView) {
                        emptyView.hide();
                    }
                }
            });
            if (null != refreshLayout) {
                // History has no further pages, so paging is switched off.
                refreshLayout.setEnableLoadMore(false);
            }
        }
    }

    //搜索用户
    private void searchUsers(String searchKey) {
        // Nothing is sent if the model is missing, the key is empty, or the key equals the last
        // one, so searching "abc" twice in a row sends one request.
        if (null == viewModel || TextUtils.isEmpty(searchKey) ||
                (!TextUtils.isEmpty(keyword) && keyword.equals(searchKey))) {
            return;
        }

        if (null != loadingView) {
            // The loading view stays up until one of the two callbacks below hides it.
            loadingView.show(getActivity());
        }

        viewModel.search(searchKey, new SearchUserModel.ResultCallback() {
            @Override
            public void onResult(List<MemberInfoBean> members, boolean hasMore) {
                if (showingHistory) {
                    return;
                }
                if (null != userAdapter) {
                    userAdapter.setMembers(members, false, hasMore);
                }

                if (null != loadingView) {
                    loadingView.hide(getActivity());
                }

                if (null != emptyView) {
                    emptyView.hide();
                }

                if (null != nothingView) {
                    nothingView.setVisibility(View.GONE);
                }

                if (null != refreshLayout) {
                    // Paging is allowed only when the server reports more results.
                    refreshLayout.setEnableLoadMore(hasMore);
                }

                if (null != recyclerView) {
                    // A new search replaces the list, so the view returns to the first row.
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onEmpty() {
                if (showingHistory) {
                    return;
                }

                if (null != loadingView) {
                    loadingView.hide(getActivity());
                }

                if (null != nothingView) {
                    nothingView.setVisibility(View.GONE);
                }

                if (null != emptyView) {
                    emptyView.updateContent();
                }

                if (null != refreshLayout) {
                    // With no matches there is nothing to page through.
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });

        // keyword is recorded as soon as the request goes out, so the same key sent again during
        // the request is ignored.
        keyword = searchKey;
    }

    private void loadMoreUsers() {
        // The model pages with the keyword and cursor kept from the last search.
        viewModel.loadMore(new SearchUserModel.ResultCallback() {
            @Override
            public void onResult(List<MemberInfoBean> members, boolean hasMore) {
                if (showingHistory) {
                    return;
                }
                if (null != userAdapter) {
                    // A page counts as "more to come" only if it is non-empty and hasMore is set,
                    // so an empty page with hasMore true ends paging.
                    userAdapter.appendMembers(members, hasMore && !members.isEmpty());
                }
                if (null == refreshLayout) {
                    return;
                }
                if (members.isEmpty() || !hasMore) {
                    refreshLayout.setEnableLoadMore(false);
                }
                // Every reply in search mode stops the load-more indicator, whether or not paging
                // continues.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onEmpty() {
                if (showingHistory) {
                    return;
                }
                if (null == refreshLayout) {
                    return;
                }
                // On failure, load-more stays enabled, so pulling again retries the same cursor.
                refreshLayout.finishLoadMore();
            }
        });
    }
}
