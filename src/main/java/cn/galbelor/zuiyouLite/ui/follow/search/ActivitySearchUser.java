/*
 * Hosts a three-tab search screen for users, posts and topics, where one text field drives every
 * tab. Each text change and each page switch sends the current keyword and selected page to all
 * three search fragments through SearchPagerAdapter.search. The title indicator follows the
 * ViewPager only while the activity is resumed. A press on the touch layout hides the keyboard and
 * reports the search once per keyword and tab pair. The keyboard opens on the first resume and
 * whenever the field becomes empty, and any video player is completed on pause.
 */
package cn.galbelor.zuiyouLite.ui.follow.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import theme.core.widget.helper.SkinViewHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.follow.search.post.FragmentSearchPost;
import cn.galbelor.zuiyouLite.ui.follow.search.topic.FragmentSearchTopic;
import cn.galbelor.zuiyouLite.ui.follow.search.user.FragmentSearchUser;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.SimplePressListener;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.TouchListenerLayout;
import cn.galbelor.zuiyouLite.widget.indicator.CommonNavigator;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;
import cn.galbelor.zuiyouLite.widget.indicator.TitleAdapter;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;
import rx.android.schedulers.AndroidSchedulers;

public class ActivitySearchUser extends BaseActivity {

    /**
     * The order here must match the fragment order in SearchPagerAdapter and the page switches in
     * onPageSelected and onPressDown. Its length sets the page count.
     */
    private static final String[] TAB_TITLES = {"用户", "帖子", "话题"};

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivitySearchUser.class));
    }

    @BindView(R.id.user_search_touch_view)
    TouchListenerLayout listenerLayout;
    @BindView(R.id.user_search_indicator)
    MagicIndicator indicator;
    @BindView(R.id.user_search_view_pager)
    ViewPager viewPager;
    @BindView(R.id.user_search_edit)
    EditText editText;
    @BindView(R.id.user_search_delete)
    ImageView delete;
    @BindView(R.id.user_search_cancel)
    View cancel;

    /**
     * Keyword and page of the last reported search, compared in onPressDown to skip reporting the
     * same pair again.
     */
    private int lastReportedPage;
    private String lastReportedKeyword;

    private TitleAdapter indicatorAdapter;
    private SearchPagerAdapter pagerAdapter;
    private String keyword;
    /**
     * Set to true in initListeners during onCreate and cleared by the first onResume, so the
     * keyboard opens automatically only once.
     */
    private boolean firstResume;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so it runs before any view is inflated.
        SkinViewHelper.setCursorDrawable(R.drawable.text_cursor_drawable_red);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        // Views must be bound before initViews, because every init step uses the bound fields.
        unbinder = ButterKnife.bind(this);
        initViews();
        setupDeleteIcon();
    }

    private void setupDeleteIcon() {
        delete.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (indicatorAdapter != null) {
            // Attached here and detached in onPause, so the indicator follows the pager only while
            // the screen is resumed.
            indicatorAdapter.attachViewPager(viewPager);
        }
        if (firstResume) {
            firstResume = false;
            showKeyboard();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (indicatorAdapter != null) {
            indicatorAdapter.detachViewPager();
        }
        // Leaving the screen completes any video player and closes the keyboard.
        JZVideoPlayerManager.completeAll();
        KeyboardUtils.hideSoftInput(this);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the current player's screen state is 2, back goes to the player's own back handling
        // instead of closing the activity.
        if (JZVideoPlayerManager.getCurrentJzvd() != null && JZVideoPlayerManager.getCurrentJzvd().currentScreen == 2) {
            JZVideoPlayer.backPress();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        initViewPager();
        initIndicator();
        initSearchInput();
        initListeners();
    }

    private void initViewPager() {
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every search fragment alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicator != null) {
                    indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.onPageSelected(position);
                }

                if (editText == null) return;
                // The hint depends on the page; any other position keeps the previous hint.
                switch (position) {
                    case 0:
                        editText.setHint("搜索皮友号或昵称");
                        break;
                    case 1:
                        editText.setHint("搜索帖子");
                        break;
                    case 2:
                        editText.setHint("搜索话题");
                        break;
                }
                if (pagerAdapter != null) {
                    // Every fragment gets the new page index together with the current keyword,
                    // including text typed while another tab was shown.
                    pagerAdapter.search(keyword, position);
                }

                // Swipe-back is only allowed on the first tab
                if (useSwipeBack()) {
                    SwipeBackPage swipeBackLayout = SwipeBackHelper.findHelperByActivity(ActivitySearchUser.this);
                    if (swipeBackLayout != null) {
                        // The edge, sensitivity and relate settings are applied again on each page
                        // change; only the enable flag depends on the page.
                        swipeBackLayout.setSwipeEdgePercent(0.2f).setSwipeSensitivity(0.6f).setSwipeRelateEnable(true).setSwipeBackEnable(position == 0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (indicator != null) {
                    indicator.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private void initIndicator() {
        // The indicator takes its titles from the same TAB_TITLES array that sets the pager's page
        // count.
        indicatorAdapter = new TitleAdapter(TAB_TITLES, 14.0f);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setSpace(DimenUtil.dpToPx(9f));
        navigator.setIsNeedMargin(false);
        navigator.setAdapter(indicatorAdapter);
        indicator.setNavigator(navigator);
    }

    private void initSearchInput() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // keyword is stored so that later page switches and presses use the latest text. A
                // search runs on every edit; for example, typing three characters sends three
                // search calls to each fragment.
                keyword = s.toString();
                pagerAdapter.search(s.toString(), viewPager.getCurrentItem());
                delete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // Emptying the field, by typing or with the delete icon, opens the keyboard again
                // after the 100 ms delay in showKeyboard.
                if (keyword.isEmpty()) {
                    showKeyboard();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText triggers afterTextChanged, which sets keyword to empty and searches with
                // it before the next line runs.
                editText.setText("");
                keyword = "";
            }
        });
        // Starts as an empty string rather than null, so a page switch before any typing passes an
        // empty keyword.
        keyword = "";
    }

    private void initListeners() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listenerLayout.setOnPressListener(new SimplePressListener() {
            @Override
            public void onPressDown() {
                super.onPressDown();
                KeyboardUtils.hideSoftInput(ActivitySearchUser.this);
                // The keyboard is hidden on every press, but nothing is reported for an empty
                // keyword or before the pager is bound.
                if (TextUtils.isEmpty(keyword) || viewPager == null) {
                    return;
                }
                int currentPage = viewPager.getCurrentItem();
                // Report each keyword and tab combination only once in a row
                if (keyword.equals(lastReportedKeyword) && lastReportedPage == currentPage) {
                    return;
                }

                // For example, two presses with "cat" on page 1 report "post" once. Switching to
                // page 2 and pressing again reports "topic", because the page changed.
                switch (currentPage) {
                    case 0:
                        EventReporter.reportSearch(keyword, "user");
                        break;
                    case 1:
                        EventReporter.reportSearch(keyword, "post");
                        break;
                    case 2:
                        EventReporter.reportSearch(keyword, "topic");
                        break;
                }
                lastReportedPage = currentPage;
                lastReportedKeyword = keyword;
            }
        });

        // An empty lastReportedKeyword never matches anything, because the press handler returns
        // early on an empty keyword before comparing.
        lastReportedPage = 0;
        lastReportedKeyword = "";
        firstResume = true;
    }

    private void showKeyboard() {
        // Runs 100 ms later on the main thread. editText is checked again because the activity may
        // have been unbound in the meantime.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                if (editText != null) {
                    editText.setFocusable(true);
                    editText.requestFocus();
                    KeyboardUtils.showSoftInput(editText, BaseApplication.getAppContext());
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    private class SearchPagerAdapter extends FragmentPagerAdapter {

        /**
         * Starts with new instances. instantiateItem then replaces each one with the fragment the
         * FragmentManager actually attaches, which after a restore can be one it already held, so
         * search reaches the fragments on screen.
         */
        private List<BaseSearchFragment> fragments;

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>(TAB_TITLES.length);
            fragments.add(FragmentSearchUser.newInstance());
            fragments.add(FragmentSearchPost.newInstance());
            fragments.add(FragmentSearchTopic.newInstance());
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance from the list; FragmentPagerAdapter calls this only when it has
            // no fragment attached for the position.
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (fragments != null && item instanceof BaseSearchFragment) {
                fragments.set(position, (BaseSearchFragment) item);
            }
            return item;
        }

        @Override
        public int getCount() {
            // Tied to TAB_TITLES, so the tab list and the page count stay the same length.
            return TAB_TITLES.length;
        }

        /**
         * Every fragment gets the same keyword and page index, not only the fragment at that
         * position.
         */
        void search(String keyword, int position) {
            if (fragments == null || fragments.isEmpty()) return;
            for (BaseSearchFragment fragment : fragments) {
                fragment.search(keyword, position);
            }
        }
    }
}
