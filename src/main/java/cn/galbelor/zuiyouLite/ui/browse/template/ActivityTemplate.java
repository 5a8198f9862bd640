/*
 * A screen that slides up from the bottom, lets the user pick one template text and returns it to
 * the caller as an activity result. On create it builds the text list and the tag header, then
 * asks TemplateModel for groups of texts keyed by tag title. On success the first tag is
 * highlighted and its texts fill the list, and tapping another tag swaps the list to that group.
 * Tapping a row returns the text under KEY_SELECT_CONTENT with RESULT_OK and finishes. A failed or
 * empty load hides the spinner and shows a refresh view, which retries only while dataLoaded is
 * still false.
 */
package cn.galbelor.zuiyouLite.ui.browse.template;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.swipeback.base.SlideBottomActivity;
import cn.galbelor.zuiyouLite.ui.swipeback.helper.SwipeBarHelper;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityTemplate extends SlideBottomActivity implements View.OnClickListener {

    /**
     * Extra key under which the chosen text is put in the result Intent.
     */
    public static final String KEY_SELECT_CONTENT = "key_select_content";

    /**
     * The chosen text comes back to the caller's onActivityResult with this requestCode. Closing
     * without picking a row sets no result.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityTemplate.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.template_box_layout)
    FlexboxLayout flexboxLayout;
    @BindView(R.id.template_list)
    RecyclerView recyclerView;
    @BindView(R.id.template_close)
    View close;
    @BindView(R.id.template_loading)
    CustomLoadingView loadingView;
    @BindView(R.id.template_refresh)
    View refresh;

    private Unbinder unbinder;
    private TemplateItemAdapter itemAdapter;
    private HashMap<String, List<String>> tagGroups;
    private TemplateModel model;
    /**
     * The tag shown as highlighted. addTagViews sets it to the first tag, and each tag click
     * replaces it.
     */
    private TagView selectedTag;
    /**
     * Set to true only after a non-empty result arrives. From then on the refresh view ignores
     * taps.
     */
    private boolean dataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the activity builds its
        // window.
        setTheme(R.style.CommentDetailStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        // Binding must come after setContentView because it looks views up in the inflated layout,
        // and initAll relies on the bound fields.
        unbinder = ButterKnife.bind(this);
        initAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound view fields. The load callbacks null-check those views because
        // they may run after this point.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onClick(View v) {
        // Tag views carry their title as the view tag (set in addTagViews). selectGroup clears the
        // old highlight before selectedTag is switched to v and marked, so tapping the current tag
        // removes its highlight and then restores it.
        String tag = (String) v.getTag();
        if (!TextUtils.isEmpty(tag) && v instanceof TagView) {
            selectGroup(tag);
            selectedTag = (TagView) v;
            selectedTag.setTagSelected(true);
        }
    }

    @Override
    protected void initSwipeLayout() {
        SwipeBarHelper.apply(this);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void initAll() {
        setupList();
        setupHeader();
        loadTemplates();
    }

    private void setupList() {
        itemAdapter = new TemplateItemAdapter();
        itemAdapter.setListener(new TemplateItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String selectContent) {
                Intent data = new Intent();
                data.putExtra(KEY_SELECT_CONTENT, selectContent);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAnimation(null);
        recyclerView.setAdapter(itemAdapter);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有加载失败才能重试
                if (dataLoaded) {
                    return;
                }
                // The spinner and refresh view return to the same state as on the first load
                // before the retry starts.
                loadingView.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.GONE);
                loadTemplates();
            }
        });
    }

    private void setupHeader() {
        // ViewModelProviders gives this activity the same TemplateModel instance across
        // configuration changes.
        model = ViewModelProviders.of(this).get(TemplateModel.class);
        dataLoaded = false;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 从起点排列
        flexboxLayout.setJustifyContent(JustifyContent.FLEX_START);
        // 水平方向
        flexboxLayout.setFlexDirection(FlexDirection.ROW);
        // 换行显示
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);
    }

    private void loadTemplates() {
        // setupHeader normally assigns model first; this guard covers a call made without it.
        if (model == null) {
            model = ViewModelProviders.of(this).get(TemplateModel.class);
        }

        model.loadTemplates(new TemplateModel.LoadCallback() {
            @Override
            public void onSuccess(HashMap<String, List<String>> result) {
                // An empty result is handled like a failure and dataLoaded stays false, so the
                // refresh view can still retry.
                if (result == null || result.size() == 0) {
                    if (refresh != null) {
                        refresh.setVisibility(View.VISIBLE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    return;
                }
                if (refresh != null) {
                    refresh.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                tagGroups = result;
                dataLoaded = true;
                // Tags follow the map's key order, and TemplateModel builds that map as a
                // LinkedHashMap. On the first load selectedTag is still null, so selectGroup has
                // nothing to clear, and addTagViews then highlights the first tag.
                List<String> tags = new ArrayList<>(result.keySet());
                selectGroup(tags.get(0));
                addTagViews(tags);
            }

            @Override
            public void onFailure() {
                if (refresh != null) {
                    refresh.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each title becomes a TagView in the wrapping flexbox, with this activity as its click
     * listener and the title as its view tag so onClick can look the group up. Nothing is added
     * for an empty list or once the layout has been unbound.
     */
    private void addTagViews(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        if (flexboxLayout == null) {
            return;
        }

        for (int i = 0; i < tags.size(); i++) {
            TagView tagView = new TagView(ActivityTemplate.this);
            tagView.setTagValue(tags.get(i));
            tagView.setOnClickListener(ActivityTemplate.this);
            tagView.setTag(tags.get(i));
            flexboxLayout.addView(tagView);
            if (i == 0) {
                selectedTag = tagView;
                selectedTag.setTagSelected(true);
            }
        }
    }

    private void selectGroup(String tag) {
        // An empty or unknown title is ignored, which leaves both the list and the highlight
        // unchanged.
        if (TextUtils.isEmpty(tag) || !tagGroups.containsKey(tag)) {
            return;
        }

        if (itemAdapter != null) {
            // setItems ignores a null or empty list, so a tag whose group has no texts leaves the
            // previous group's rows on screen.
            itemAdapter.setItems(tagGroups.get(tag));
        }

        // Only the old highlight is cleared here; callers mark the new tag themselves.
        if (selectedTag != null) {
            selectedTag.setTagSelected(false);
        }
    }
}
