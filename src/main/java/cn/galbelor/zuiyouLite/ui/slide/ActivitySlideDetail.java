/*
 * Shows one post, or a swipeable list of posts, in a ViewPager backed by PostDetailAdapter, and is
 * started through one of four static launchers that pack the post, its id, its origin and mode
 * flags into the Intent. onCreate binds the views, builds the adapter and pager, then reads those
 * extras to pick slide, notification or plain single-post mode; in slide mode SlideDetailModel
 * supplies the first list, and supplies more whenever the adapter reports it is near the end. The
 * lifecycle callbacks pause and resume the adapter's timing, stop video playback, cache slide
 * progress and report durations, while back presses go first to the optional back URI, then to
 * intercept helpers and the video player.
 */
package cn.galbelor.zuiyouLite.ui.slide;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.abtest.ABTestConfig;
import cn.galbelor.zuiyouLite.api.abtest.entity.ABShowReplyButton;
import cn.galbelor.zuiyouLite.app.OpenActivityUtils;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.ArticleHideEvent;
import cn.galbelor.zuiyouLite.event.CommentDeleteEvent;
import cn.galbelor.zuiyouLite.push.localpush.LocalPushManager;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.widget.TBViewPager;
import cn.galbelor.zuiyouLite.widget.checkable.BackInterceptHelper;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackPage;
import com.jude.swipbackhelper.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import skin.base.res.core.SkinManager;

public class ActivitySlideDetail extends BaseActivity {
    /**
     * Static, so every instance shares it and each initFromIntent overwrites it from the
     * "pp_show_reply_bt" experiment; true only when that experiment exists and its showButton is
     * 1.
     */
    public static boolean showReplyButton;

    /**
     * Static and rewritten on each initFromIntent: true only when the launch origin equals the
     * fromValue of HolderCreator.PostFromType.FROM_VOICE_BROWSE.
     */
    public static boolean fromVoiceBrowse;

    /**
     * Read from the optional "key_backUriInfo" extra; when present and valid it takes over back
     * presses and makes the back-browse text visible.
     */
    private OpenActivityUtils.BackUriInfo backUriInfo;
    @BindView(R.id.tv_back_browse)
    TextView backBrowseText;

    private PostDetailAdapter adapter;

    /**
     * Origin string from "key_post_from"; null when launched through openFromNotify, which never
     * sets it.
     */
    private String postFrom;

    private Unbinder unbinder;

    private PostDataBean postData;

    /**
     * Falls back to 0 when the extra is missing.
     */
    private long postId;

    private SlideDetailModel slideDetailModel;
    @BindView(R.id.rootView)
    FrameLayout rootView;
    @BindView(R.id.slide_view_pager)
    TBViewPager viewPager;

    /**
     * Index of the last selected page, used only to tell the direction of the next page change;
     * starts at 0 to match setCurrentItem(0) in initViewPager.
     */
    private int lastPosition = 0;

    /**
     * Only launcher that turns on slide mode and passes a tag name, which initFromIntent hands to
     * SlideDetailModel.setType; unlike the other three it does not add FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openSlide(Context context, PostDataBean postDataBean, long postId, String type, String from) {
        Intent intent = new Intent(context, ActivitySlideDetail.class);
        intent.putExtra("key_post_data", postDataBean);
        intent.putExtra("key_post_id", postId);
        intent.putExtra("key_post_from", from);
        intent.putExtra("key_slide", true);
        intent.putExtra("key_tag_name", type);
        context.startActivity(intent);
    }

    /**
     * Single-post mode; FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
     */
    public static void open(Context context, PostDataBean postDataBean, long postId, String from) {
        Intent intent = new Intent(context, ActivitySlideDetail.class);
        intent.putExtra("key_post_data", postDataBean);
        intent.putExtra("key_post_id", postId);
        intent.putExtra("key_post_from", from);
        intent.putExtra("key_slide", false);
        // FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as open, but also passes backUriInfo; a null value leaves the extra out, so
     * getParcelableExtra later yields null and the back-browse text stays hidden.
     */
    public static void openWithBackUri(Context context, PostDataBean postDataBean, long postId, String from, OpenActivityUtils.BackUriInfo backUriInfo) {
        Intent intent = new Intent(context, ActivitySlideDetail.class);
        intent.putExtra("key_post_data", postDataBean);
        intent.putExtra("key_post_id", postId);
        intent.putExtra("key_post_from", from);
        intent.putExtra("key_slide", false);
        if (backUriInfo != null) {
            intent.putExtra("key_backUriInfo", backUriInfo);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Notification mode passes the reply comment, its id and key_from_notify but no origin, so
     * postFrom ends up null and neither the "push" nor the voice-browse check in initFromIntent
     * matches.
     */
    public static void openFromNotify(Context context, PostDataBean postDataBean, long postId, CommentBean replyComment, long commentId) {
        Intent i = new Intent(context, ActivitySlideDetail.class);
        i.putExtra("key_post_data", postDataBean);
        i.putExtra("key_post_id", postId);
        i.putExtra("key_slide", false);
        i.putExtra("key_comment_data", replyComment);
        i.putExtra("key_comment_id", commentId);
        i.putExtra("key_from_notify", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        getWindow().setFlags(Integer.MIN_VALUE, Integer.MIN_VALUE);
        setContentView(R.layout.activity_slide_detail);
        // Views must be bound before initContent, which sets the adapter on viewPager and later
        // shows or hides backBrowseText.
        this.unbinder = ButterKnife.bind(this);
        initContent();
        tintBackBrowseText();
        if (useSwipeBack()) {
            // The last setter gets the negation of Utils.canSwipeBack(this). The 0.2f and 0.6f values are applied
            // again in onAtOrigin.
            boolean isSwideFromRight = Utils.canSwipeBack(this);
            SwipeBackHelper.onCreate(this);
            SwipeBackHelper.getCurrentPage(this).setSwipeEdgePercent(0.2f).setSwipeSensitivity(0.6f).setDisallowInterceptTouchEvent(!isSwideFromRight);
        }
    }

    private void tintBackBrowseText() {
        // Only index 0 is given, so only the left compound drawable is tinted; the other three are
        // passed back unchanged.
        tintCompoundDrawables(this.backBrowseText, new int[]{R.color.layer_cover_skin_model_icon});
    }

    /**
     * Tints compound drawables in getCompoundDrawables order (left, top, right, bottom), one color
     * resource per position; an empty array or one longer than four is ignored entirely, and a 0
     * resource or a missing drawable skips just that position.
     */
    private void tintCompoundDrawables(TextView textView, int[] colorResArray) {
        if (textView == null) {
            return;
        }
        int resLength = colorResArray.length;
        if (resLength > 0 && resLength <= 4) {
            Drawable[] drawables = textView.getCompoundDrawables();
            for (int i = 0; i < resLength; i++) {
                if (!(colorResArray[i] == 0 || drawables[i] == null)) {
                    // SRC_ATOP keeps the drawable's own alpha shape and paints the skin color over
                    // it.
                    drawables[i].setColorFilter(SkinManager.getInstance().getColor(colorResArray[i]), PorterDuff.Mode.SRC_ATOP);
                    // setCompoundDrawables uses each drawable's existing bounds, so they are set
                    // explicitly to the minimum size before the drawables are handed back.
                    drawables[i].setBounds(0, 0, drawables[i].getMinimumWidth(), drawables[i].getMinimumHeight());
                }
            }
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.adapter != null) {
            // Counterpart of pauseTiming in onPause.
            this.adapter.resumeTiming();
        }
    }

    @Override
    protected void onPause() {
        // Set on every pause whatever the current page; refreshOnResume is raised only when the
        // current item is a PostDataBean whose first image is a video.
        JZVideoPlayerManager.playerInDetail = true;
        if (this.adapter != null) {
            PostItem item = this.adapter.getCurrentItem();
            if (item != null && (item instanceof PostDataBean)) {
                PostDataBean postData = (PostDataBean) item;
                if (postData.images != null && postData.images.size() > 0 && postData.images.get(0).imageIsVideo()) {
                    JZVideoPlayerManager.refreshOnResume = true;
                }
            }
            this.adapter.pauseTiming();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields, so nothing below may touch viewPager, rootView or
        // backBrowseText.
        this.unbinder.unbind();
        if (JZVideoPlayerManager.getCurrentJzvd() != null) {
            JZVideoPlayerManager.completeAll();
        }
        if (this.adapter != null) {
            // The cache of loaded-more items and the current position is written only after the
            // user has moved away from the starting page, so a session that stayed on the first
            // post writes nothing.
            if (this.slideDetailModel != null && this.adapter.hasMovedFromStart()) {
                this.slideDetailModel.saveCache(this.adapter.getLoadedMoreItems(), this.adapter.getPosition());
            }
            // Both durations are reported on every destroy, after the cache write.
            this.adapter.reportViewDuration();
            this.adapter.reportReadDuration();
        }
    }

    @Override
    public void onBackPressed() {
        // Normal handling runs only when backUriInfo is missing, invalid, or openBackIntent
        // returns false; when the back intent opens, this method does nothing more and does not
        // finish the activity itself.
        if (this.backUriInfo == null || !this.backUriInfo.isValid() || !this.backUriInfo.openBackIntent(this)) {
            // A helper that consumes the press ends handling here.
            if (BackInterceptHelper.handleBackPressed(this)) {
                return;
            }
            PostItem item = this.adapter.getCurrentItem();
            if (item != null && (item instanceof PostDataBean)) {
                PostDataBean postData = (PostDataBean) item;
                if (postData.images != null && postData.images.size() > 0 && postData.images.get(0).imageIsVideo()) {
                    // If the current player is playing and its currentScreen is 2, backPress is
                    // all that happens and the activity stays; otherwise backPress still runs and
                    // super then closes the activity.
                    if (JZVideoPlayerManager.getCurrentJzvd() != null && JZMediaManager.isPlaying() && JZVideoPlayerManager.getCurrentJzvd().currentScreen == 2) {
                        JZVideoPlayer.backPress();
                        return;
                    }
                    JZVideoPlayer.backPress();
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Reports the adapter's view duration whenever an ArticleHideEvent is delivered on the main
     * thread; resetStartTime on CommentDeleteEvent below restarts the count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppEnterBackround(ArticleHideEvent event) {
        if (this.adapter != null) {
            this.adapter.reportViewDuration();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppEnterForground(CommentDeleteEvent event) {
        if (this.adapter != null) {
            this.adapter.resetStartTime();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableSlide(LoadingFlag event) {
        // A null event or an unbound pager is ignored; otherwise a true loading flag turns paging
        // on and false turns it off.
        if (this.viewPager == null || event == null) {
            return;
        }
        if (event.loading) {
            this.viewPager.enableSlide();
        } else {
            this.viewPager.disableSlide();
        }
    }

    private void initContent() {
        // Order matters: initFromIntent calls into the adapter and pager that initViewPager sets
        // up.
        initViewPager();
        initFromIntent();
    }

    private void initViewPager() {
        this.adapter = new PostDetailAdapter(getSupportFragmentManager());
        this.adapter.setPageCallback(new PostDetailAdapter.PageCallback() {
            @Override
            public void onAtOrigin(boolean can) {
                if (ActivitySlideDetail.this.useSwipeBack()) {
                    SwipeBackPage layout = SwipeBackHelper.findHelperByActivity(ActivitySlideDetail.this);
                    if (layout != null) {
                        layout.setSwipeEdgePercent(0.2f).setSwipeSensitivity(0.6f).setSwipeRelateEnable(true).setSwipeBackEnable(can);
                    }
                }
            }

            @Override
            public void onNearEnd() {
                // The adapter calls this when paging nears the end of its list, which fetches and
                // appends the next batch.
                ActivitySlideDetail.this.loadMoreSlideList();
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter hears of every selection, even one equal to lastPosition. Example:
                // moving from page 0 to 1 logs ev_detail_scroll_right and stores 1; returning to 0
                // then logs ev_detail_scroll_left and stores 0.
                ActivitySlideDetail.this.adapter.onPositionChanged(position);
                if (position != ActivitySlideDetail.this.lastPosition) {
                    if (position > ActivitySlideDetail.this.lastPosition) {
                        MobclickAgent.onEvent(ActivitySlideDetail.this, "ev_detail_scroll_right");
                    } else {
                        MobclickAgent.onEvent(ActivitySlideDetail.this, "ev_detail_scroll_left");
                    }
                    ActivitySlideDetail.this.lastPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(0);
    }

    private void initFromIntent() {
        boolean isFromNofity = getIntent().getBooleanExtra("key_from_notify", false);
        boolean fromSlide = getIntent().getBooleanExtra("key_slide", false);
        this.postFrom = getIntent().getStringExtra("key_post_from");
        this.backUriInfo = (OpenActivityUtils.BackUriInfo) getIntent().getParcelableExtra("key_backUriInfo");
        // A "push" origin tells LocalPushManager to refresh; the isEmpty check keeps a null origin
        // from reaching equals.
        if (!TextUtils.isEmpty(this.postFrom) && this.postFrom.equals("push")) {
            LocalPushManager.getInstance().setRefresh(true);
        }
        fromVoiceBrowse = !TextUtils.isEmpty(this.postFrom) && this.postFrom.equals(HolderCreator.PostFromType.FROM_VOICE_BROWSE.fromValue);
        this.postData = (PostDataBean) getIntent().getSerializableExtra("key_post_data");
        this.postId = getIntent().getLongExtra("key_post_id", 0L);
        String tagName = getIntent().getStringExtra("key_tag_name");
        // ViewModelProviders returns the same SlideDetailModel for this activity across
        // configuration changes; its type is set before any load.
        this.slideDetailModel = ViewModelProviders.of(this).get(SlideDetailModel.class);
        this.slideDetailModel.setType(tagName);
        // key_slide wins over key_from_notify. Slide mode shows the post by id with one offscreen
        // page kept while the list loads; the other two modes show the single post from the intent
        // with a limit of 0.
        if (fromSlide) {
            this.adapter.showPostById(this.postFrom, this.postId);
            this.viewPager.setOffscreenPageLimit(1);
            loadSlideList();
        } else if (isFromNofity) {
            CommentBean comment = (CommentBean) getIntent().getSerializableExtra("key_comment_data");
            long commentId = getIntent().getLongExtra("key_comment_id", 0L);
            this.adapter.showPostWithComment(this.postData, this.postId, comment, commentId);
            this.viewPager.setOffscreenPageLimit(0);
        } else {
            this.adapter.showPost(this.postData, this.postId, this.postFrom);
            this.viewPager.setOffscreenPageLimit(0);
        }
        ABShowReplyButton abTest = ABTestConfig.getExperiment("pp_show_reply_bt", ABShowReplyButton.class);
        showReplyButton = null != abTest && abTest.showButton == 1;
        // With no valid backUriInfo the back-browse text is hidden and the method ends; otherwise
        // it is shown, and a click reopens the back intent, ignoring its result.
        if (this.backUriInfo == null || !this.backUriInfo.isValid()) {
            this.backBrowseText.setVisibility(View.GONE);
            return;
        }
        this.backBrowseText.setVisibility(View.VISIBLE);
        this.backBrowseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySlideDetail.this.backUriInfo.openBackIntent(ActivitySlideDetail.this);
            }
        });
    }

    /**
     * First batch in slide mode: onLoaded replaces the adapter's list and records whether more can
     * be loaded; onEmpty falls back to the single post from the intent with an offscreen limit of
     * 0.
     */
    private void loadSlideList() {
        if (this.slideDetailModel != null) {
            this.slideDetailModel.load(new SlideDetailModel.DataCallback() {
                @Override
                public void onLoaded(List<PostItem> postList, boolean more) {
                    if (ActivitySlideDetail.this.adapter != null) {
                        ActivitySlideDetail.this.adapter.setPostList(postList);
                        ActivitySlideDetail.this.adapter.setLoadMoreEnabled(more);
                    }
                }

                @Override
                public void onEmpty() {
                    if (ActivitySlideDetail.this.adapter != null) {
                        ActivitySlideDetail.this.adapter.showPost(ActivitySlideDetail.this.postData, ActivitySlideDetail.this.postId, ActivitySlideDetail.this.postFrom);
                    }
                    if (ActivitySlideDetail.this.viewPager != null) {
                        ActivitySlideDetail.this.viewPager.setOffscreenPageLimit(0);
                    }
                }
            });
        }
    }

    /**
     * Next batch: onLoaded appends to the adapter's list, and onEmpty turns load-more off.
     */
    private void loadMoreSlideList() {
        if (this.slideDetailModel != null) {
            this.slideDetailModel.fetch(new SlideDetailModel.DataCallback() {
                @Override
                public void onLoaded(List<PostItem> postList, boolean more) {
                    if (ActivitySlideDetail.this.adapter != null) {
                        ActivitySlideDetail.this.adapter.appendPosts(postList);
                        ActivitySlideDetail.this.adapter.setLoadMoreEnabled(more);
                    }
                }

                @Override
                public void onEmpty() {
                    if (ActivitySlideDetail.this.adapter != null) {
                        ActivitySlideDetail.this.adapter.setLoadMoreEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Null when there is no adapter; otherwise whatever the adapter reports as its current item.
     */
    protected PostItem getCurrentPostData() {
        if (this.adapter == null) {
            return null;
        }
        return this.adapter.getCurrentItem();
    }
}
