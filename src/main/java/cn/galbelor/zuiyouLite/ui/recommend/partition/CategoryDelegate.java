/*
 * Turns a list of category records into clickable item views inside a flex container. Each click
 * is routed by the record's content type to a post list screen, a post detail screen or a web
 * page. The delegate keeps its own copy of the last non-empty list so that a theme change can
 * rebuild every item from it. Theme callbacks arrive only between the ON_RESUME and ON_PAUSE
 * events of whatever lifecycle it observes.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.view.View;

import skin.core.ThemeManager;
import skin.theme.observe.ThemeObservable;
import skin.theme.observe.ThemeObserver;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.zuiyouLite.data.partition.PartitionCategoryData;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.recommend.category.CategoryItemView;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;

import com.google.android.flexbox.FlexboxLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds one clickable item per category into the flex container and reopens the matching screen
 * on click. It registers with ThemeManager.getInstance() only between resume and pause.
 */
public class CategoryDelegate implements LifecycleObserver, View.OnClickListener, ThemeObserver {

    /**
     * A private LinkedList copy of the last non-empty input, created on the first such bind;
     * binding a null or empty list leaves it unchanged.
     */
    private List<PartitionCategoryData> categories;
    private FlexboxLayout categoryContainer;
    private String channel;

    /**
     * Returns true only when item views were built. It returns false when there is no container,
     * or after hiding the container for a null or empty list. Each call discards the previous item
     * views, so binding the same list twice yields one set of items, not two.
     */
    public boolean bindCategories(List<PartitionCategoryData> categories) {
        if (categoryContainer == null) return false;
        if (categories == null || categories.size() == 0) {
            categoryContainer.setVisibility(View.GONE);
        } else {
            if (this.categories == null) {
                this.categories = new LinkedList<>();
            }
            // re-binding the stored list must not append it to itself
            if (categories != this.categories) {
                this.categories.clear();
                this.categories.addAll(categories);
            }
            categoryContainer.setVisibility(View.VISIBLE);
            categoryContainer.removeAllViews();
            for (PartitionCategoryData category : categories) {
                CategoryItemView itemView = new CategoryItemView(categoryContainer.getContext());
                itemView.bind(category.name, category.bannerUrl);
                // The tag carries the record to onClick, which ignores any view whose tag is not a
                // PartitionCategoryData.
                itemView.setTag(category);
                itemView.setOnClickListener(this);
                categoryContainer.addView(itemView);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == null || view.getContext() == null) return;
        final Object tag = view.getTag();
        if (!(tag instanceof PartitionCategoryData)) return;
        PartitionCategoryData categoryData = (PartitionCategoryData) tag;
        // Any content type other than 1, 2 or 3 matches no case, so the click opens nothing.
        switch (categoryData.contentType) {
            case 1://帖子列表
                ActivityCategoryDetail.start(view.getContext(), channel, categoryData.feedStreamId, categoryData.name);
                break;
            case 2://帖子详情
                ActivitySlideDetail.open(view.getContext(), null, categoryData.postId, HolderCreator.PostFromType.FROM_RECOMMEND.fromValue);
                break;
            case 3://H5
                WebActivity.open(view.getContext(), JsBridgeParams.create("", categoryData.h5url));
                break;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void start() {
        ThemeManager.getInstance().addListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void stop() {
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged(ThemeObservable observable, Object value) {
        if (categories != null && !categories.isEmpty()) {
            // Passes the stored list itself, which the identity check in bindCategories leaves
            // uncopied, and rebuilds all item views from it.
            bindCategories(categories);
        }
    }
}
