/*
 * Shows an ad landing page that puts a sticky header (video player or cover image, app name and
 * star bar) above a WebView that loads the ad's landing URL, with a bottom bar that downloads or
 * launches the advertised app. start() packs the video URI and ad info into the Intent. onCreate
 * reads them back and, if they are valid, builds the video, web page and download views in that
 * order, then binds listeners. The scroll offset of the sticky layout fades the nav bar and pauses
 * or resumes the video. Download clicks from the buttons, and download requests made by the web
 * page, go through DownloadManager, whose callbacks redraw the buttons; onDestroy reports the
 * page-load timings.
 */
package cn.galbelor.zuiyouLite.ad.landpage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerManager;
import cn.melsania.jsbridge.JsBridge;
import cn.melsania.jsbridge.LongClickHandler;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.UrlUtil;
import cn.galbelor.base.util.WebViewUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ad.AdJZVideoPlayer;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.ad.adconfig.AdDeeplinkInfo;
import cn.galbelor.zuiyouLite.ad.tracking.AdTrackerFactory;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.network.NetworkMonitor;
import cn.galbelor.zuiyouLite.download.DownloadHelper;
import cn.galbelor.zuiyouLite.download.DownloadManager;
import cn.galbelor.zuiyouLite.download.autodownload.ApkHelper;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebViewTipsFragment;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.solvevio.components.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Sticky导航样式着陆页
 */
public class LandPageVideoWebActivity extends BaseActivity {

    public final String tag = "LandPageVideoWebActivity";

    private RelativeLayout navBar;
    private View backButton;
    private TextView titleView;
    private StickyLayout stickyLayout;
    private FrameLayout topView;
    private FrameLayout contentView;
    /**
     * startTime, pageFinishedTime and errorTime hold System.currentTimeMillis() values; 0 means
     * the event was not recorded. onDestroy divides each by 1000 before reporting, so 0 reaches
     * the tracker as 0.
     */
    private long startTime;
    private long pageFinishedTime;
    private long errorTime;
    private String errorMessage;

    /**
     * Recreated by each loadLandPage call and destroyed in onDestroy, so null checks guard every
     * use in the lifecycle methods.
     */
    protected LandPageWebView webView;

    /**
     * May be empty; an empty value switches the screen into a no-video mode with an opaque nav bar
     * and no scroll fading.
     */
    private String videoUri;
    private InMobiAdInfo adBean;

    private RelativeLayout videoContainer;
    private AspectRatioFrameLayout videoFrame;
    private RelativeLayout memberContainer;
    private View downloadingView;
    /**
     * True between onResume and onPause; isInvalidState reads it so that video playback is never
     * restarted while the activity is not in the foreground.
     */
    private boolean resumed;


    /**
     * The extra keys must match the ones readIntentAndValidate reads; the ad info travels as a
     * Serializable extra and is cast back on read.
     */
    public static void start(Context context, String videoUri, InMobiAdInfo bean) {
        Intent intent = new Intent(context, LandPageVideoWebActivity.class);
        intent.putExtra("video_uri", videoUri);
        intent.putExtra("ad_bean", bean);
        context.startActivity(intent);
    }

    /**
     * Order matters: views are bound first because both setupContent and bindListeners dereference
     * them, and content is built before listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_land_video_web_page);

        bindViews();

        // On a failed check onCreate stops after binding views, so no content, listeners or
        // startTime are set up for this instance.
        if (!readIntentAndValidate()) {
            return;
        }

        setupContent();

        bindListeners();

        startTime = System.currentTimeMillis();
    }

    /**
     * Succeeds only when the ad info is present and hasLandPage() reports a landing page; the
     * video URI itself may be null.
     */
    protected boolean readIntentAndValidate() {
        videoUri = getIntent().getStringExtra("video_uri");
        adBean = (InMobiAdInfo) getIntent().getSerializableExtra("ad_bean");
        return adBean != null && adBean.hasLandPage();
    }

    protected void bindListeners() {
        // The listener does nothing, but setting one makes the nav bar clickable, so taps on it
        // are consumed and do not reach the views beneath.
        navBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // top is the scroll offset reported by StickyLayout; the ranges below map it to nav bar
        // opacity and video playback state.
        stickyLayout.setOnStickyScrollListener(new StickyLayout.OnStickyScrollListener() {
            @Override
            public void onScroll(int top, boolean about) {
                // With no video the header offers nothing to fade over, so the bar stays fully
                // opaque at every offset.
                if (TextUtils.isEmpty(videoUri)) {
                    navBar.setAlpha(1.0f);
                    return;
                }
                // Alpha grows linearly with the offset, for example top = 125 gives 125 / 250 =
                // 0.5 and top = 250 gives 1.0.
                if (top >= 50 && top <= 300) {
                    navBar.setAlpha((top * 1.0f) / 250f);
                }
                // Once the header is mostly scrolled away the video is paused; scrolling back
                // under 50 restarts it through resumeVideo, which has its own guards.
                if (top > 300) {
                    navBar.setAlpha(1.0f);
                    pauseVideo();
                }
                if (top < 50) {
                    navBar.setAlpha(0.0f);
                    resumeVideo();
                }

                backButton.setAlpha(1);
            }
        });
    }

    /**
     * Also binds videoPlayer and coverImage, which are declared further down but used by
     * initVideoViews.
     */
    protected void bindViews() {
        navBar = (RelativeLayout) findViewById(R.id.own_nav_bar);
        backButton = findViewById(R.id.left_back_btn);
        titleView = (TextView) findViewById(R.id.tv_title);

        stickyLayout = (StickyLayout) findViewById(R.id.stickyNavLayout);
        topView = (FrameLayout) findViewById(R.id.id_stickynavlayout_topview);
        contentView = (FrameLayout) findViewById(R.id.id_stickynavlayout_contentview);

        videoPlayer = (AdJZVideoPlayer) findViewById(R.id.jzVideoPlayer);
        coverImage = (SimpleDraweeView) findViewById(R.id.ad_cover);
    }

    /**
     * adBean is non-null here because readIntentAndValidate succeeded. initVideoViews must run
     * before initDownloadViews, which reads memberContainer and adDownloadText bound there.
     */
    protected void setupContent() {
        if (adBean.member != null) {
            titleView.setText(adBean.member.name);
        }

        // Passes 48dp as a negative pixel value, for example -144 px on a density of 3.
        stickyLayout.setMoveOffset(-1 * DimenUtil.dpToPx(48.0f));

        initVideoViews();
        loadLandPage(adBean.lp_open_url);
        initDownloadViews();
    }

    /**
     * Binds the header views and fills them from adBean, then starts the video when video_urls has
     * at least one entry.
     */
    private void initVideoViews() {
        videoContainer = (RelativeLayout) findViewById(R.id.video_container);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        memberContainer = (RelativeLayout) findViewById(R.id.member_container);
        downloadingView = findViewById(R.id.vDownloading);
        // The visibility choice depends on videoUri, while the actual video comes from
        // adBean.video_urls, so the two can disagree.
        if (TextUtils.isEmpty(videoUri)) {
            videoFrame.setVisibility(View.GONE);
            memberContainer.setVisibility(View.GONE);
            navBar.setAlpha(1.0f);
        } else {
            navBar.setAlpha(0.0f);
        }
        adDownloadText = (TextView) findViewById(R.id.tv_ad_download);
        starBar = (StarBarView) findViewById(R.id.starbar);
        // The star bar falls back to adBean.text when there is no member to supply a name; the
        // same fallback is used for download names.
        starBar.setData(adBean.adFakeStars, adBean.member != null ? adBean.member.name : adBean.text, adBean.adfakePlayCount, adBean.adfakelabIndex);

        // Only the first image URL is used as the cover; it is center-cropped with a fixed 1.78
        // aspect ratio, roughly 16:9.
        if (adBean.img_urls != null && !adBean.img_urls.isEmpty()) {
            String coverUri = adBean.img_urls.get(0);
            if (!TextUtils.isEmpty(coverUri)) {
                ImageRequest coverRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(coverUri))
                        .build();
                coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                coverImage.getHierarchy().setPlaceholderImage(skin.base.res.core.SkinManager.getInstance().getDrawable(R.color.image_placeholder));
                coverImage.setImageRequest(coverRequest);
                coverImage.setAspectRatio(1.78f);
            }
        }

        // Without video URLs the player is left unset and no size listener is attached.
        if (adBean.video_urls == null || adBean.video_urls.isEmpty()) {
            return;
        }

        videoPlayer.setUp(adBean.video_urls.get(0), 0);
        videoPlayer.setAdJZVideoPlayerListener(new AdJZVideoPlayer.AdJZVideoPlayerListener() {
            @Override
            public void onVideoReady() {}

            @Override
            public void onVideoSizeChanged(int w, int h) {
                // Only the first reported size is applied, so later size changes do not resize the
                // frame. For 1280x720 the ratio is 1280 / 720 ≈ 1.78; a height of 0 falls back to
                // 1.0 to avoid dividing by zero.
                if (videoWidth == 0 || videoHeight == 0) {
                    videoHeight = h;
                    videoWidth = w;
                    videoFrame.setAspectRatio(h == 0 ? 1.0f : (w * 1.0f / h));
                }
            }
        });

        // Playback starts straight away here; resumeVideo later restarts it only when mode is 1
        // and the activity is resumed.
        videoPlayer.restart();
    }


    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity alive; messages with what == 1 call onHandlerTick, and post() is used for
     * Runnables.
     */
    static class ActivityHandler extends Handler {

        WeakReference<LandPageVideoWebActivity> activityRef;

        ActivityHandler(WeakReference<LandPageVideoWebActivity> ref) {
            activityRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            // Both the reference and its referent are checked, because the activity can be
            // collected while a message is still queued.
            if (null == activityRef) {
                return;
            }
            LandPageVideoWebActivity act = activityRef.get();
            if (null == act) {
                return;
            }
            if (msg.what == 1) {
                act.onHandlerTick();
            }
        }
    }

    /**
     * Zero until the player first reports a size; onVideoSizeChanged uses the zero state to apply
     * the aspect ratio once.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private void onHandlerTick() {
        if (isInvalidState()) {
            return;
        }
    }

    /**
     * Created when the activity is constructed, so it is bound to that thread's Looper and runs
     * posted Runnables there.
     */
    private ActivityHandler handler = new ActivityHandler(new WeakReference<>(this));
    AdJZVideoPlayer videoPlayer;
    SimpleDraweeView coverImage;

    //下载相关
    private TextView downloadButton;
    private View downloadProgressWrap;
    private ProgressBar downloadProgressBar;
    private TextView downloadPercentText;
    private TextView adDownloadText;
    private TextView smallClickButton;
    private View bottomContainer;
    private StarBarView starBar;

    private int clickSource=0;  //0,按钮点击，1：起下栏点击，2：webview点击

    /**
     * Task id that DownloadStateListener compares against; -1 until setupDownloadListener or
     * bindDownloadClick assigns one from DownloadHelper.getTaskId.
     */
    private int downloadId = -1;
    /**
     * Set by progress callbacks and cleared on completion, retry, error or a user pause; the click
     * handlers read it to choose between pausing and starting.
     */
    private boolean downloading = false;
    /**
     * Last style passed to updateDownloadButton (0 blue, 1 green, 2 red); it starts at 0, so an
     * initial blue request leaves the layout's own background.
     */
    private int lastButtonState = 0;

    private long totalBytes=0;


    /**
     * Configures the bottom bar from adBean.open_type, reattaches to any existing download task,
     * then wires the shared click handler to each button.
     */
    private void initDownloadViews() {
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = (TextView) findViewById(R.id.downlod_btn);
        downloadProgressWrap = findViewById(R.id.download_progress_wrap);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_app_progressbar);
        downloadPercentText = (TextView) findViewById(R.id.download_app_percent);
        smallClickButton = (TextView) findViewById(R.id.small_btn_for_web_click);

        if (adBean != null) {
            adDownloadText.setText(adBean.buttonText);
            downloadButton.setText(adBean.buttonText);

            // open_type 1 with the app already installed blanks both labels; open_type 0 or 4
            // hides the bar entirely; open_type 3 keeps the text but uses the red style.
            if (adBean.open_type == 1 && ApkHelper.isPackageInstalled(adBean.pkg_name)) {
                adDownloadText.setText("");
                downloadButton.setText("");
            } else if (adBean.open_type == 0 || adBean.open_type == 4) {
                adDownloadText.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                memberContainer.setVisibility(View.GONE);
            } else if (adBean.open_type == 3) {
                updateDownloadButton(false, adBean.buttonText, 0, 2);
            }
        }

        // Runs before the click listeners exist so that a download already in progress can update
        // the buttons straight away.
        setupDownloadListener();

        // Acts only for open_type 1: an uninstalled app toggles between pausing and starting the
        // download, and an installed app is launched.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adBean.open_type == 1) {
                    if (!ApkHelper.isPackageInstalled(adBean.pkg_name)) {
                        if (TextUtils.isEmpty(adBean.download_url)) {
                            ToastUtil.show("\u4e0b\u8f7d\u94fe\u63a5\u4e3a\u7a7a\uff01");
                            return;
                        }

                        // A second tap while downloading pauses the task and blanks the labels
                        // rather than starting another download.
                        if (downloading) {
                            DownloadManager.pause(adBean.download_url);
                            downloadButton.setText("");
                            adDownloadText.setText("");
                            downloading = false;
                        } else {
                            if (NetworkMonitor.isConnected()) {
                                startDownload();
                            } else {
                                ToastUtil.show("\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528");
                            }
                        }

                    } else {
                        ApkHelper.launchApp(adBean.pkg_name);
                    }
                }
            }
        };

        // Each visible button records its click source and reports the click before running the
        // shared handler, so the tracker sees every tap, including ones that end with a toast.
        adDownloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSource=1;
                reportClick();
                listener.onClick(view);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSource=0;
                reportClick();
                listener.onClick(downloadButton);
            }
        });

        downloadProgressWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSource=0;
                reportClick();
                listener.onClick(downloadProgressWrap);
            }
        });

        // No click is reported here, because the web download path that clicks this button has
        // already reported with clickSource 2.
        smallClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(downloadProgressWrap);
            }
        });
    }


    /**
     * Replaces any current WebView with a fresh one in contentView, installs the bridge,
     * long-press and navigation handlers, and then loads the URL.
     */
    protected void loadLandPage(String landPageUri) {
        // The old view is destroyed and dropped before a new one is made, so only one WebView is
        // ever attached.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // Creating a WebView can throw; a NameNotFoundException ends the activity here, and other
        // failures leave webView null for the check below.
        try {
            webView = new LandPageWebView(this);
            webView.setId(R.id.id_stickynavlayout_innerscrollview);

        } catch (Exception e) {
            Logger.e(tag, e);
            ErrorReporter.report(e);
            if (e instanceof PackageManager.NameNotFoundException) {
                ToastUtil.show("");
                finish();
                return;
            }
        }

        // Covers creation failures other than NameNotFoundException, which left no view to show.
        if (webView == null) {
            ToastUtil.show("");
            finish();
            return;
        }

        contentView.removeAllViews();
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(webView, vlp);

        // The bridge is installed before the page loads, so scripts on the page can reach it from
        // the start.
        JsBridge.setup(webView, null, "");

        // A long press opens the tips dialog with the pressed target passed as image data under
        // the keys "HitTestResult" and "Data".
        webView.setOnLongClickListener(new LongClickHandler() {
            @Override
            public boolean onLongClick(String arg) {
                Bundle bundle = new Bundle();
                bundle.putInt("HitTestResult", WebView.HitTestResult.IMAGE_TYPE);
                bundle.putString("Data", arg);
                WebViewTipsFragment.show(getSupportFragmentManager(), bundle);
                return true;
            }
        });

        webView.setVerticalScrollBarEnabled(true);
        // Records load timing for onDestroy: whichever of page-finished or error happens first is
        // stored, and later events are ignored.
        LandPageWebViewClient webViewClient = new LandPageWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView arg0, String arg1) {
                super.onPageFinished(arg0, arg1);
                // Both timestamps are checked, so an error followed by a finished page does not
                // overwrite the error record, and the reverse holds too.
                if (pageFinishedTime == 0 && errorTime == 0) {
                    pageFinishedTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onReceivedError(WebView view, int i, String s, String s1) {
                super.onReceivedError(view, i, s, s1);
                // errorMessage is formatted as "code: description", for example "-2:
                // net::ERR_NAME_NOT_RESOLVED".
                if (pageFinishedTime == 0 && errorTime == 0) {
                    errorMessage = String.valueOf(i) + ": " + s;
                    errorTime = System.currentTimeMillis();
                }
            }

            @Override
            protected boolean shouldOverrideUrl(WebView webView, String targetUrl) throws Exception {
                // URLs starting with "http" (including https) load inside the WebView; anything
                // else is intercepted.
                if (targetUrl.startsWith("http")) {
                    return false;
                }

                // Non-web schemes are offered to each configured deeplink entry in turn, and the
                // first entry whose openUriifHit accepts the URL ends the loop.
                List<AdDeeplinkInfo> dLinks = AdConfigManager.getInstance().getAdDeeplinkCfg();
                if (dLinks != null && !dLinks.isEmpty()) {
                    Iterator<AdDeeplinkInfo> iterator = dLinks.iterator();
                    while (iterator.hasNext()) {
                        AdDeeplinkInfo dlInfo = iterator.next();
                        if (dlInfo != null && dlInfo.openUriifHit(targetUrl)) {
                            return true;
                        }
                    }
                }

                // Returns true even when no entry matched, so non-http URLs are never loaded in
                // the WebView.
                return true;
            }
        };

        webView.setWebViewClient(webViewClient);
        // The download listener is attached before loadUrl, so a download started by the first
        // page is caught.
        WebViewUtils.configure(webView);
        setupWebDownloadListener();
        webView.loadUrl(landPageUri);
    }

    /**
     * Starts the download for adBean.download_url, replacing any earlier listener so that only one
     * DownloadStateListener is registered at a time.
     */
    public void startDownload() {
        final String url = adBean.download_url;
        if (downloadCallback != null) {
            DownloadManager.removeListener(downloadCallback);
        }

        downloadCallback = new DownloadStateListener();
        // Calls the listener by hand with percent 0 so that the progress bar appears before the
        // first real callback; it only has an effect when downloadId matches itself, which it
        // does.
        downloadCallback.onProgress(downloadId, 0, 1, 0);

        // The task is registered with its ad info and the "landpage" source before the download
        // starts.
        DownloadManager.putTask(new DownloadManager.DownloadTask(url, adBean,"landpage"));

        DownloadManager.download(url, buildDownloadName(adBean, url), downloadCallback);
    }

    @Override
    protected void onResume() {
        // Set before resumeVideo runs, because resumeVideo refuses to play while resumed is false.
        resumed = true;
        if (webView != null) {
            webView.onResume();
        }

        resumeVideo();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }

        // The video is paused before resumed is cleared, so a scroll callback in between cannot
        // restart it.
        pauseVideo();
        resumed = false;
        super.onPause();
    }

    /**
     * Tears down the web content and download listener, then reports the load timings in seconds;
     * pageFinishedTime or errorTime is sent as 0 when that event never happened.
     */
    @Override
    protected void onDestroy() {
        if (contentView != null) {
            contentView.removeAllViews();
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (downloadCallback != null) {
            DownloadManager.removeListener(downloadCallback);
        }

        // Skipped when adBean is null, which happens when the extras were missing.
        if (adBean != null) {
            AdTrackerFactory.createTracker("homemade")
                    .onH5Load("feed", adBean.lp_open_url, startTime / 1000,
                            pageFinishedTime / 1000, errorTime / 1000, System.currentTimeMillis() / 1000, errorMessage);
        }

        super.onDestroy();
    }

    /**
     * Back first walks the WebView history and leaves the activity only when the page cannot go
     * back or no WebView exists.
     */
    @Override
    public void onBackPressed() {
        if (webView == null) {
            super.onBackPressed();
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True when there is no ad info or the activity is not in the foreground; onHandlerTick and
     * resumeVideo use it as their guard.
     */
    private boolean isInvalidState() {
        return adBean == null || !resumed;
    }

    private void resumeVideo() {
        if (isInvalidState()) {
            return;
        }

        // Playback is not restarted while JZVideoPlayerManager reports a playback controller.
        if (JZVideoPlayerManager.getPlaybackController() != null) {
            return;
        }

        // Restarting is limited to ads with mode 1 and a bound player.
        if (adBean.mode != 1
                || videoPlayer == null) {
            return;
        }

        videoPlayer.restart();
    }

    /**
     * Always returns false, whether or not a player was present to pause.
     */
    public boolean pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }

        return false;
    }


    /**
     * The single registered download listener; every path that creates a new one removes the
     * previous one from DownloadManager first.
     */
    private DownloadManager.DownloadListener2 downloadCallback;

    /**
     * Reattaches to an existing task for the ad's download URL through DownloadManager.resume, so
     * reopening the page shows current progress; any exception is printed and ignored.
     */
    private void setupDownloadListener() {
        try {
            if (adBean == null) {
                return;
            }
            String apkUrl = null;
            // open_type 0 has no download URL, so no listener is attached in that case.
            if (adBean.open_type != 0) {
                apkUrl = adBean.download_url;
            }
            if (!TextUtils.isEmpty(apkUrl)) {
                // The id is stored so DownloadStateListener can drop callbacks that belong to
                // other tasks.
                downloadId = DownloadHelper.getTaskId(apkUrl);
                if (downloadCallback != null) {
                    DownloadManager.removeListener(downloadCallback);
                }

                downloadCallback = new DownloadStateListener();
                DownloadManager.resume(apkUrl,
                        adBean.member != null ? adBean.member.name : adBean.text, downloadCallback);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Receives DownloadManager callbacks and turns them into button states; each method first
     * ignores events when adBean is null or the id differs from downloadId.
     */
    private class DownloadStateListener implements DownloadManager.DownloadListener2 {

        @Override
        public boolean onCompleted(int id) {
            if (adBean == null || downloadId != id) {
                return true;
            }

            // After completion an installed app gets the blue style (0); otherwise the green
            // ready-to-install style (1) is shown.
            if (adBean.open_type == 1 && ApkHelper.isPackageInstalled(adBean.pkg_name)) {
                updateDownloadButton(false, "", 0, 0);
            } else {
                updateDownloadButton(false, "", 0, 1);
            }

            downloading = false;
            return true;
        }

        @Override
        public boolean onProgress(int id, long sofar, long total, int percent) {
            if (adBean == null || downloadId != id) {
                return true;
            }

            // Hides the button and shows the progress bar, for example percent 42 shows "42%", and
            // marks the download as running.
            updateDownloadButton(true, "", percent, 0);

            downloading = true;
            return true;
        }

        @Override
        public boolean onDownloading(int id, long speed, long total, int percent) {

            // totalBytes is stored before the id check, so it also records sizes reported for
            // other tasks.
            totalBytes=total;

            if (adBean == null || downloadId != id) {
                return true;
            }

            return true;
        }

        @Override
        public boolean onRetry(int id, long sofar, long total, int percent) {
            if (adBean == null || downloadId != id) {
                return true;
            }

            // A retry resets the button to its idle blue state and clears the downloading flag
            // until progress arrives again.
            updateDownloadButton(false, "", 0, 0);

            downloading = false;
            return true;
        }

        @Override
        public boolean onError(int id, Throwable e) {
            if (adBean == null || downloadId != id) {
                return true;
            }

            // An error while the app is already installed only resets the button; otherwise a
            // toast is shown, the flag is cleared and the error message goes to onDownloadFailed.
            if (adBean.open_type == 1 && ApkHelper.isPackageInstalled(adBean.pkg_name)) {
                updateDownloadButton(false, "", 0, 0);
            } else {
                ToastUtil.show("");
                updateDownloadButton(false, "", 0, 0);

                downloading = false;

                onDownloadFailed(e == null ? "" : e.getMessage());
            }

            return true;
        }

        @Override
        public boolean onPending(int id) {
            if (adBean == null || downloadId != id) {
                return true;
            }

            return true;
        }
    }

    /**
     * downloading picks between the progress view and the text button; textSuffix goes on both
     * labels; readyInstall picks the background (0 blue, 1 green, 2 red), which is redrawn only
     * when it differs from lastButtonState.
     */
    private void updateDownloadButton(boolean downloading, String textSuffix, int progress, int readyInstall) {

        if (downloading) {
            downloadButton.setVisibility(View.GONE);
            downloadProgressWrap.setVisibility(View.VISIBLE);
            downloadProgressBar.setProgress(progress);
            downloadPercentText.setText(progress + "%");
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressWrap.setVisibility(View.GONE);
            downloadButton.setText(textSuffix);
        }

        adDownloadText.setText(textSuffix);

        // Comparing with lastButtonState avoids setting the same background on every progress
        // callback.
        if (readyInstall != lastButtonState) {
            if (readyInstall == 0) {
                downloadButton.setBackgroundResource(R.drawable.btn_blue_roundconer_bkg);
                adDownloadText.setBackgroundResource(R.drawable.btn_blue_roundconer_bkg);
            } else if (readyInstall == 1) {
                downloadButton.setBackgroundResource(R.drawable.btn_green_roundconer_bkg);
                adDownloadText.setBackgroundResource(R.drawable.btn_green_roundconer_bkg);
            } else if (readyInstall == 2) {
                downloadButton.setBackgroundResource(R.drawable.btn_red_roundconer_bkg);
                adDownloadText.setBackgroundResource(R.drawable.btn_red_roundconer_bkg);
            }
            lastButtonState = readyInstall;
        }
    }

    /**
     * Routes downloads started by the web page into the native download flow: the request is
     * checked, reported as click source 2, then handled on the handler's thread.
     */
    protected void setupWebDownloadListener() {
        if (webView != null) {
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(final String url, String arg1, final String contentDisposition, final String mimetype, long arg4) {
                    Logger.info("LandPageVideoWebActivity: onDownloadStart from webview url:" + url + "\r\nuserAgent:" + arg1 + "\r\ncontentDisposition:" + contentDisposition
                            + "\r\nmimetype:" + mimetype + "\r\ncontentLength:" + arg4 + "\r\n");

                    clickSource=2;
                    reportClick();

                    // String.valueOf turns null into the text "null", so the contains checks below
                    // cannot throw on missing headers.
                    final String innerContentDis = String.valueOf(contentDisposition);
                    final String innerMime = String.valueOf(mimetype);
                    // A malformed URL or a missing or zero content length is rejected before
                    // anything is posted.
                    if (!UrlUtil.isValidUrl(url) || arg4 <= 0) {// invalid url
                        onDownloadFailed("invalid url(" + url + ") or contentLength is 0");
                        return;
                    }
                    if (handler == null) {
                        onDownloadFailed("invalid mHandler is null");
                        return;
                    }

                    // The decision runs as a posted Runnable on the handler's Looper rather than
                    // inside the download callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean hint = false;
                            String info = "";
                            if (isFinishing()) {
                                info = "activity has been finished";
                            }

                            if(adBean!=null) {
                                // A download already in progress is reported as a hint rather than
                                // a failure, and nothing new is started.
                                if(downloading) {
                                    info = "apk is downloading ";
                                    hint = true;
                                }else {
                                    // For open_type 1 the click is replayed on smallClickButton,
                                    // which runs whichever handler was last bound to it.
                                    if(adBean.open_type == 1) {
                                        smallClickButton.performClick();
                                    }else {
                                        // The request counts as an APK if the content disposition
                                        // or URL contains "apk" or the MIME type is the Android
                                        // package type.
                                        boolean download = innerContentDis.contains("apk") || innerMime.contains("vnd.android.package-archive") || url.contains("apk");
                                        if (!download) {
                                            info = "not a downloadable apk ";
                                        } else {
                                            // The buttons are rebound to the web page's URL before
                                            // the replayed click, so that click downloads this URL
                                            // instead of adBean.download_url.
                                            bindDownloadClick(url);
                                            smallClickButton.performClick();
                                        }
                                    }
                                }
                            }else{
                                info = "adBean is null or extrainfo is null ";
                            }

                            if(hint){
                                onDownloadHint(info);
                            }else{
                                onDownloadFailed(info);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Shows the bottom bar and replaces the handlers on the download button, progress view and
     * small button with ones that download the given URL; adDownloadText keeps its earlier
     * handler.
     */
    public void bindDownloadClick(final String url) {
        bottomContainer.setVisibility(View.VISIBLE);

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show("\u4e0b\u8f7d\u94fe\u63a5\u4e3a\u7a7a\uff01");
                    return;
                }

                if (downloading) {
                    DownloadManager.pause(url);
                    downloadButton.setText("");
                    adDownloadText.setText("");
                    downloading = false;
                } else {

                    // The id comes from this URL, so progress callbacks for it pass the id check
                    // in DownloadStateListener.
                    downloadId = DownloadHelper.getTaskId(url);
                    if (NetworkMonitor.isConnected()) {

                        if (downloadCallback != null) {
                            DownloadManager.removeListener(downloadCallback);
                        }

                        downloadCallback = new DownloadStateListener();
                        // As in startDownload, the progress bar is shown at 0% before the first
                        // real callback arrives.
                        downloadCallback.onProgress(downloadId, 0, 1, 0);

                        DownloadManager.putTask(new DownloadManager.DownloadTask(url, adBean, "landpage"));

                        DownloadManager.download(url, buildDownloadName(adBean, url), downloadCallback);
                    } else {
                        ToastUtil.show("\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528");
                    }

                }
            }
        };

        // As in initDownloadViews, button taps record click source 0 and report before the shared
        // handler runs.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSource=0;
                reportClick();
                listener.onClick(downloadButton);
            }
        });

        downloadProgressWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSource=0;
                reportClick();
                listener.onClick(downloadProgressWrap);
            }
        });

        // The small button does not report, since the web download path already reported this
        // click.
        smallClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(downloadProgressWrap);
            }
        });

    }

    /**
     * Maps clickSource to the tracker's click type: 0 gives 3, 1 gives 2, 2 gives 4, and any other
     * value falls back to 2.
     */
    public void reportClick(){
        int clickType=2;
        if(clickSource==0){
            clickType=3;
        }else if(clickSource==1){
            clickType=2;
        }else if(clickSource==2){
            clickType=4;
        }

        // The tracker is picked by the ad's dsp_name, and adBean must be non-null here.
        AdTrackerFactory.createTracker(adBean.dsp_name).onDownloadClick(adBean,"landpage",clickType);
    }

    public void onDownloadFailed(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
    }

    public void onDownloadHint(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
    }

    /**
     * Builds a file name from the member name, or the ad text when there is no member, plus the
     * first 5 characters of an MD5 hash derived from the URL; null ad info gives an empty name.
     */
    public String buildDownloadName(InMobiAdInfo extrainfo, String url) {

        if (extrainfo == null) {
            return "";
        }

        String fileName = extrainfo.member != null ? extrainfo.member.name : extrainfo.text;
        try {
            // Any failure in the hashing is swallowed, and the name is then returned without the
            // hash suffix.
            String urlPath = com.liulishuo.filedownloader.util.FileDownloadUtils.formatString("", new Object[]{url});
            String urlMd5 = com.liulishuo.filedownloader.util.FileDownloadUtils.md5(urlPath);
            if (urlMd5.length() > 7) {
                fileName += urlMd5.substring(0, 5);
            }
        } catch (Throwable e) {
        }

        return fileName;
    }

}
