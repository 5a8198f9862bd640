/*
 * Hosts the two topic pages in a ViewPager under a collapsible banner header, with an optional
 * festival web page shown on top. createView binds the views, then sets up the indicator, the
 * pager, the click and scroll listeners and the web view, in that order, because each step reads
 * bound views. Page changes are forwarded to the banner's indicator, and header scrolling drives
 * the title fade. The festival panel appears only while a URL is configured and the static
 * festivalVisible flag holds; hiding it clears that flag and posts an event. EventBus events
 * switch pages or answer the login callback the web page stored.
 */
package cn.galbelor.zuiyouLite.ui.follow;

import android.animation.ObjectAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.melsania.jsbridge.JsBridge;
import cn.melsania.jsbridge.JsWebChromeClient;
import cn.melsania.jsbridge.JsWebView;
import cn.melsania.jsbridge.JsWebViewClient;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.WebViewUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.event.DraftEvent;
import cn.galbelor.zuiyouLite.event.EnabledChangeEvent;
import cn.galbelor.zuiyouLite.event.PageReloadEvent;
import cn.galbelor.zuiyouLite.ui.base.BaseFragment;
import cn.galbelor.zuiyouLite.ui.follow.banner.TopicBannerView;
import cn.galbelor.zuiyouLite.ui.follow.search.ActivitySearchUser;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.ui.webview.WebJsHandlers;
import cn.galbelor.zuiyouLite.widget.checkable.Checkable;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollHost;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollView;
import cn.galbelor.zuiyouLite.widget.indicator.CommonNavigator;
import cn.galbelor.zuiyouLite.widget.indicator.TitleAdapter;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.solvevio.liveeventbus.LiveEventBus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @see FragmentMyFollowTopic 关注的话题
 * @see FragmentHotTopic 热门话题
 */
public class FragmentTopic extends BaseFragment implements Checkable, HeaderScrollHost.ScrollableContainer {

    /**
     * Static, so every instance in the process shares it: once the panel is hidden or no URL is
     * configured it becomes false, and later instances skip building the web view in
     * initFestivalWeb.
     */
    public static boolean festivalVisible = true;

    @BindView(R.id.frag_follow_scroll_view)
    HeaderScrollView scrollView;
    @BindView(R.id.frag_follow_banner)
    TopicBannerView bannerView;
    @BindView(R.id.frag_follow_viewpager)
    ViewPager viewPager;
    @BindView(R.id.frag_follow_fun_back)
    View funBackView;
    @BindView(R.id.frag_follow_search)
    View searchView;
    @BindView(R.id.frag_follow_shadow)
    View shadowView;
    @BindView(R.id.frag_follow_title)
    TextView title;
    @BindView(R.id.frag_follow_login)
    View login;
    @BindView(R.id.festival_web_container)
    FrameLayout webContainer;
    @BindView(R.id.festival_web_title)
    TextView festivalTitle;
    @BindView(R.id.festival_web_back)
    View festivalBack;
    @BindView(R.id.festival_web_root)
    View festivalRoot;

    private Unbinder unbinder;

    private TopicPagerAdapter pagerAdapter;

    /**
     * Index of the selected page, kept in step by the initial choice, onPageSelected and
     * navRefresh.
     */
    private int currentPage;
    /**
     * Last state applied by updateTitleVisibility; it equals the last shouldHide value acted on,
     * so repeated scroll calls with the same state do nothing.
     */
    private boolean funShown;

    /**
     * First login callback handed over by the web page; stored in the login handler and invoked
     * from webLogin.
     */
    private CallBackFunction jsCallback;

    /**
     * Created only when the festival panel is shown; it is null otherwise and after onDestroyView,
     * which the lifecycle methods check for.
     */
    private JsWebView festivalWeb;
    private TitleAdapter titleAdapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_banner, container, false);
        // Binding comes first because it fills the view fields that every following init step
        // reads.
        unbinder = ButterKnife.bind(this, view);
        initTitleIndicator();
        initViewPager();
        initListeners();
        initFestivalWeb();
        return view;
    }

    @Override
    protected void loadData() {
        //nothing to do
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // repeated attach from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The web view is taken out of its container before it is destroyed, then nulled so that a
        // later onResume or onPause skips it.
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        if (festivalWeb != null) {
            festivalWeb.destroy();
            festivalWeb = null;
        }
        // Unbinding nulls every bound view field, so callbacks that arrive afterwards test those
        // fields for null.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (titleAdapter != null) {
            // The indicator follows the pager only while the fragment is resumed; onPause detaches
            // it again.
            titleAdapter.attachViewPager(viewPager);
        }
        if (festivalWeb != null) {
            festivalWeb.onResume();
        }
        if (login != null) {
            // Rechecked on every resume, so the login entry disappears once the account is no
            // longer a guest, for example after returning from ActivityLogin.
            login.setVisibility(CacheConfig.getAccountHelper().isGuest() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (titleAdapter != null) {
            titleAdapter.detachViewPager();
        }
        if (festivalWeb != null) {
            festivalWeb.onPause();
        }
    }

    @Override
    public View getScrollableView() {
        // Lets the header scroll view find the scrolling content of the page on screen; until the
        // adapter has set a primary item, it falls back to the pager itself.
        return pagerAdapter.getCurrentFragment() != null ? pagerAdapter.getCurrentFragment().getScrollableView() : viewPager;
    }

    private void initTitleIndicator() {
        // Titles come from the pager adapter, so the indicator has exactly one entry per page.
        titleAdapter = new TitleAdapter(TopicPagerAdapter.getTitles(), 16.0F);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSpace(DimenUtil.dpToPx(9.0F));
        commonNavigator.setIsNeedMargin(false);
        commonNavigator.setAdapter(titleAdapter);
        bannerView.setIndicatorNavigator(commonNavigator);
    }

    private void initViewPager() {
        // The adapter is created once and kept, so a recreated view reuses it along with the child
        // fragment manager.
        if (pagerAdapter == null) {
            pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 1 keeps both page fragments alive while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (bannerView != null) {
                    // Forwarding all three pager callbacks keeps the banner's indicator in step
                    // with swipes.
                    bannerView.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (bannerView != null) {
                    bannerView.onPageSelected(position);
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (bannerView != null) {
                    bannerView.onPageScrollStateChanged(state);
                }
            }
        });
        // Position 0 is the followed-topics page, so guests open on index 1, the hot topic page,
        // and signed-in users open on 0.
        currentPage = CacheConfig.getAccountHelper().isGuest() ? 1 : 0;
        viewPager.setCurrentItem(currentPage);
    }

    private void initListeners() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySearchUser.start(getContext());
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLogin.start(getContext());
            }
        });

        // Makes this fragment the source that the header scroll view asks, through
        // getScrollableView, for the view it follows.
        scrollView.setCurrentScrollableContainer(this);
        scrollView.setOnScrollListener(new HeaderScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t) {
                // Header visibility is passed in as shouldHide, so a visible header fades the
                // title out.
                updateTitleVisibility(scrollView.isHeaderVisible());
            }
        });

        //请求banner数据
        ViewModelProviders.of(this).get(TopicBannerModel.class).loadBanner(new TopicBannerModel.BannerListener() {
            @Override
            public void onLoaded(List<ActivityConfigInfo> banners) {
                // Results arrive on the main thread, possibly after onDestroyView has unbound
                // bannerView, hence the null check.
                if (bannerView != null) {
                    bannerView.setBanners(banners);
                }
            }

            @Override
            public void onEmpty() {
                // nothing to do
            }
        });

        // Starts in the title-visible state, so the first scroll report with the header showing
        // triggers the fade-out.
        funShown = false;
    }

    /**
     * Acts only when the state changes. Example: with funShown false, a call with true hides the
     * fun back view and the shadow, fades the title from alpha 1 to 0 over 200 ms and sets
     * funShown to true; a second call with true returns at once, and a call with false reverses
     * all three.
     */
    private void updateTitleVisibility(boolean shouldHide) {
        // A null title also shows that the views are no longer bound.
        if (title == null || shouldHide == funShown) {
            return;
        }

        funBackView.setVisibility(shouldHide ? View.GONE : View.VISIBLE);

        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(title, "alpha", shouldHide ? 1f : 0f, !shouldHide ? 1f : 0f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(200);
        alphaAnimator.start();
        funShown = !funShown;

        if (shadowView != null) {
            shadowView.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A DraftEvent moves the pager to index 1, the hot topic page, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void navRefresh(DraftEvent event) {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
            currentPage = 1;
        }
    }


    /**
     * Answers the login callback the page stored once a PageReloadEvent arrives; nothing happens
     * if the page never handed one over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webLogin(PageReloadEvent event) {
        if (jsCallback != null && event != null) {
            String js = "";
            jsCallback.onCallBack(js);
        }
    }

    private void initFestivalWeb() {
        String festivalUrl = CacheConfig.getConfigManager().getActivityUrl();
        // An empty URL or an earlier dismissal hides the panel and leaves festivalWeb null; the
        // flag is cleared so that later instances also stop here.
        if (TextUtils.isEmpty(festivalUrl) || !festivalVisible) {
            festivalRoot.setVisibility(View.GONE);
            festivalVisible = false;
            return;
        }

        festivalRoot.setVisibility(View.VISIBLE);
        // Whole-document drawing has to be enabled before any WebView is created, so it runs ahead
        // of the constructor below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        festivalWeb = new JsWebView(getContext());
        // Clearing the container first ensures it never holds more than one web view.
        webContainer.removeAllViews();
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webContainer.addView(festivalWeb, flp);

        JsBridge.setup(festivalWeb, null, "");
        festivalWeb.setVerticalScrollBarEnabled(true);

        JsWebChromeClient jsWebChromeClient = new JsWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page title replaces the header text only when it is non-empty and the title
                // view is still bound.
                if (!TextUtils.isEmpty(title) && festivalTitle != null) {
                    festivalTitle.setText(title);
                }
            }
        };

        JsWebViewClient jsWebViewClient = new JsWebViewClient(festivalWeb) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        };

        festivalWeb.setWebChromeClient(jsWebChromeClient);
        festivalWeb.setWebViewClient(jsWebViewClient);
        WebViewUtils.configure(festivalWeb);


        // Every JS handler is registered before loadUrl, so the page can call them as soon as it
        // starts loading.
        WebJsHandlers.registerWindowHandlers(festivalWeb, new WebJsHandlers.WindowCloser() {
            @Override
            public void onCloseRequest(boolean success) {
                //关闭节日webview
                if (success) {
                    // Only a successful close request hides the panel.
                    hideFestival();
                }
            }
        }, getActivity());
        WebJsHandlers.registerLoginHandler(festivalWeb, 274, new WebJsHandlers.LoginChecker() {
            @Override
            public boolean shouldIntercept(CallBackFunction heartBeatCallback) {
                // The first callback is kept and its request passes through; since jsCallback is
                // assigned only here, every later request is intercepted.
                if (jsCallback != null) {
                    return true;
                }
                jsCallback = heartBeatCallback;
                return false;
            }
        }, getActivity());

        WebJsHandlers.registerBasicHandlers(festivalWeb, getActivity());
        // Loading starts last, once the clients and handlers are in place.
        festivalWeb.loadUrl(festivalUrl);

        festivalBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后关闭
                hideFestival();
            }
        });
    }

    /**
     * Used by the back button, the page's close request and isChecked. Besides hiding the panel,
     * it clears the static flag for the whole process and posts a disabled EnabledChangeEvent on
     * the show_festival_web channel for other observers.
     */
    private void hideFestival() {
        if (festivalRoot != null) {
            festivalRoot.setVisibility(View.GONE);
        }
        festivalVisible = false;
        LiveEventBus.get().with("show_festival_web").post(new EnabledChangeEvent(false));
    }


    @Override
    public boolean isChecked() {
        // A true result means this call was used up by closing a visible festival panel; when the
        // panel is already gone or the views are unbound, it returns false and changes nothing.
        if (festivalVisible && festivalRoot != null) {
            hideFestival();
            return true;
        } else {
            return false;
        }
    }
}
