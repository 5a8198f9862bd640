/*
 * Shows two pages in a ViewPager under a tab indicator. The pager gets its fragments from
 * LikePagerAdapter, and the indicator gets its titles from the same class, so the tabs and pages
 * line up. Scroll and select events from the pager are forwarded to the indicator. The title
 * adapter is attached to the pager at the end of onCreate and detached in onDestroy.
 */
package cn.galbelor.zuiyouLite.ui.message.like;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.widget.indicator.CommonNavigator;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;
import cn.galbelor.zuiyouLite.widget.indicator.TitleAdapter;

/**
 * Who liked my comments and my posts, one tab each.
 */
public class ActivityLike extends BaseActivity {

    /**
     * Held past onCreate only so that onDestroy can detach it from the pager.
     */
    private TitleAdapter titleAdapter;
    private ViewPager viewPager;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityLike.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        findViewById(R.id.like_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = findViewById(R.id.like_viewpager);
        viewPager.setAdapter(new LikePagerAdapter(getSupportFragmentManager()));
        final MagicIndicator indicator = findViewById(R.id.like_indicator);
        titleAdapter = new TitleAdapter(LikePagerAdapter.getPageTitles(), 16.0F);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        // The 9dp gap is converted to pixels first because setSpace is given the result of dpToPx,
        // which is a pixel value for the current screen.
        navigator.setSpace(DimenUtil.dpToPx(9.0F));
        navigator.setAdapter(titleAdapter);
        indicator.setNavigator(navigator);
        // Without this forwarding the indicator would not follow swipes; each callback passes its
        // arguments through unchanged.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        titleAdapter.attachViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        // Null if onCreate stopped before creating it, so the check keeps onDestroy from failing
        // in that case.
        if (titleAdapter != null) {
            titleAdapter.detachViewPager();
        }
        super.onDestroy();
    }
}
