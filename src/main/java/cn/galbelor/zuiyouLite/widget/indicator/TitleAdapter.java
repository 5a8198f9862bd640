/*
 * Builds one text title per string, each with a small count badge at its top right, and uses a
 * LineIndicator of fixed width as the mark. Badge counts are kept by title text, so setBadge works
 * both before the title view exists and on the live view afterwards. Tapping a title tells the
 * listener first, then switches the attached pager, whose page change then reaches the navigator
 * through the MagicIndicator.
 */
package cn.galbelor.zuiyouLite.widget.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.BadgeTextView;
import skin.base.res.core.SkinManager;

/**
 * Plain text titles with an optional count badge each; a tap switches the attached pager.
 */
public class TitleAdapter extends IndicatorAdapter {

    public interface OnTitleSelectListener {
        void onSelect(int position);
    }

    private final String[] titles;
    private final float textSize;
    /**
     * Keyed by title text, so titles that repeat share one count and one badge-view entry, and the
     * view built last wins.
     */
    private final Map<String, Integer> badges = new HashMap<>();
    /**
     * Filled in getTitleView. A rebuild replaces each entry with the newly built view, so setBadge
     * reaches the badges on screen.
     */
    private final Map<String, BadgeTextView> badgeViews = new HashMap<>();
    private ViewPager viewPager;
    private OnTitleSelectListener listener;

    public TitleAdapter(String[] titles) {
        // The default text size is 15 sp.
        this(titles, 15.0f);
    }

    public TitleAdapter(String[] titles, float textSize) {
        this.titles = titles;
        this.textSize = textSize;
    }

    public void attachViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void detachViewPager() {
        viewPager = null;
    }

    public void setOnTitleSelectListener(OnTitleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A count of zero or less hides the title's badge.
     */
    public void setBadge(String title, int count) {
        badges.put(title, count);
        BadgeTextView badgeView = badgeViews.get(title);
        if (badgeView != null) {
            badgeView.setBadgeCount(count);
        }
    }

    @Override
    public int getCount() {
        // A null title array counts as zero titles, so the navigator builds an empty strip.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public IndicatorTab getTitleView(Context context, final int index) {
        String title = titles[index];
        TitleTab tab = new TitleTab(context);
        tab.textView.setText(title);
        tab.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tab.textView.setNormalColor(SkinManager.getInstance().getColor(R.color.widget_tab_text));
        tab.textView.setSelectedColor(SkinManager.getInstance().getColor(R.color.widget_tab_text_selected));
        Integer count = badges.get(title);
        // A title with no stored count starts with count 0.
        tab.badgeView.setBadgeCount(count == null ? 0 : count);
        badgeViews.put(title, tab.badgeView);
        // The pager's current page (the first one before a pager is attached) starts selected.
        int current = viewPager != null ? viewPager.getCurrentItem() : 0;
        // The initial state set here is kept until a page is selected. Once the pager has reported
        // one, CommonNavigator's own selection overrides it on each rebuild.
        if (index == current) {
            tab.onSelected(index, getCount());
        } else {
            tab.onDeselected(index, getCount());
        }
        // index is captured per title, so each click listener switches to its own page.
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(index);
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            }
        });
        return tab;
    }

    @Override
    public IndicatorBadge getIndicator(Context context) {
        LineIndicator indicator = new LineIndicator(context);
        // A fixed bar 7.6 dp wide and 2.6 dp tall centred under each title, in the skin's line
        // colour.
        indicator.setMode(LineIndicator.MODE_EXACTLY);
        indicator.setColors(SkinManager.getInstance().getColor(R.color.widget_tab_line));
        float density = context.getResources().getDisplayMetrics().density;
        indicator.setLineHeight(2.6f * density);
        indicator.setLineWidth(7.6f * density);
        return indicator;
    }

    /**
     * A title with its badge at the top right.
     */
    private static class TitleTab extends FrameLayout implements IndicatorTab {

        final TabTextView textView;
        final BadgeTextView badgeView;

        TitleTab(Context context) {
            super(context);
            textView = new TabTextView(context);
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            badgeView = new BadgeTextView(context);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            addView(badgeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        @Override
        public void onSelected(int index, int totalCount) {
            textView.onSelected(index, totalCount);
        }

        @Override
        public void onDeselected(int index, int totalCount) {
            textView.onDeselected(index, totalCount);
        }
    }
}
