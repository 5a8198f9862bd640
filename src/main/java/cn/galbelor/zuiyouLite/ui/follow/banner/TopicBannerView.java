/*
 * Shows a horizontally paging, auto-scrolling banner of ActivityConfigInfo entries, with a dot
 * indicator and a MagicIndicator. Construction inflates the layout, looks up the child views and
 * configures the pager with an empty BannerPagerAdapter, which reports one placeholder page.
 * setBanners later attaches a fresh adapter holding the real entries, sets page scale and looping
 * by entry count, and resizes the indicator. Page changes reach an anonymous listener, which
 * updates the dot indicator and forwards every callback to this view's own OnPageChangeListener
 * methods; those pass the callbacks on to the MagicIndicator.
 */
package cn.galbelor.zuiyouLite.ui.follow.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import skin.base.res.core.SkinManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.widget.indicator.IndicatorNavigator;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;
import cn.galbelor.zuiyouLite.widget.viewpager.UltraViewPager;
import cn.galbelor.zuiyouLite.widget.viewpager.transformer.PageTransformer;
import cn.galbelor.zuiyouLite.widget.viewpager.indicator.IndicatorView;

import java.util.List;

/**
 * 横幅轮播视图
 */

public class TopicBannerView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Receives every pager callback forwarded by this view; its navigator is supplied through
     * setIndicatorNavigator.
     */
    private MagicIndicator magicIndicator;

    private UltraViewPager pagerView;

    // 横幅页码指示器
    private IndicatorView indicatorView;

    private FrameLayout pagerContainer;

    /**
     * Replaced on each setBanners call; the page-selected listener reads this field, so it always
     * counts the pages of the newest adapter.
     */
    private BannerPagerAdapter pagerAdapter;

    public TopicBannerView(Context context) {
        super(context);
        initViews();
    }

    public TopicBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopicBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_topic_banner_view, this);

        indicatorView = findViewById(R.id.banner_indicator_view);
        magicIndicator = findViewById(R.id.banner_magic_view);
        pagerView = findViewById(R.id.banner_pager_view);
        pagerContainer = findViewById(R.id.banner_pager_container);
        // The views must be looked up before setupPager runs, since it calls indicatorView.setup.
        setupPager();

        applyContainerForeground();

    }

    private void applyContainerForeground() {
        // The foreground comes from the skin manager, so the overlay follows the active skin.
        Drawable drawable = SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model_icon);
        pagerContainer.setForeground(drawable);
    }

    // 初始化数据
    private void setupPager() {
        pagerView.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        pagerAdapter = new BannerPagerAdapter(getContext());
        pagerView.setAdapter(pagerAdapter);
        pagerView.setMultiScreen(0.92f);
        pagerView.setMaxHeight(800);
        //设置是否为循环模式
        pagerView.setInfiniteLoop(true);
        //设置是否自动测量高度
        pagerView.setAutoMeasureHeight(true);
        //设置是否自动滚动
        pagerView.setAutoScroll(3000);

        PageTransformer pageTransformer = new PageTransformer();
        pagerView.setPageTransformer(false, pageTransformer);

        // A wrapping listener is used instead of passing this, so the page-selected callback can
        // also move the dot indicator.
        pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                TopicBannerView.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                TopicBannerView.this.onPageSelected(position);
                if (indicatorView != null && pagerAdapter != null) {
                    int count = pagerAdapter.getCount();
                    // The position is wrapped into the page range because a looping pager can
                    // report positions beyond the count; with 3 banners, position 5 selects dot 2.
                    // The zero check protects the modulo.
                    if (count != 0) {
                        indicatorView.setCurrentPosition(position % count);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                TopicBannerView.this.onPageScrollStateChanged(state);
            }
        });

        // The adapter has no entries yet, so the indicator is set up for the single placeholder
        // page.
        indicatorView.setup(pagerAdapter.getCount(), 0x99FFFFFF, 0xFFFE698D);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (magicIndicator != null) {
            magicIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    /**
     * magicIndicator is looked up in initViews, so this can be called any time after construction.
     */
    public void setIndicatorNavigator(IndicatorNavigator navigator) {
        magicIndicator.setNavigator(navigator);
    }

    /**
     * 绑定实际的数据
     *
     * @param items 具体的元素
     */
    public void setBanners(List<ActivityConfigInfo> items) {

        // Null or empty input leaves the current banner untouched.
        if (items == null || items.isEmpty()) {
            return;
        }

        // A new adapter is built on every call and attached only after the page scale and loop
        // mode below are set.
        pagerAdapter = new BannerPagerAdapter(getContext());
        pagerAdapter.setItems(items);

        // A single banner gets the wider 0.99 scale and no looping; two or more get 0.92 and loop.
        float screenScale = items.size() > 1 ? 0.92f : 0.99f;
        pagerView.setMultiScreen(screenScale);

        boolean infinite = items.size() > 1;
        pagerView.setInfiniteLoop(infinite);

        pagerView.setAdapter(pagerAdapter);

        if (indicatorView != null) {
            indicatorView.setup(items.size(), 0x99FFFFFF, 0xFFFE698D);
        }

    }

}
