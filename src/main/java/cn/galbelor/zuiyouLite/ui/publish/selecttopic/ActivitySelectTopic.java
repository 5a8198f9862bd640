/*
 * Shows two stacked panels for choosing a topic while publishing: a browse panel with hot and
 * recent topics, and a search panel driven by an edit box, with only one of them visible at a
 * time. onCreate binds the views, wires both lists and then asks SelectTopicModel for the first
 * data; each result comes back through a callback that fills an adapter and switches the panel's
 * load-more state on or off. Choosing a topic from either list records it as recent through the
 * model and returns name, guide and id to the caller as a RESULT_OK intent before finishing.
 * keyword mirrors the edit box and lastKeyword holds the last keyword reported, so each new search
 * text is reported once.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopic;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.SimplePressListener;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.TouchListenerLayout;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;
import skin.base.res.core.SkinManager;

/**
 * 发串在选择话题页面
 */
public class ActivitySelectTopic extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the picker for a result; the caller gets requestCode back in onActivityResult
     * together with the topic extras set when a topic is chosen.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivitySelectTopic.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returned by ButterKnife.bind in onCreate and used in onDestroy, where unbinding sets every
     * bound view field to null; the callbacks below check views for null because a reply can
     * arrive after that.
     */
    private Unbinder unbinder;
    /**
     * Assigned in initModel, which runs after both list setups, so the listeners created there
     * check it for null before saving a recent topic.
     */
    private SelectTopicModel model;

    /**
     * 选择话题的UI
     */
    @BindView(R.id.select_topic_layout)
    LinearLayout selectLayout;
    @BindView(R.id.select_topic_search)
    View search;
    @BindView(R.id.select_topic_close)
    View close;
    @BindView(R.id.select_topic_listener)
    TouchListenerLayout selectListener;
    @BindView(R.id.select_topic_refresh)
    SmartRefreshLayout selectRefresh;
    @BindView(R.id.select_topic_empty)
    CustomEmptyView selectEmpty;
    @BindView(R.id.select_topic_list)
    RecyclerView selectList;
    private TopicListAdapter selectAdapter;

    /**
     * 搜索话题的UI
     */
    @BindView(R.id.search_topic_layout)
    LinearLayout searchLayout;
    @BindView(R.id.search_topic_edit)
    EditText editText;
    @BindView(R.id.search_topic_cancel)
    View cancel;
    @BindView(R.id.search_topic_clear)
    View clear;
    @BindView(R.id.search_topic_listener)
    TouchListenerLayout searchListener;
    @BindView(R.id.search_topic_refresh)
    SmartRefreshLayout searchRefresh;
    @BindView(R.id.search_topic_list)
    RecyclerView searchList;
    @BindView(R.id.search_topic_loading)
    CustomLoadingView searchLoading;
    @BindView(R.id.search_topic_empty)
    CustomEmptyView searchEmpty;
    private TopicSearchAdapter searchAdapter;
    /**
     * Current text of the search box, refreshed on every edit and used by searchTopics and the
     * touch-to-report check; initModel sets it to empty.
     */
    private String keyword;
    /**
     * Last keyword sent to EventReporter, compared against keyword so the same text is not
     * reported twice in a row.
     */
    private String lastKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_topic_test);
        // Binding must come before the init methods because they use the bound fields; initModel
        // runs last so the adapters exist when the first load answers.
        unbinder = ButterKnife.bind(this);
        initSelectList();
        initSearchList();
        initModel();
    }

    @Override
    protected void onDestroy() {
        // After this call every bound view field is null, and a second unbind on the same binding
        // would throw.
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Close finishes without calling setResult, so the caller receives the default cancelled
        // result and no topic extras.
        switch (v.getId()) {
            case R.id.select_topic_close:
                finish();
                break;
            case R.id.select_topic_search:
                // Entering search mode shows the keyboard for the edit box and swaps the panels;
                // cancel swaps them back but leaves the typed text and the search results in
                // place.
                KeyboardUtils.showSoftInput(editText, this);
                searchLayout.setVisibility(View.VISIBLE);
                selectLayout.setVisibility(View.GONE);
                break;
            case R.id.search_topic_cancel:
                KeyboardUtils.hideSoftInput(this);
                selectLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                break;
            case R.id.search_topic_clear:
                // The adapter is emptied first; setText("") then fires afterTextChanged, which
                // sees an empty keyword, updates the empty view without sending a request and
                // hides the clear button.
                if (searchAdapter != null) {
                    searchAdapter.clearTopics();
                }
                editText.setText("");
                break;
            default:
                break;
        }
    }

    private void initSelectList() {
        selectAdapter = new TopicListAdapter(this);
        selectList.setLayoutManager(new LinearLayoutManager(this));
        selectList.setAdapter(selectAdapter);
        selectList.setItemAnimator(null);
        // Choosing a hot or recent topic: a null bean is ignored; otherwise it is saved as recent
        // and its name, guide and id go back as extras.
        selectAdapter.setTopicClickListener(new TopicListAdapter.TopicClickListener() {
            @Override
            public void onTopicClick(TopicInfoBean bean) {
                if (bean == null) {
                    return;
                }
                if (model != null) {
                    model.saveRecentTopic(bean);
                }
                Intent intent = new Intent();
                intent.putExtra("key_topic_name", bean.topicName);
                intent.putExtra("key_topic_guide", bean.guide);
                intent.putExtra("key_topic_id", bean.topicID);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Load-more and pull-to-refresh start disabled; initModel turns load-more on only when the
        // first reply says more pages exist, and refreshSelectList turns it off again at the end.
        selectRefresh.setEnableAutoLoadMore(false);
        selectRefresh.setEnableLoadMore(false);
        selectRefresh.setEnableRefresh(false);
        selectRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshSelectList();
            }
        });
        selectRefresh.setHeaderMaxDragRate(1.0f);
        // A press anywhere in the browse list area hides the soft keyboard.
        selectListener.setOnPressListener(new SimplePressListener() {
            @Override
            public void onPressDown() {
                super.onPressDown();
                KeyboardUtils.hideSoftInput(ActivitySelectTopic.this);
            }
        });
        search.setOnClickListener(this);
        close.setOnClickListener(this);
        selectEmpty.showMessage("\u54ce\u5466\uff0c\u4ec0\u4e48\u90fd\u6ca1\u6709\u627e\u5230", R.mipmap.image_no_collect);
    }

    private void initSearchList() {
        searchAdapter = new TopicSearchAdapter(this);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(searchAdapter);
        searchList.setItemAnimator(null);
        searchAdapter.setListener(new TopicSearchAdapter.SearchSelectListener() {
            @Override
            public void onTopicSelected(TopicInfoBean bean) {
                if (bean == null) {
                    return;
                }
                if (model != null) {
                    model.saveRecentTopic(bean);
                }
                Intent intent = new Intent();
                intent.putExtra("key_topic_name", bean.topicName);
                intent.putExtra("key_topic_guide", bean.guide);
                intent.putExtra("key_topic_id", bean.topicID);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            // A typed keyword chosen as a new topic returns only a name and a fixed id, with no
            // guide extra, and unlike a listed topic it is not saved as recent.
            @Override
            public void onKeywordSelected(String topic) {
                Intent intent = new Intent();
                intent.putExtra("key_topic_name", topic);
                intent.putExtra("key_topic_id", 10011L);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        searchRefresh.setEnableAutoLoadMore(false);
        searchRefresh.setEnableLoadMore(false);
        searchRefresh.setEnableRefresh(false);
        searchRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshSearchList();
            }
        });
        searchRefresh.setHeaderMaxDragRate(1.0f);
        searchListener.setOnPressListener(new SimplePressListener() {
            @Override
            public void onPressDown() {
                super.onPressDown();
                KeyboardUtils.hideSoftInput(ActivitySelectTopic.this);
                // Reports only a non-empty keyword that differs from the last one reported; for
                // example, typing "cat" and touching the list twice reports "cat" once, and
                // changing the text to "cats" reports again.
                if (!TextUtils.isEmpty(keyword) && !keyword.equals(lastKeyword)) {
                    EventReporter.reportTopicSearch(keyword);
                    lastKeyword = keyword;
                }

            }
        });
        cancel.setOnClickListener(this);
        clear.setOnClickListener(this);
        searchEmpty.showMessage("\u54ce\u5466\uff0c\u4ec0\u4e48\u90fd\u6ca1\u6709\u627e\u5230", R.mipmap.image_no_collect);
        searchEmpty.setEmptyBackColor(SkinManager.getInstance().getColor(R.color.CB));
        searchLoading.setBackgroundColor(SkinManager.getInstance().getColor(R.color.CB));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke starts a new search and refreshes the
                // clear button's visibility from the new text.
                keyword = editText.getText().toString();
                searchTopics();
                clear.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void initModel() {
        // The model is scoped to this activity through ViewModelProviders, and its paging state
        // lives there rather than in the activity.
        model = ViewModelProviders.of(this).get(SelectTopicModel.class);
        // On success the hot and cached recent topics fill the adapter, load-more follows the more
        // flag and the empty view is hidden; on error only the empty view is updated.
        model.loadTopics(new SelectTopicModel.TopicCallback() {
            @Override
            public void onLoaded(List<TopicInfoBean> hotTopics, List<TopicInfoBean> recentTopics, boolean more) {
                if (selectAdapter != null) {
                    selectAdapter.updateTopics(hotTopics, recentTopics, more);
                }
                if (selectRefresh != null) {
                    selectRefresh.setEnableLoadMore(more);
                }
                if (selectEmpty != null) {
                    selectEmpty.hide();
                }
            }

            @Override
            public void onError() {
                if (selectEmpty != null) {
                    selectEmpty.updateContent();
                }
            }
        });
        // Setting these after the load call is fine because loadTopics answers later on the main
        // thread.
        keyword = "";
        lastKeyword = "";
    }

    private void refreshSelectList() {
        model.loadMoreTopics(new SelectTopicModel.PageCallback() {
            @Override
            public void onLoaded(List<TopicInfoBean> data, boolean more) {
                if (selectAdapter != null) {
                    // The adapter is told more pages exist only when more is set and the page has
                    // items; for example, more=true with zero items is treated as the end.
                    selectAdapter.appendHotTopics(data, more && !data.isEmpty());
                }
                if (selectRefresh == null) {
                    return;
                }
                if (data.isEmpty() || !more) {
                    selectRefresh.setEnableLoadMore(false);
                }
                // finishLoadMore runs on success and on error so the load-more indicator always
                // stops.
                selectRefresh.finishLoadMore();
            }

            @Override
            public void onError() {
                if (selectRefresh != null) {
                    selectRefresh.finishLoadMore();
                }
            }
        });
    }

    private void searchTopics() {
        // An empty keyword sends no request and shows no loading view; only the empty view is
        // updated.
        if (TextUtils.isEmpty(keyword)) {
            searchEmpty.updateContent();
            return;
        }
        searchLoading.show(this);
        model.searchTopics(keyword, new SelectTopicModel.PageCallback() {
            @Override
            public void onLoaded(List<TopicInfoBean> data, boolean more) {
                // Reads the box's current text rather than the keyword that was searched, so the
                // adapter gets whatever the user sees now.
                String keyword = "";
                if (editText != null && editText.getText() != null) {
                    keyword = editText.getText().toString();
                }
                if (searchAdapter != null) {
                    // Passes true here and false in refreshSearchList, marking a fresh search as
                    // opposed to a following page.
                    searchAdapter.updateTopics(data, true, more, keyword);
                }
                if (searchRefresh != null) {
                    searchRefresh.setEnableLoadMore(more);
                }
                if (searchEmpty != null) {
                    searchEmpty.hide();
                    // With no results the empty view is shown again only if
                    // TopicSearchAdapter.canCreateTopic() is false; otherwise it stays hidden.
                    if (!TopicSearchAdapter.canCreateTopic() && (data == null || data.isEmpty())) {
                        searchEmpty.updateContent();
                    }
                }
                if (searchLoading != null) {
                    searchLoading.hide(ActivitySelectTopic.this);
                }
            }

            @Override
            public void onError() {
                if (searchLoading != null) {
                    searchLoading.hide(ActivitySelectTopic.this);
                }
                if (searchEmpty != null) {
                    searchEmpty.updateContent();
                }
            }
        });
    }

    private void refreshSearchList() {
        // Continues from the keyword and cursor the model stored during the last search, not from
        // the current box text.
        model.loadMoreSearchTopics(new SelectTopicModel.PageCallback() {
            @Override
            public void onLoaded(List<TopicInfoBean> data, boolean more) {
                String keyword = "";
                if (editText != null && editText.getText() != null) {
                    keyword = editText.getText().toString();
                }
                if (searchAdapter != null) {
                    searchAdapter.updateTopics(data, false, more && !data.isEmpty(), keyword);
                }
                if (searchRefresh == null) {
                    return;
                }
                if (data.isEmpty() || !more) {
                    searchRefresh.setEnableLoadMore(false);
                }
                searchRefresh.finishLoadMore();
            }

            @Override
            public void onError() {
                if (searchRefresh != null) {
                    searchRefresh.finishLoadMore();
                }
            }
        });
    }
}
