/*
 * A screen that lets the user pick one topic and hands it back to the calling activity. onCreate
 * binds the layout's views, then sets up the toolbar, the list, a refresh layout with every pull
 * action switched off, and the SelectTopicModel, and finally starts loading. The model's callback
 * fills SelectTopicAdapter or updates the empty view, and hides the loading view either way.
 * Tapping a row returns the topic name and id as a RESULT_OK result and closes the screen.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopicnew;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

public class ActivitySelectTopicNew extends BaseActivity {

    private SelectTopicModel viewModel;
    private SelectTopicAdapter topicAdapter;

    @BindView(R.id.topic_select_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.topic_select_loading)
    CustomLoadingView loadingView;
    @BindView(R.id.topic_select_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.topic_select_empty)
    CustomEmptyView emptyView;
    @BindView(R.id.topic_select_toolbar)
    CommonToolbar toolbar;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_topic_new);
        // Binding must come after setContentView so the views exist, and before initViews, which
        // uses the bound fields.
        unbinder = ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the bound view fields back to null; the null checks in the load callbacks keep a
        // callback that arrives after this from touching them.
        unbinder.unbind();
    }

    private void initViews() {
        initToolbar();
        initRecyclerView();
        initRefreshAndModel();
        // Stays last because it returns early when there is no model, so initRefreshAndModel must
        // already have run.
        loadTopics();
    }

    private void initToolbar() {
        toolbar.setTitle("选择话题", R.mipmap.icon_arrow_left, 0);
        toolbar.setToolbarClickListener(new CommonToolbar.OnToolbarClickListener() {
            @Override
            public void onToolbarClick(int viewId) {
                // Every toolbar click closes the screen; viewId is not checked.
                finish();
            }
        });
    }


    private void initRecyclerView() {
        topicAdapter = new SelectTopicAdapter(this);
        //点击监听
        topicAdapter.setListener(new SelectTopicAdapter.TopicPickListener() {
            @Override
            public void onTopicPicked(String topicName, long topicId) {
                Intent resultIntent = new Intent();
                // The caller reads the picked topic from the "key_topic_name" and "key_topic_id"
                // extras.
                resultIntent.putExtra("key_topic_name", topicName);
                resultIntent.putExtra("key_topic_id", topicId);
                ActivitySelectTopicNew.this.setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        //绑定数据到列表
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // View type 0 is the only type SelectTopicAdapter produces, so this lets up to 16 spare
        // topic rows be pooled for reuse.
        pool.setMaxRecycledViews(0, 16);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(topicAdapter);
        recyclerView.setItemAnimator(null);
    }

    private void initRefreshAndModel() {
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        // Shown from the start. A successful load hides it, and an empty or failed load calls
        // updateContent instead.
        emptyView.showRepairing();

        viewModel =  ViewModelProviders.of(this).get(SelectTopicModel.class);
    }

    private void loadTopics() {
        if (viewModel == null) return;
        if (loadingView != null) {
            loadingView.show(this);
        }
        viewModel.loadTopics(new SelectTopicModel.TopicLoadCallback() {
            @Override
            public void onTopicsLoaded(List<TopicInfoBean> topics) {
                if (topicAdapter != null) {
                    topicAdapter.addTopics(topics);
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
                if (loadingView != null) {
                    loadingView.hide(ActivitySelectTopicNew.this);
                }
            }

            @Override
            public void onEmpty() {
                if (emptyView != null) {
                    emptyView.updateContent();
                }
                if (loadingView != null) {
                    loadingView.hide(ActivitySelectTopicNew.this);
                }
            }
        });
    }
}
