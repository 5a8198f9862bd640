/*
 * Supplies the home tab strip's views to CommonNavigator: one text tab per NavigatorTag and a line
 * underline. A tab click moves the ViewPager only while one is attached, which FragmentHome does
 * between onResume and onPause. Each tab view made is appended to itemViews, so FragmentHome can
 * anchor a guide to the tab at the same index as its tag.
 */
package cn.galbelor.zuiyouLite.ui.home;

import cn.galbelor.base.util.DimenUtil;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import skin.core.ThemeManager;

import cn.galbelor.base.util.WebViewUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.widget.indicator.IndicatorBadge;
import cn.galbelor.zuiyouLite.widget.indicator.IndicatorTab;
import cn.galbelor.zuiyouLite.widget.indicator.LineIndicator;
import cn.galbelor.zuiyouLite.widget.indicator.TabTextView;
import cn.galbelor.zuiyouLite.widget.indicator.IndicatorAdapter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.LinkedList;
import java.util.List;

public class HomeIndicatorAdapter extends IndicatorAdapter {

    /**
     * Holds its own copy of the tags; setTags copies entries in, so later changes to the caller's
     * list do not show here.
     */
    private List<NavigatorTag> tags = new LinkedList<>();
    private List<View> itemViews = new LinkedList<>();
    private ViewPager viewPager;

    HomeIndicatorAdapter() {
    }

    /**
     * itemViews is cleared with tags so old tab views are dropped; it fills again only as
     * getTitleView is called for the new tags.
     */
    void setTags(List<NavigatorTag> tags) {
        if (this.tags == null) this.tags = new LinkedList<>();
        if (this.itemViews == null) this.itemViews = new LinkedList<>();
        this.tags.clear();
        this.itemViews.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    void attachViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    void detachViewPager() {
        viewPager = null;
    }

    List<View> getItemViews() {
        return itemViews;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public float getTitleWeight(int index) {
        return 1;
    }

    @Override
    public IndicatorTab getTitleView(Context context, final int index) {
        // index must be below getCount, or the list lookup throws.
        NavigatorTag tag = tags.get(index);

        TabTextView tabTextView = new TabTextView(context);
        tabTextView.setText(tag.name);
        // Colours are picked from the theme mode when the tab is created, so a later mode switch
        // only shows on tabs created after it.
        if (ThemeManager.getInstance().isDayMode()) {
            tabTextView.setNormalColor(context.getResources().getColor(R.color.CT_2));
            tabTextView.setSelectedColor(context.getResources().getColor(R.color.color_back));
        } else {
            tabTextView.setNormalColor(context.getResources().getColor(R.color.CT_2_night));
            tabTextView.setSelectedColor(context.getResources().getColor(R.color.color_back_night));
        }
        // Tab 1 starts selected, matching the page 1 that FragmentHome opens on.
        if (index == 1) tabTextView.onSelected(index, getCount());
        else tabTextView.onDeselected(index, getCount());
        tabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    try {
                        // Switches without a smooth scroll; any exception is only printed, so a
                        // bad index never crashes the click.
                        viewPager.setCurrentItem(index, false);
                    } catch (Exception error) {
                        ThrowableExtension.printStackTrace(error);
                    }
                }
            }
        });
        if (itemViews == null) itemViews = new LinkedList<>();
        // Views are appended in call order, so index i matches tag i only if tabs are requested
        // once each, in order, after every setTags.
        itemViews.add(tabTextView);
        return tabTextView;
    }

    @Override
    public IndicatorBadge getIndicator(Context context) {
        LineIndicator lineIndicator = new LineIndicator(context);
        lineIndicator.setMode(2);
        lineIndicator.setColors(skin.base.res.core.SkinManager.getInstance().getColor(R.color.color_back));
        lineIndicator.setLineHeight(DimenUtil.dpToPx(2.6F));
        // The underline is 7.6 dp wide and 2.6 dp high, both turned into pixels.
        lineIndicator.setLineWidth(DimenUtil.dpToPx(7.6F) * 1.0F);
        return lineIndicator;
    }
}
