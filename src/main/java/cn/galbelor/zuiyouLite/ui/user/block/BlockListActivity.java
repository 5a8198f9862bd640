/*
 * Holds what both blocked-list screens share: the layout with its toolbar, empty view, load-more
 * layout and list, the paging offset, and the empty check. A subclass builds its adapter in
 * onCreate and passes it to setUpList. setUpList wires the views and calls the subclass's
 * load(true). Every later page comes from load(false) when the user reaches the end of the list.
 */
package cn.galbelor.zuiyouLite.ui.user.block;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * What the blocked-members and blocked-topics lists share: the screen with its toolbar, empty view and paging.
 */
abstract class BlockListActivity extends BaseActivity {

    protected SmartRefreshLayout refreshLayout;
    protected CustomEmptyView emptyView;
    /**
     * Paging cursor that subclasses overwrite with each response's offset and send with the next
     * load-more; a refresh uses 0 instead.
     */
    protected long offset;

    /** Shows the list screen with its title, empty message and adapter, then loads the first page. */
    protected void setUpList(String title, String emptyMessage, int emptyImage, RecyclerView.Adapter<?> adapter) {
        setContentView(R.layout.activity_block_list);

        CommonToolbar toolbar = findViewById(R.id.block_list_toolbar);
        toolbar.setTitle(title, R.mipmap.icon_arrow_left, 0);
        toolbar.setToolbarClickListener(new CommonToolbar.OnToolbarClickListener() {
            @Override
            public void onToolbarClick(int what) {
                // Only click code 1 closes the screen; other codes are ignored.
                if (what == 1) {
                    finish();
                }
            }
        });
        emptyView = findViewById(R.id.block_list_empty);
        emptyView.showMessage(emptyMessage, emptyImage);
        refreshLayout = findViewById(R.id.block_list_refresh);
        // There is no pull-to-refresh, and load-more stays off until a response reports more
        // pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                load(false);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.block_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // This runs last, because the load callbacks use refreshLayout and emptyView, which are
        // found above.
        load(true);
    }

    /** Loads the first page (refresh) or the next one. */
    protected abstract void load(boolean refresh);

    protected void showEmptyIfNone(int count) {
        // A count of zero shows the empty view through updateContent; any other count hides it.
        if (count == 0) {
            emptyView.updateContent();
        } else {
            emptyView.hide();
        }
    }
}
