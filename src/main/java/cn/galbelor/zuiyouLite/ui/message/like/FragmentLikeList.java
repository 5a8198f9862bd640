/*
 * Lists likes of one type, read from the "type" argument, with "post" used when it is absent. Each
 * request sends the current offset string. The mapping step both turns the response into LikeValue
 * rows and stores the next offset and the load-more switch, so the offset field is the only paging
 * state. Pull-to-refresh is off: the first page comes from loadData and later pages from
 * load-more.
 */
package cn.galbelor.zuiyouLite.ui.message.like;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.like.LikeDetailApi;
import cn.galbelor.zuiyouLite.json.like.PostLikeJson;
import cn.galbelor.zuiyouLite.json.like.ReviewLikeJson;
import cn.galbelor.zuiyouLite.ui.base.BaseFragment;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Who liked my posts ("post") or my comments ("review"), page by page by the server's offset.
 */
public class FragmentLikeList extends BaseFragment {

    /**
     * Any value other than "post" is treated as comments by request().
     */
    private String type;
    /**
     * The empty string asks for the first page; load(true) sets it back to empty before
     * requesting.
     */
    private String offset = "";
    private LikeAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private CustomEmptyView emptyView;

    public static FragmentLikeList newInstance(String type) {
        FragmentLikeList fragment = new FragmentLikeList();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in a constructor because newInstance attaches the arguments only
        // after the fragment is constructed.
        type = getArguments() == null ? "post" : getArguments().getString("type", "post");
        View view = inflater.inflate(R.layout.fragment_notify, container, false);
        emptyView = view.findViewById(R.id.custom_empty_view);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                load(false);
            }
        });
        RecyclerView recycler = view.findViewById(R.id.recycler);
        adapter = new LikeAdapter(getActivity());
        adapter.setType(type);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        return view;
    }

    @Override
    protected void loadData() {
        load(true);
    }

    /**
     * Picks the post or comment endpoint by type and maps its response to rows. The map sets
     * offset and enables load-more only when more == 1, so the next load(false) continues from
     * where this page ended. A null like list gives an empty row list.
     */
    private Observable<List<LikeValue>> request() {
        LikeDetailApi api = new LikeDetailApi();
        if ("post".equals(type)) {
            return api.postLikeList(offset).map(new Func1<PostLikeJson, List<LikeValue>>() {
                @Override
                public List<LikeValue> call(PostLikeJson json) {
                    List<LikeValue> values = new ArrayList<>();
                    offset = json.offset;
                    refreshLayout.setEnableLoadMore(json.more == 1);
                    if (json.likeValueList != null) {
                        for (PostLikeJson.PostStruct struct : json.likeValueList) {
                            values.add(LikeValue.from(struct));
                        }
                    }
                    return values;
                }
            });
        }
        // Reached for every type other than "post"; this mirrors the branch above with comment
        // structs.
        return api.reviewLikeList(offset).map(new Func1<ReviewLikeJson, List<LikeValue>>() {
            @Override
            public List<LikeValue> call(ReviewLikeJson json) {
                List<LikeValue> values = new ArrayList<>();
                offset = json.offset;
                refreshLayout.setEnableLoadMore(json.more == 1);
                if (json.likeValueList != null) {
                    for (ReviewLikeJson.ReviewStruct struct : json.likeValueList) {
                        values.add(LikeValue.from(struct));
                    }
                }
                return values;
            }
        });
    }

    /**
     * Resetting the offset before request() matters because request() reads offset when it builds
     * the call. The refresh flag is also passed on to the adapter with the rows.
     */
    private void load(final boolean refresh) {
        if (refresh) {
            offset = "";
        }
        request().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<LikeValue>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Only the load-more spinner is stopped, since refresh is disabled for this list.
                if (refreshLayout != null) refreshLayout.finishLoadMore();
            }

            @Override
            public void onNext(List<LikeValue> values) {
                if (refreshLayout == null) return;
                refreshLayout.finishLoadMore();
                adapter.updateItems(values, refresh);
                // The empty view shows when the adapter has no rows after the update, for example
                // a first page whose like list is empty.
                if (adapter.getItemCount() == 0) {
                    emptyView.showMessage("还没有人赞过你", R.mipmap.image_no_notify);
                    emptyView.updateContent();
                } else {
                    emptyView.hide();
                }
            }
        });
    }
}
