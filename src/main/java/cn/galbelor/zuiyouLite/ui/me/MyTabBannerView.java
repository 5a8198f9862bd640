/*
 * Banner widget that inflates its own layout at construction and sets up a horizontally scrolling,
 * auto-advancing, looping pager with an ellipse indicator. setBannerStructList swaps in a fresh
 * adapter for each new list and resizes the indicator. The page listener keeps the indicator in
 * step by reducing the selected position modulo the item count, because looping produces positions
 * past that count. A null or empty list hides the whole view.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.ui.user.member.BannerPagerAdapter;
import cn.galbelor.zuiyouLite.widget.viewpager.UltraViewPager;
import cn.galbelor.zuiyouLite.widget.viewpager.transformer.BannerPageTransformer;
import cn.galbelor.zuiyouLite.widget.viewpager.indicator.IndicatorViewEllipse;

import java.util.List;

/**
 * 我的Tab的Banner View
 */
public class MyTabBannerView extends FrameLayout {

    private IndicatorViewEllipse indicator;
    private UltraViewPager pager;
    /**
     * Replaced on every setBannerStructList call. The page listener reads this field, so it always
     * uses the current item count.
     */
    private BannerPagerAdapter adapter;

    public MyTabBannerView(Context context) {
        this(context, null);
    }

    public MyTabBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so inflation and pager setup run once however the view
     * is created.
     */
    public MyTabBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this frame layout itself, so the pager and indicator become its children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_tab_banner_view, this);
        indicator = (IndicatorViewEllipse) findViewById(R.id.my_header_banner_indicator);
        pager = (UltraViewPager) findViewById(R.id.my_header_banner_pager);
        setupPager();

    }


    private void setupPager() {
        pager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        adapter = new BannerPagerAdapter(getContext());
        pager.setAdapter(adapter);
        pager.setMultiScreen(0.99f);
        pager.setMaxHeight(200);
        pager.setInfiniteLoop(true);
        pager.setAutoMeasureHeight(true);
        pager.setAutoScroll(3000);
        pager.setPageTransformer(false, new BannerPageTransformer());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: with 3 items and looping on, selected position 7 gives indicator index
                // 7 % 3 = 1. The zero-count check avoids a division by zero before any items
                // arrive.
                if (indicator != null && adapter != null && adapter.getCount() != 0) {
                    indicator.setCurrentIndex(position % adapter.getCount());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sized from a new adapter that this class has given no items yet. setBannerStructList
        // runs setup again with the real list size and the same two colors.
        indicator.setup(adapter.getCount(), 0x99E8E8E8, 0xFFFE698D);
    }

    public void setBannerStructList(List<ActivityConfigInfo> bannerlist) {
        // Hides the view and leaves the previous adapter and indicator in place.
        if (bannerlist == null || bannerlist.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        adapter = new BannerPagerAdapter(getContext());
        adapter.setItems(bannerlist);
        pager.setAdapter(adapter);
        // Looping is enabled only for two or more items.
        pager.setInfiniteLoop(bannerlist.size() > 1);
        if (indicator != null) {
            indicator.setup(bannerlist.size(), 0x99E8E8E8, 0xFFFE698D);
        }
    }
}
