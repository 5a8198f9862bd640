/*
 * Hosts a two-page report panel inside a bottom dialog: a choice page and a page listing report
 * reasons, held in a pager that cannot be swiped. showReport builds both pages from a key-to-label
 * map and stores the caller's listener, then show hands this view to the dialog. Page callbacks
 * either move the pager between index 0 and 1, or forward the choice to the listener and dismiss
 * the dialog.
 */
package cn.galbelor.zuiyouLite.widget.report;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.popup.BottomDialog.BottomDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 举报弹框
 */
public class ReportDialog extends LinearLayout {

    /**
     * Pager holding the two pages; its height follows whichever page is current.
     */
    private WrapViewPager viewPager;
    private BottomDialogBuilder popupDialog;

    /**
     * Set by showReport and may stay null, so every use checks it first.
     */
    private ReportDialogListener listener;

    public ReportDialog(Context context) {
        this(context, null);
    }

    public ReportDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReportDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        applySkinColor();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_page_dialog, this);

        viewPager = findViewById(R.id.page_dialog_view_pager);
        // 在切换到不同页面的时候重新layout下，不然可能高度错乱
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tapping the root area closes the dialog; popupDialog is assigned later in this method,
        // before any click can arrive.
        findViewById(R.id.page_dialog_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        popupDialog = new BottomDialogBuilder(getContext());
    }

    private void applySkinColor() {
        ImageView closeBtn = (ImageView) findViewById(R.id.view_close);
        closeBtn.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    // 获取第一页的layout
    private LinearLayout getFirstLayout() {
        FirstPageView firstPageview = new FirstPageView(getContext());
        firstPageview.setOnPageClickListener(new FirstPageView.FirstPageListener() {
            @Override
            public void onPageClick(int action) {
                // Codes 1 and 3 are final, so they are forwarded and the dialog closes. Code 2
                // only opens the reasons page at index 1 and leaves the dialog open.
                switch (action) {
                    case 1:
                    case 3:
                        if (listener != null) {
                            listener.onFirstPageAction(action);
                        }
                        if (popupDialog != null) {
                            popupDialog.dismiss();
                        }
                        break;
                    case 2:
                        if (viewPager != null) {
                            viewPager.setCurrentItem(1);
                        }
                        break;
                }
            }
        });
        return firstPageview;
    }

    // 获取第二页的layout
    private SecondPageView getSecondLayout() {
        SecondPageView secondPageView = new SecondPageView(getContext());
        secondPageView.setOnPageClickListener(new SecondPageView.SecondPageListener() {
            @Override
            public void onBack() {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
            }

            @Override
            public void onReasonSelected(String reason) {
                if (listener != null) {
                    listener.onReasonSelected(reason);
                }
                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
            }
        });
        return secondPageView;
    }

    /**
     * 显示举报弹框
     * @param ReportTypeMap 举报类型列表
     */
    public void showReport(Map<String, String> ReportTypeMap, ReportDialogListener reportListener) {
        // With no pager or no reasons, no adapter is set and the listener is not stored.
        if (viewPager == null || ReportTypeMap == null || ReportTypeMap.isEmpty()) {
            return;
        }
        // 处理第二页的逻辑
        SecondPageView secondLayout = getSecondLayout();
        secondLayout.setReasonList(ReportTypeMap);

        // Each call builds a new adapter and new page views, replacing the pager's earlier
        // adapter.
        viewPager.setAdapter(new ReasonPagerAdapter(getFirstLayout(), secondLayout));
        listener = reportListener;
    }

    // 举报/不相关/不感兴趣点击监听器
    public interface ReportDialogListener {
        // 针对第一页交互的回调,1:不感兴趣,2:更多反馈,3:不相关
        void onFirstPageAction(int action);
        // 举报类型选中的回调
        void onReasonSelected(String reason);
    }

    /**
     * Fixed two-item adapter in which index 0 is the choice page and index 1 is the reasons page.
     * The views are created up front and are only added to or removed from the container.
     */
    private class ReasonPagerAdapter extends PagerAdapter {
        private List<LinearLayout> pages = new ArrayList<>(2);

        ReasonPagerAdapter(LinearLayout firstPageView, LinearLayout secondPageView) {
            pages.add(firstPageView);
            pages.add(secondPageView);
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Shows this view in the bottom dialog; call showReport first so the pager has pages.
     */
    public void show() {
        popupDialog.show(this);
    }
}
