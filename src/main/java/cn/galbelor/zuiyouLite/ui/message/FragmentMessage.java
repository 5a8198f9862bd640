package cn.galbelor.zuiyouLite.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.PushSettingsUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.common.cache.DataManager;
import cn.galbelor.zuiyouLite.event.RefreshEvent;
import cn.galbelor.zuiyouLite.push.event.PushBadgeEvent;
import cn.galbelor.zuiyouLite.push.permission.PushNotifyPermissionManager;
import cn.galbelor.zuiyouLite.ui.message.like.FragmentAlert;
import cn.galbelor.zuiyouLite.ui.message.notify.FragmentNotify;
import cn.galbelor.zuiyouLite.widget.indicator.CommonNavigator;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;
import cn.galbelor.zuiyouLite.widget.indicator.TitleAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息中心
 */
public class FragmentMessage extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * The SELECT_ constants index this array and also give the pager positions, so the order must
     * stay in step. The titles double as badge keys for setBadge.
     */
    private static final String[] titles = {"提醒", "评论", "私信"};
    public static final int SELECT_MESSAGE_ALERT = 0;
    public static final int SELECT_MESSAGE_COMMENT = 1;
    public static final int SELECT_MESSAGE_CHAT = 2;
    /**
     * Static, so child pages can check which tab is current. It outlives any one instance, so
     * initViewPager resets it.
     */
    public static int selectedPage = SELECT_MESSAGE_ALERT;

    @BindView(R.id.msg_viewpager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    MagicIndicator indicator;
    @BindView(R.id.push_remind)
    View push_remind;
    @BindView(R.id.push_remind_close)
    View push_remind_close;

    private Unbinder unbinder;
    private TitleAdapter tabAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so badge events arrive even while paused. message()
        // returns early until tabAdapter exists.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        initEmpty();
        initViewPager();
        initIndicator();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached here and removed in onPause, so the indicator and selectedPage only follow the
        // pager while resumed.
        if (tabAdapter != null) tabAdapter.attachViewPager(viewPager);
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
        }

        int notifyCount = DataManager.getInstance().getNotifyCount();
        int commentCount = DataManager.getInstance().getCommentCount();
        int chatCount = DataManager.getInstance().getChatCount();

        // Only positive counts change a badge. The tab currently selected gets -1, the same value
        // message() uses for an empty count.
        if (notifyCount > 0) {
            tabAdapter.setBadge(titles[SELECT_MESSAGE_ALERT], FragmentMessage.selectedPage == FragmentMessage.SELECT_MESSAGE_ALERT ? -1 : notifyCount);
        }
        if (commentCount > 0) {
            tabAdapter.setBadge(titles[SELECT_MESSAGE_COMMENT], FragmentMessage.selectedPage == FragmentMessage.SELECT_MESSAGE_COMMENT ? -1 : commentCount);
        }
        if (chatCount > 0) {
            tabAdapter.setBadge(titles[SELECT_MESSAGE_CHAT], FragmentMessage.selectedPage == FragmentMessage.SELECT_MESSAGE_CHAT ? -1 : chatCount);
        }

        // Posted on every resume so other subscribers can reload.
        EventBus.getDefault().post(new RefreshEvent());
        updatePushRemind();

    }

    private void updatePushRemind() {
        // Only users who are not logged in can see the banner. When tryShowPermission returns true
        // the banner stays hidden; otherwise it is shown with open-settings and close actions.
        if (!AccountManager.getInstance().isGuest()) {
            boolean showGuide = PushNotifyPermissionManager.getInstance().tryShowPermission(getContext(), 3);
            if (showGuide) {
                push_remind.setVisibility(View.GONE);
            } else {
                push_remind.setVisibility(View.VISIBLE);
                push_remind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PushSettingsUtils.openPushSettings(BaseApplication.getAppContext());
                    }
                });
                push_remind_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The banner is hidden for now, but the next onResume runs this check
                        // again.
                        PushNotifyPermissionManager.getInstance().suspendMessageDialog();
                        push_remind.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            push_remind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        if (tabAdapter != null) tabAdapter.detachViewPager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null)
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator != null)
            indicator.onPageSelected(position);

        // Reselecting the same page leaves selectedPage as it is; the indicator is still notified
        // first.
        if (position == selectedPage) {
            return;
        }
        selectedPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null)
            indicator.onPageScrollStateChanged(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(PushBadgeEvent message) {
        if (tabAdapter == null) {
            return;
        }
        if (message.notifyCount <= 0) {
            tabAdapter.setBadge(titles[SELECT_MESSAGE_ALERT], -1);
        } else {
            tabAdapter.setBadge(titles[SELECT_MESSAGE_ALERT], message.notifyCount);
        }
        if (message.commentCount <= 0) {
            tabAdapter.setBadge(titles[SELECT_MESSAGE_COMMENT], -1);
        } else {
            tabAdapter.setBadge(titles[SELECT_MESSAGE_COMMENT], message.commentCount);
        }
        if (message.chatCount <= 0) {
            tabAdapter.setBadge(titles[SELECT_MESSAGE_CHAT], -1);
        } else {
            tabAdapter.setBadge(titles[SELECT_MESSAGE_CHAT], message.chatCount);
        }
    }

    private void initViewPager() {
        MessagePagerAdapter pagerAdapter = new MessagePagerAdapter(getChildFragmentManager());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps all of them alive. That is why ChatFragment checks
        // selectedPage before reloading.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(SELECT_MESSAGE_ALERT);
        // setCurrentItem to the page already shown does not call onPageSelected, so the static
        // field is reset here directly.
        selectedPage = SELECT_MESSAGE_ALERT;

    }

    private void initIndicator() {
        tabAdapter = new TitleAdapter(titles, 16.0F);
        tabAdapter.setOnTitleSelectListener(new TitleAdapter.OnTitleSelectListener() {
            @Override
            public void onSelect(int position) {
                // Tapping a title updates selectedPage straight away, before the pager reports the
                // page change.
                selectedPage = position;
            }
        });
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(true);
        navigator.setSpace(DimenUtil.dpToPx(9.0F));
        navigator.setIsNeedMargin(false);
        navigator.setAdapter(tabAdapter);
        indicator.setNavigator(navigator);
    }

    private void initEmpty() {
    }


    class MessagePagerAdapter extends FragmentPagerAdapter {
        private Fragment currentFragment;

        MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case SELECT_MESSAGE_ALERT:
                    return FragmentAlert.newInstance();
                case SELECT_MESSAGE_COMMENT:
                    return FragmentNotify.newInstance();
                case SELECT_MESSAGE_CHAT:
                    return ChatFragment.newInstance();
                default:
                    // getCount limits positions to 0..2, so this branch is only a fallback to the
                    // alert page.
                    return FragmentAlert.newInstance();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState receives null when the view is recreated.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                // Restores with this class's own class loader, and any exception is ignored so the
                // pager starts fresh instead.
                super.restoreState(state, getClass().getClassLoader());
            } catch (Exception ignored) {
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Only BaseMessageFragment pages are recorded; any other page leaves currentFragment
            // as it was.
            if (object instanceof BaseMessageFragment) {
                this.currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }

}
