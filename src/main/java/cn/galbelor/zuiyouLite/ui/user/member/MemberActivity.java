/*
 * Shows a member's profile: a header, a toolbar, and tabbed lists in a pager under a collapsing
 * header. onCreate reads the member, id and chat-origin flag from the intent, builds the
 * indicator, refresh layout and pager, wires listeners, and then asks MemberDetailModel for the
 * detail. Its callback fills the header, toolbar and first tab, and replaces the cached
 * memberInfo, memberId and blocked values that click handlers and event subscribers read. Follow
 * changes from the toolbar, the header or a PostStatusEvent are each written back into
 * memberInfo.followStatus. Playing videos are stopped on pause, and a full-screen video takes the
 * back press.
 */
package cn.galbelor.zuiyouLite.ui.user.member;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.event.PostStatusEvent;
import cn.galbelor.zuiyouLite.event.SelectionChangeEvent;
import cn.galbelor.zuiyouLite.event.ShareSuccessEvent;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.me.edit.ActivitySharePersonal;
import cn.galbelor.zuiyouLite.ui.message.manager.ChatLauncher;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.user.MemberActions;
import cn.galbelor.zuiyouLite.ui.user.MemberTabFragment;
import cn.galbelor.zuiyouLite.ui.user.post.FragmentPostList;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.CustomLoadingView;
import cn.galbelor.zuiyouLite.widget.TBViewPager;
import cn.galbelor.zuiyouLite.widget.headscroll.HeadScrollHelper;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollHost;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollView;
import cn.galbelor.zuiyouLite.widget.indicator.CommonNavigator;
import cn.galbelor.zuiyouLite.widget.indicator.MagicIndicator;
import cn.galbelor.zuiyouLite.widget.indicator.TitleAdapter;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberActivity extends BaseActivity implements HeaderScrollHost.ScrollableContainer {

    /**
     * Labels handed to TitleAdapter for the indicator, one per tab, in pager order.
     */
    private static final String[] tabTitles = new String[]{
            "帖子",
            "评论",
            "点赞",
            "收藏"
    };

    @BindView(R.id.member_info_refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.member_info_header_view)
    MemberHeaderView memberHeaderView;
    @BindView(R.id.member_info_loading_view)
    CustomLoadingView loadingView;
    @BindView(R.id.member_info_empty_view)
    CustomEmptyView emptyView;
    @BindView(R.id.member_info_toolbar)
    MemberToolbar memberToolbar;
    @BindView(R.id.member_info_indicator)
    MagicIndicator indicator;
    @BindView(R.id.member_info_scroll)
    HeaderScrollView scrollView;
    @BindView(R.id.member_info_viewpager)
    TBViewPager viewPager;

    private MemberDetailModel memberDetailModel;
    private MemberPagerAdapter pagerAdapter;
    private TitleAdapter titleAdapter;

    /**
     * Starts as the intent extra, which may be null, and is replaced by each successful detail
     * load; avatar taps and opening a chat do nothing while it is null.
     */
    private MemberInfoBean memberInfo;
    /**
     * True when the screen was opened from a chat; the message button then closes this screen
     * instead of opening a chat.
     */
    private boolean fromChat;
    /**
     * Starts false, is set by each detail load and by matching SelectionChangeEvents, and is
     * passed to the report menu.
     */
    private boolean blocked;
    /**
     * Defaults to 0 when the extra is absent; follow, report, reload checks and event matching all
     * use it, and a detail load overwrites it with the loaded member's id.
     */
    private long memberId;

    /**
     * Packs the arguments into extras under the keys that onCreate reads back; member may be null,
     * in which case the screen shows a loading view until the detail arrives.
     */
    public static void launch(Context context, MemberInfoBean member, long memberId, boolean fromChat) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putExtra("key_member_info", member);
        intent.putExtra("key_member_id", memberId);
        intent.putExtra("key_from_chat", fromChat);
        context.startActivity(intent);
    }

    /**
     * Opens the profile as if it was not reached from a chat.
     */
    public static void launch(Context context, MemberInfoBean member, long memberId) {
        launch(context, member, memberId, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        // Views must be bound before any init method touches them, and the extras must be read
        // before initViewPager and initData, which depend on memberInfo and memberId.
        ButterKnife.bind(this);
        this.memberInfo = (MemberInfoBean) getIntent().getSerializableExtra("key_member_info");
        this.fromChat = getIntent().getBooleanExtra("key_from_chat", false);
        this.memberId = getIntent().getLongExtra("key_member_id", 0);

        initIndicator();
        initRefreshLayout();
        initViewPager();
        initListeners();
        // initData runs last because its load callback uses the pager adapter and the views set up
        // above.
        initData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-links the title adapter to the pager each time the screen resumes; onPause undoes
        // this.
        if (titleAdapter != null) {
            titleAdapter.attachViewPager(viewPager);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (titleAdapter != null) {
            titleAdapter.detachViewPager();
        }
        // Any playing video is finished before the screen leaves the foreground.
        if (JZMediaManager.isPlaying()) {
            JZVideoPlayerManager.completeAll();
        }
    }

    @Override
    public void onBackPressed() {
        // a video playing in full screen consumes the back press first
        if (JZVideoPlayerManager.getCurrentJzvd() != null && JZVideoPlayerManager.getCurrentJzvd().currentScreen == 2
                && JZMediaManager.isPlaying()) {
            JZVideoPlayer.backPress();
        } else {
            super.onBackPressed();
        }
    }

    private void initIndicator() {
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setSpace(DimenUtil.dpToPx(9.0F));
        navigator.setIsNeedMargin(false);

        titleAdapter = new TitleAdapter(tabTitles);
        navigator.setAdapter(titleAdapter);
        indicator.setNavigator(navigator);
    }

    private void initViewPager() {
        // Uses the passed member's id when present, otherwise the raw memberId; for example, a
        // null member with memberId 42 gives the adapter 42.
        pagerAdapter = new MemberPagerAdapter(getSupportFragmentManager(), memberInfo == null ? memberId : memberInfo.id);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit of three retains up to three pages on either side of the current one,
        // so with four pages, as tabTitles lists, none would be dropped.
        viewPager.setOffscreenPageLimit(3);
        // Forwards every pager event to the indicator so the highlighted title follows swipes and
        // taps.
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

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                // Reloads only the tab currently shown, and ends the refresh animation when that
                // tab reports completion.
                int currentItem = viewPager.getCurrentItem();
                HeadScrollHelper headScrollHelper = pagerAdapter.getUserFragment(currentItem);
                if (headScrollHelper != null) {
                    headScrollHelper.loadData(new HeadScrollHelper.HeadScrollCallback() {
                        @Override
                        public void onFinished() {
                            layout.finishRefresh();
                        }
                    });
                }
            }
        });

        // Every pull gesture, refresh included, is switched off here, so the listener above does
        // not run from a pull while these settings hold.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
    }

    private void initListeners() {
        // The header scroll view asks this activity, through getScrollableView, for the
        // scrollable view of the current tab.
        scrollView.setCurrentScrollableContainer(this);
        scrollView.setOnScrollListener(new HeaderScrollView.OnScrollListener() {
            @Override
            public void onScroll(int dx, int dy) {
                // Each scroll step shows or hides the toolbar content according to whether the
                // header is collapsed.
                memberToolbar.setToolbarShown(scrollView.isHeaderCollapsed());
            }
        });
        memberToolbar.setToolbarClickListener(new MemberToolbar.ToolbarClickListener() {
            @Override
            public void onToolbarAction(int action) {
                // Codes come from MemberToolbar: 0 closes the screen, 1 and 2 follow or unfollow
                // memberId, 4 opens the report menu with the current blocked flag, 5 opens
                // personal sharing, and any other code does nothing.
                switch (action) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        // Toolbar follow results update the toolbar and memberInfo but not the
                        // header; followStatusChange updates both when a PostStatusEvent for this
                        // member arrives.
                        MemberActions.follow(MemberActivity.this, "member_detail", memberId, null, new MemberActions.StatusCallback() {
                            @Override
                            public void onResult(int status) {
                                if (memberToolbar != null) {
                                    memberToolbar.setFollowState(status);
                                }
                                if (memberInfo != null) {
                                    memberInfo.followStatus = status;
                                }
                            }
                        });
                        break;
                    case 2:
                        MemberActions.confirmUnfollow(MemberActivity.this, "member_detail", memberId, new MemberActions.StatusCallback() {
                            @Override
                            public void onResult(int status) {
                                if (memberToolbar != null) {
                                    memberToolbar.setFollowState(status);
                                }
                                if (memberInfo != null) {
                                    memberInfo.followStatus = status;
                                }
                            }
                        });
                        break;
                    case 4:
                        MemberActions.showReportMenu(MemberActivity.this, memberId, blocked);
                        break;
                    case 5:
                        ActivitySharePersonal.start(MemberActivity.this);
                        break;
                }
            }
        });
        memberHeaderView.setOnHeaderViewClickListener(new MemberHeaderView.HeaderViewListener() {
            @Override
            public void onAvatarClick(Rect viewRect) {
                // Without loaded member data there is no avatar id, so the tap is ignored.
                if (memberInfo == null) {
                    return;
                }
                // Builds a one-item preview list from the avatar and opens it at index 0 in full
                // screen, starting from the bounds of the tapped view.
                ImageViewInfo imageInfo = new ImageViewInfo(createAvatarImage(), viewRect);
                imageInfo.setPostId(memberInfo.id);
                imageInfo.setOwnerType(1);

                List<ImageViewInfo> list = new ArrayList<>();
                list.add(imageInfo);

                GPreviewBuilder.from(MemberActivity.this)
                        .setData(list)
                        .setCurrentIndex(0)
                        .setFullscreen(true)
                        .setDrag(false)
                        .setSingleFling(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start();
            }

            @Override
            public void onMessageClick() {
                // When the screen was opened from a chat, closing it returns there rather than
                // stacking a second chat on top.
                if (fromChat) {
                    finish();
                } else if (memberInfo != null) {
                    ChatLauncher.openChat(MemberActivity.this, memberInfo, false);
                }
            }

            @Override
            public void onAttendClick() {
                // The header's follow buttons mirror the toolbar's, but they update the header's
                // state instead of the toolbar's.
                MemberActions.follow(MemberActivity.this, "member_detail", memberId, null, new MemberActions.StatusCallback() {
                    @Override
                    public void onResult(int status) {
                        if (memberHeaderView != null) {
                            memberHeaderView.setAttendState(status);
                        }
                        if (memberInfo != null) {
                            memberInfo.followStatus = status;
                        }
                    }
                });
            }

            @Override
            public void onAttendedClick() {
                MemberActions.confirmUnfollow(MemberActivity.this, "member_detail", memberId, new MemberActions.StatusCallback() {
                    @Override
                    public void onResult(int status) {
                        if (memberHeaderView != null) {
                            memberHeaderView.setAttendState(status);
                        }
                        if (memberInfo != null) {
                            memberInfo.followStatus = status;
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds an image bean for the avatar from avatarId with the other fields set to fixed values;
     * the id is 0 when memberInfo is null.
     */
    private ServerImageBean createAvatarImage() {
        ServerImageBean imageBean = new ServerImageBean();
        imageBean.id = memberInfo == null ? 0 : memberInfo.avatarId;
        imageBean.videoStatus = 0;
        imageBean.mp4Id = 0;
        imageBean.fmt = "";
        imageBean.width = 12;
        imageBean.height = 12;
        return imageBean;
    }

    private void initData() {
        memberDetailModel = ViewModelProviders.of(this).get(MemberDetailModel.class);

        // With member data from the intent, the header and toolbar are filled at once and then
        // refreshed by the load, showing 0 likes until the detail supplies the count; without it,
        // a loading view covers the screen until the load ends.
        if (memberInfo != null) {
            memberHeaderView.setMemberInfo(memberInfo, 0L);
            memberToolbar.setMemberValue(memberInfo);
            loadMemberDetail();

        } else {
            loadingView.show(this);
            loadMemberDetail();
        }
    }

    private void loadMemberDetail() {
        // MemberDetailModel ignores this call while an earlier load is still running, and the
        // callback never fires for a call it ignores.
        memberDetailModel.loadDetail(memberId, new MemberDetailModel.MemberDetailCallback() {
            @Override
            public void onLoaded(MemberInfoBean memberInfo, List<PostItem> postData, long likeNum, long time, boolean more, boolean blocked, MemberPoint memberPoint) {
                // On success, any empty view left by an earlier failure is hidden.
                if (emptyView != null) {
                    emptyView.hide();
                }
                if (memberHeaderView != null) {
                    memberHeaderView.setMemberInfo(memberInfo, likeNum);
                    // 判断后台下发字段
                    if (memberPoint != null) {
                        memberHeaderView.setLengthInfo(memberPoint.logoUrl, memberPoint.point);
                    }
                }
                if (pagerAdapter != null) {
                    // Only the first tab receives the loaded posts, and only if it is a
                    // FragmentPostList.
                    MemberTabFragment userFragment = pagerAdapter.getUserFragment(0);
                    if (userFragment instanceof FragmentPostList) {
                        ((FragmentPostList) userFragment).updatePosts(memberInfo.id, postData, time, more);
                    }
                }
                if (viewPager != null) {
                    // Each successful load moves the pager back to the first tab.
                    viewPager.setCurrentItem(0);
                }
                if (memberToolbar != null) {
                    memberToolbar.setMemberValue(memberInfo);
                }
                if (loadingView != null) {
                    loadingView.hide(MemberActivity.this);
                }
                // Cached values are replaced last; memberId becomes the loaded member's id, so
                // later follow, report and event checks use that id even if the launch id was 0.
                MemberActivity.this.memberInfo = memberInfo;
                MemberActivity.this.memberId = memberInfo.id;
                MemberActivity.this.blocked = blocked;
            }

            @Override
            public void onError() {
                // On failure the loading view is hidden and the empty view is refreshed, while the
                // cached member values keep their previous state.
                if (loadingView != null) {
                    loadingView.hide(MemberActivity.this);
                }
                if (emptyView != null) {
                    emptyView.updateContent();
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        // Gives the header scroll view the current tab's scrollable view, or null when the adapter
        // has no fragment at that position.
        MemberTabFragment userFragment = pagerAdapter.getUserFragment(viewPager.getCurrentItem());
        if (userFragment != null) {
            return userFragment.getScrollableView();
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void blockMember(SelectionChangeEvent event) {
        // Events with postId 0 are ignored. Any other postId sets the flag only when it matches
        // memberId.
        if (event != null && event.postId != 0L && event.postId == memberId) {
            // For example, with memberId 0 from a missing extra, no event can match, because
            // postId 0 is skipped.
            blocked = event.selected;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void infoChange(ShareSuccessEvent event) {
        // Reloads only when this profile belongs to the signed-in account; EventBus delivers the
        // event on the main thread.
        if (event != null && memberId == CacheConfig.getAccountHelper().getUserId()) {
            loadMemberDetail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followStatusChange(PostStatusEvent event) {
        // The event's type is taken as the new follow state and copied to the toolbar, the header
        // and memberInfo so that all three agree.
        if (event != null && event.postId == memberId) {
            if (memberToolbar != null) {
                memberToolbar.setFollowState(event.type);
            }
            if (memberHeaderView != null) {
                memberHeaderView.setAttendState(event.type);
            }
            if (memberInfo != null) {
                memberInfo.followStatus = event.type;
            }
        }
    }

}
