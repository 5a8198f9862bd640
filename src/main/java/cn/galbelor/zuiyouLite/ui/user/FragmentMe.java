/*
 * The "me" tab screen shows the signed-in member's header, a four-tab pager of their content under
 * a collapsing header, and a login prompt for guests. The fragment's views are bound and unbound
 * with the view lifecycle. Its EventBus and AccountManager registrations last longer than the
 * views, so callbacks that can arrive without views check the bound fields for null. Account data
 * is shown first from the local cache and then replaced by fetchAccountInfo. The result updates
 * the header, the pager's user id and the toolbar's review icon. HeaderScrollView asks this
 * fragment for the current tab's scrollable view, so the header and the tab's list scroll as one.
 */
package cn.galbelor.zuiyouLite.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.event.ThemeChangeEvent;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.ui.setting.SettingActivity;
import cn.galbelor.zuiyouLite.ui.user.member.MemberHeaderView;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.TBViewPager;
import cn.galbelor.zuiyouLite.widget.animators.ZYLiteRefreshHeader;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollView;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollHost;
import cn.galbelor.zuiyouLite.widget.headscroll.HeadScrollHelper;
import cn.galbelor.zuiyouLite.widget.indicator.CommonNavigator;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;
import cn.galbelor.zuiyouLite.widget.indicator.TitleAdapter;
import cn.melsania.jsbridge.JsBridgeParams;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentMe extends Fragment implements AccountManager.AccountStateListener,
        HeaderScrollHost.ScrollableContainer {

    // 标题
    private static final String[] TAB_TITLES = {"帖子", "评论", "点赞", "收藏"};
    // 会员数据
    private MemberInfoBean memberInfo;
    // user id
    private long userId;

    private Unbinder unbinder;
    @BindView(R.id.mine_refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.mine_header_view)
    MemberHeaderView memberHeaderView;
    @BindView(R.id.mine_scroll_view)
    HeaderScrollView scrollView;
    @BindView(R.id.mine_indicator)
    MagicIndicator indicator;
    @BindView(R.id.mine_viewpager)
    TBViewPager viewPager;
    @BindView(R.id.refresh_header)
    ZYLiteRefreshHeader header;

    @BindView(R.id.mine_toolbar)
    CommonToolbar toolbar;

    @BindView(R.id.mine_empty_view)
    CustomEmptyView emptyView;

    private TitleAdapter indicatorAdapter;
    private UserPagerAdapter pagerAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so theme events reach the fragment only while it is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The member info and user id are read before any view exists, because initToolbar and
        // initViewPager use them.
        memberInfo = AccountManager.getInstance().getMemberInfo();
        userId = CacheConfig.getAccountHelper().getUserId();
        // This is removed in onDestroy, so account changes can arrive while the views are unbound.
        AccountManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        AccountManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViewPager creates pagerAdapter, which getScrollableView and the refresh listener
        // depend on later.
        initToolbar();
        initViewPager();
        initIndicator();
        initRefreshLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 绑定Viewpager
        if (indicatorAdapter != null) {
            // The indicator follows the pager only between resume and pause.
            indicatorAdapter.attachViewPager(viewPager);
        }
        memberInfo = CacheConfig.getAccountHelper().getMemberInfo();
        if (memberInfo != null) {
            // The title shows only when the header is collapsed and the scroll range is not zero;
            // a maxY of 0 means the header cannot scroll away, so the title stays hidden.
            toolbar.setTitleVisible(memberInfo.nickName,
                    scrollView != null && scrollView.isHeaderCollapsed() && scrollView.getMaxY() != 0,
                    0);
        }

        refreshMemberInfo();
        refreshPlaceholder();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (indicatorAdapter != null) {
            indicatorAdapter.detachViewPager();
        }
        // Stops any playing video when the screen is left.
        if (JZMediaManager.isPlaying()) {
            JZVideoPlayerManager.completeAll();
        }
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStateChanged(boolean loginSuccess) {
        // Called by AccountManager between onCreate and onDestroy, so the views may be unbound;
        // each use is null-checked.
        memberInfo = CacheConfig.getAccountHelper().getMemberInfo();
        if (CacheConfig.getAccountHelper().isGuest()) {
            if (pagerAdapter != null) {
                pagerAdapter.onTabSelected();
            }
            if (emptyView != null) {
                emptyView.updateContent();
            }
            // Guests get user id 0, and the empty view shows the login prompt content.
            userId = 0L;
        } else {
            userId = CacheConfig.getAccountHelper().getUserId();
            if (memberHeaderView != null) {
                memberHeaderView.setMemberInfo(memberInfo, CacheConfig.getAccountHelper().getLikeCount());
            }
            if (pagerAdapter != null) {
                pagerAdapter.onTabSelected();
            }
            if (emptyView != null) {
                emptyView.hide();
            }
            // After a login, the cached info is shown at once and then refreshed from the server.
            refreshMemberInfo();
        }

    }

    @Override
    public View getScrollableView() {
        // Called by HeaderScrollView to find which inner view should scroll once the header has
        // collapsed, using the current tab's helper.
        HeadScrollHelper helper = pagerAdapter.getTab(viewPager.getCurrentItem());
        return helper.getScrollableView();
    }

    private void initToolbar() {
        // The title is the nickname, or null when no member info is cached; the right icon opens
        // settings.
        toolbar.setupToolbar(memberInfo == null ? null : memberInfo.nickName, -14408407, 0, null, 0, 0, R.mipmap.icon_nav_setting);
        // 点击事件
        toolbar.setToolbarClickListener(new CommonToolbar.OnToolbarClickListener() {
            @Override
            public void onToolbarClick(int action) {
                // Action 1 opens a web page through JsBridge parameters, action 2 opens settings,
                // and other codes are ignored.
                switch (action) {
                    case 1:
                        String url = ApiUrls.resolve("https://$$/pp/censor");
                        WebActivity.open(getContext(), JsBridgeParams.create(null, url));
                        break;
                    case 2:
                        SettingActivity.start(getContext(), -1);
                        break;
                }
            }
        });
        toolbar.showFeedback();

        // scroll
        scrollView.setCurrentScrollableContainer(this);
        scrollView.setOnScrollListener(new HeaderScrollView.OnScrollListener() {
            @Override
            public void onScroll(int x, int y) {
                // The title visibility is checked again on every scroll step.
                toolbar.setTitleVisible(memberInfo == null ? null : memberInfo.nickName,
                        scrollView.isHeaderCollapsed(), 0);
            }
        });

        // The empty view is preset with the login prompt; refreshMemberInfo and onStateChanged
        // show or hide it.
        emptyView.showMessage("登录后，就可以查看你的个人信息", R.mipmap.image_no_login);
        emptyView.showLogin(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLogin.start(getContext());
            }
        });

        emptyView.setEmptyViewType(0);
    }

    private void initViewPager() {
        // The adapter field is not cleared in onDestroyView, so a recreated view reuses the same
        // adapter and its tabs.
        if (pagerAdapter == null) {
            pagerAdapter = new UserPagerAdapter(getChildFragmentManager(), userId);
        }
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 on each side of the current page keeps all four tabs alive while switching.
        viewPager.setOffscreenPageLimit(3);

        // Paging events are forwarded to the indicator so it tracks swipes and selection.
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
        CommonNavigator navigator = new CommonNavigator(getActivity());
        navigator.setAdjustMode(true);
        navigator.setSpace(DimenUtil.dpToPx(9.0F));
        navigator.setIsNeedMargin(false);
        // adapter
        indicatorAdapter = new TitleAdapter(TAB_TITLES);
        navigator.setAdapter(indicatorAdapter);
        indicator.setNavigator(navigator);
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Only the visible tab reloads.
                int currentItem = viewPager.getCurrentItem();
                HeadScrollHelper tab = pagerAdapter.getTab(currentItem);
                if (tab != null) {
                    tab.loadData(new HeadScrollHelper.HeadScrollCallback() {
                        @Override
                        public void onFinished() {
                            // A null header means the views were unbound before loading finished,
                            // so no UI is touched; otherwise the refresh closes after 480 ms and
                            // the header animation plays once.
                            if (header != null) {
                                refreshLayout.finishRefresh(480);
                                header.playAnimationOnce();
                            }
                        }
                    });
                }
            }
        });
        // 关闭
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
    }

    private void refreshMemberInfo() {
        Account accountHelper = CacheConfig.getAccountHelper();
        // With no account or a guest account, the review icon is hidden, the login content is
        // shown and no network call is made.
        if (accountHelper == null || accountHelper.isGuest()) {
            if (toolbar != null) {
                toolbar.hideLeftIcon();
            }
            if (emptyView != null) {
                emptyView.updateContent();
            }
            return;
        }
        if (memberHeaderView != null) {
            // The cached info is shown right away and replaced when the fetch returns.
            memberHeaderView.setMemberInfo(accountHelper.getMemberInfo(), accountHelper.getLikeCount());
        }
        // The cache can only show the review icon here; hiding it again happens in the fetch
        // result.
        if (accountHelper.isUnderReview() && toolbar != null) {
            toolbar.setLeftIcon(R.mipmap.icon_nav_shenhe);
        }
        if (emptyView != null) {
            emptyView.hide();
        }

        // The callback can return after the views are unbound, hence the null checks; a null
        // account changes nothing.
        AccountManager.getInstance().fetchAccountInfo(new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(Account account) {
                if (account == null) {
                    return;
                }
                userId = account.getUserId();
                memberInfo = account.getMemberInfo();
                if (memberHeaderView != null) {
                    memberHeaderView.setMemberInfo(memberInfo, CacheConfig.getAccountHelper().getLikeCount());
                }
                if (pagerAdapter != null) {
                    // The pager's tabs switch to the fetched member's id.
                    pagerAdapter.setUserId(memberInfo.id);
                }
                if (emptyView != null) {
                    emptyView.hide();
                }
                if (toolbar != null) {
                    if (account.isUnderReview()) {
                        toolbar.setLeftIcon(R.mipmap.icon_nav_shenhe);
                    } else {
                        toolbar.hideLeftIcon();
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // 错误回传
                ErrorReporter.report(t);
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeName(ThemeChangeEvent event) {
        if (event == null) {
            return;
        }
        if (pagerAdapter != null) {
            pagerAdapter.onTabUnselected();
        }
    }

    private void refreshPlaceholder() {
    }

}
