/*
 * Hosts the home screen: a ViewPager of feed fragments and a MagicIndicator tab strip, both driven
 * by the one tags list. onViewCreated binds views, builds tags inside initRefresh, creates both
 * adapters in initPager, then opens page 1. Bus observers set up in onAttach refresh the visible
 * fragment, show a tab guide for a keyword, or store a page move that onResume applies. Each page
 * change stops video playback, reports the tab switch through TabReporter and updates the static
 * currentTag.
 */
package cn.galbelor.zuiyouLite.ui.home;

import android.animation.ObjectAnimator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.app.OpenActivityUtils;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.draft.UploadView;
import cn.galbelor.zuiyouLite.event.KeywordEvent;
import cn.galbelor.zuiyouLite.event.PositionEvent;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.report.reporter.TabReporter;
import cn.galbelor.zuiyouLite.ui.follow.search.ActivitySearchUser;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.me.MyTabRewardHelper;
import cn.galbelor.zuiyouLite.ui.recommend.FragmentRecommend;
import cn.galbelor.zuiyouLite.ui.recommend.partition.FragmentPartition;
import cn.galbelor.zuiyouLite.widget.guide.GuideManager;
import cn.galbelor.zuiyouLite.widget.indicator.CommonNavigator;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;

import com.solvevio.liveeventbus.LiveEventBus;

import java.util.LinkedList;
import java.util.List;

public class FragmentHome extends Fragment implements LifecycleOwner, ViewPager.OnPageChangeListener {

    /**
     * Static, so it is shared by every instance and outlives this fragment; it holds the ename of
     * the last selected tab and is also read by the keyword guide check and by onResume.
     */
    public static String currentTag = "";

    @BindView(R.id.frag_follow_search)
    ImageView searchView;
    @BindView(R.id.uploadView)
    UploadView uploadView;
    @BindView(R.id.indicator)
    MagicIndicator indicator;
    @BindView(R.id.recommend_refresh)
    View refreshLayout;
    @BindView(R.id.iv_refresh)
    View refreshIcon;
    @BindView(R.id.recommend_refresh_new)
    View refreshIconNew;
    @BindView(R.id.home_viewpager)
    ViewPager viewPager;

    /**
     * Package-private so YouthFragmentHome can replace it in initTags; it must be filled before
     * initPager, since both adapters are built from it.
     */
    List<NavigatorTag> tags;
    private HomeIndicatorAdapter indicatorAdapter;
    private HomePagerAdapter pagerAdapter;
    /**
     * Page selected before the current one, used to detect a swipe from page 1 to page 0.
     */
    private int lastPosition;
    private Unbinder unbinder;

    /**
     * Set by the home_pager_move event and consumed in onResume, so a move requested while the
     * fragment is in the background waits until it is shown.
     */
    private boolean pendingPageMove;
    private int pendingPage = -1;
    /**
     * True from initRefresh until the first onPageSelected.
     */
    private boolean pageInitialized;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These observers are added in onAttach, before any view exists, so the handlers must cope
        // with null adapters and views, as refreshCurrentFragment does with its early return.
        LiveEventBus.get().with("event_refresh", HomeRefreshEvent.class).observe(this, new Observer<HomeRefreshEvent>() {
            @Override
            public void onChanged(@Nullable HomeRefreshEvent event) {
                handleRefresh(event);
            }

            void handleRefresh(@Nullable HomeRefreshEvent event) {
                refreshCurrentFragment();
            }
        });
        LiveEventBus.get().with("event_click_index_like", KeywordEvent.class).observe(this, new Observer<KeywordEvent>() {
            @Override
            public void onChanged(@Nullable KeywordEvent keywordEvent) {
                handleClickLike(keywordEvent);
            }

            void handleClickLike(@Nullable KeywordEvent keywordEvent) {

                // A click-like guide is only tried for a non-empty keyword that is not the current
                // tab; every other path falls back to the general tryShowGuide.
                if (indicatorAdapter != null && keywordEvent != null &&
                        !TextUtils.isEmpty(keywordEvent.keyword) && !keywordEvent.keyword.equals(currentTag)) {

                    final List<View> list = indicatorAdapter.getItemViews();
                    // Tab views are added to the indicator adapter only as they are created, so
                    // this list can be empty before the tab strip has been drawn.
                    if (tags == null || tags.isEmpty() || list == null || list.isEmpty()) {
                        if (getContext() != null) GuideManager.getInstance().tryShowGuide(getContext());
                        return;
                    }

                    for (int i = 0; i < tags.size(); i++) {
                        NavigatorTag tag = tags.get(i);
                        // Relies on the tab views being in the same order as tags. Example:
                        // keyword "video" while currentTag is "all" matches i = 2, and the guide
                        // is anchored to the third tab view.
                        if (tag != null && keywordEvent.keyword.equals(tag.ename) && i < list.size() && list.get(i) != null) {
                            GuideManager.getInstance().showClickLikeGuide(list.get(i), tag.name, tag.ename);
                            return;
                        }
                    }

                    if (getContext() != null) GuideManager.getInstance().tryShowGuide(getContext());
                } else {
                    if (getContext() != null) GuideManager.getInstance().tryShowGuide(getContext());
                }
            }
        });

        LiveEventBus.get().with("home_pager_move", PositionEvent.class).observe(this, new Observer<PositionEvent>() {
            @Override
            public void onChanged(@Nullable PositionEvent positionEvent) {
                handleMove(positionEvent);
            }

            void handleMove(@Nullable PositionEvent positionEvent) {
                if (positionEvent == null) {
                    return;
                }

                // Only positions 0 to 4 are accepted, the five tabs initTags always adds; the
                // optional game and movie tabs at 5 and 6 are rejected.
                if (positionEvent.position < 0 || positionEvent.position > 4) {
                    return;
                }

                // Only the latest event before the next onResume takes effect, since each event
                // overwrites pendingPage.
                pendingPageMove = true;
                pendingPage = positionEvent.position;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initRefresh();
        initPager();

        // Tab spacing in dp: 11 when neither the game nor the movie tab exists, otherwise 8, so
        // five tabs get wider gaps than six or seven.
        initIndicator(!CacheConfig.getConfigManager().hasGameTab() &&
                !CacheConfig.getConfigManager().hasMovieTab() ? 11 : 8);
        viewPager.setCurrentItem(1);
        indicator.onPageSelected(1);

        // The upload view follows this fragment's lifecycle; the matching removal is in
        // onDestroyView.
        getLifecycle().addObserver(uploadView);
        uploadView.adjustMargins(0, 10);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySearchUser.start(getContext());
            }
        });

        // For reviewer accounts the icon and listener are replaced, so the search listener set
        // above no longer applies.
        if (CacheConfig.getAccountHelper() != null && CacheConfig.getAccountHelper().isReviewer()) {
            searchView.setImageResource(R.mipmap.icon_check_post);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenActivityUtils.openCheckPost(getActivity());
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Tab clicks in the indicator move the pager only between onResume and onPause, because
        // the adapter holds the pager only in that window.
        if (indicatorAdapter != null) indicatorAdapter.attachViewPager(viewPager);

        // The flag is cleared once applied. If the pager is already on pendingPage, no move is
        // made.
        if (pendingPageMove && viewPager != null) {
            if (viewPager.getCurrentItem() != pendingPage) viewPager.setCurrentItem(pendingPage);
            pendingPageMove = false;
        }

        MyTabRewardHelper.requestMemberPoint();
        // Entry into the current tab is reported again on every resume, because the fragment may
        // have been hidden since the last report.
        TabReporter.getInstance().enterTab(currentTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (indicatorAdapter != null) indicatorAdapter.detachViewPager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (uploadView != null) getLifecycle().removeObserver(uploadView);
        // Unbinding sets the bound view fields to null, which is why the pager callbacks check
        // indicator for null.
        if (unbinder != null) unbinder.unbind();
    }

    /**
     * Tag order fixes the page indices: follow 0, recommend 1, video 2, img 3, txt 4, then game
     * and movie only when the config enables them.
     */
    void initTags() {
        tags = new LinkedList<>();
        tags.add(new NavigatorTag("follow_list", "关注", "follow"));
        tags.add(new NavigatorTag("all", "推荐", "recommend"));
        tags.add(new NavigatorTag("video", "视频", "recommend"));
        tags.add(new NavigatorTag("img", "趣图", "recommend"));
        tags.add(new NavigatorTag("txt", "段子", "recommend"));
        if (CacheConfig.getConfigManager().hasGameTab()) tags.add(new NavigatorTag("game", "游戏", "partition"));
        if (CacheConfig.getConfigManager().hasMovieTab()) tags.add(new NavigatorTag("movie", "影视", "partition"));
    }

    private void initRefresh() {
        // Because tags are built here, initRefresh has to run before initPager in onViewCreated.
        initTags();
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCurrentFragment();
                // 顶部圈圈旋转刷新
                spinRefreshIcon();
                //日志上报
                EventReporter.reportButtonClick("btn_topic_blankrec");
            }
        });

        refreshIconNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCurrentFragment();
                spinRefreshIconNew();
                //日志上报
                EventReporter.reportButtonClick("btn_topic_blankrec");
            }
        });

        // Only the new refresh icon is shown; the older layout is hidden, though its icon keeps
        // its listener.
        refreshIconNew.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);

        pageInitialized = true;
    }

    private void spinRefreshIcon() {
        //顶部圈圈旋转刷新
        try {
            // Turns the view from 0 to 360 degrees over 500 ms; a repeat count of 1 plays it
            // twice, so a tap gives two full turns over about 1000 ms.
            ObjectAnimator oban = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f, 360f);
            oban.setRepeatCount(1);
            oban.setDuration(500L);
            oban.start();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    private void spinRefreshIconNew() {
        //顶部圈圈旋转刷新
        try {
            // Same two-turn animation as spinRefreshIcon, applied to the newer icon.
            ObjectAnimator oban = ObjectAnimator.ofFloat(refreshIconNew, "rotation", 0f, 360f);
            oban.setRepeatCount(1);
            oban.setDuration(500L);
            oban.start();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    private void initPager() {
        indicatorAdapter = new HomeIndicatorAdapter();
        indicatorAdapter.setTags(tags);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), tags);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side alive, so with the five base tabs every page stays
        // loaded while any one is shown.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
    }

    private void initIndicator(int spaceWidth) {
        CommonNavigator navigator = new CommonNavigator(getActivity());
        // The dp spacing is turned into pixels before the navigator gets it.
        navigator.setSpace(DimenUtil.dpToPx((float) spaceWidth));
        navigator.setIsNeedMargin(false);
        navigator.setAdapter(indicatorAdapter);
        navigator.setScrollListener(new CommonNavigator.NavigatorScrollListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrollEnd(boolean isAnimating) {
                // Any guide on screen is hidden once a scroll of the tab strip ends.
                GuideManager.getInstance().dismissGuide();
            }
        });

        indicator.setNavigator(navigator);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageSelected(int position) {
        // Stops any playing video before the page switch so it does not keep playing on a page
        // that is off screen.
        if (JZVideoPlayerManager.getPlaybackController() != null) {
            JZVideoPlayerManager.getPlaybackController().release();
        }
        if (indicator != null) indicator.onPageSelected(position);

        // The old tab is always closed before the new one is entered, so each tab visit is
        // reported as one entry and one exit.
        TabReporter.getInstance().exitTab(false);
        // position must be inside tags; only a null or empty list is checked.
        if (tags != null && !tags.isEmpty() && tags.get(position) != null) {
            currentTag = tags.get(position).ename;
            TabReporter.getInstance().enterTab(currentTag);
        }

        // A guest who swipes from recommend (1) to follow (0) is sent to login; reaching page 0
        // from any other page does not trigger it.
        if (0 == position && CacheConfig.getAccountHelper().isGuest() && lastPosition == 1) {
            ActivityLogin.start(getContext());
        }
        // lastPosition records each selected page, including the first one.
        lastPosition = position;
        pageInitialized = false;
    }

    private void refreshCurrentFragment() {
        if (pagerAdapter == null || viewPager == null) return;
        int currentItem = viewPager.getCurrentItem();
        // The pager's current item is checked against the adapter count, but the fragment acted on
        // is the one the adapter last recorded in setPrimaryItem.
        if (currentItem < 0 || currentItem > pagerAdapter.getCount()) return;
        Fragment fragment = pagerAdapter.getPrimaryFragment();
        if (fragment == null) return;

        // Each feed type has its own refresh action; a partition page is only scrolled to the top,
        // not reloaded.
        if (fragment instanceof FragmentRecommend) ((FragmentRecommend) fragment).refreshToTop();
        if (fragment instanceof FragmentFollowPost)
            ((FragmentFollowPost) fragment).scrollToTopAndRefresh();
        if (fragment instanceof FragmentPartition)
            ((FragmentPartition) fragment).scrollToTop();
    }
}
