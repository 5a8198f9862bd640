/*
 * Shows a full-screen, swipeable preview of the media items passed in the launching Intent, with
 * save and share buttons and either a dot banner or a page counter. readIntentExtras builds one
 * preview fragment per item, and initViews puts those fragments into a ViewPager through
 * PreviewPagerAdapter. Each page change runs onPageSelected, which updates currentPosition and the
 * counter and attaches a MediaDownloader callback so the progress bar and save button follow that
 * item's download. Save and share act on the current item, and onDestroy detaches the pager and
 * evicts the previewed URLs from Fresco's memory cache.
 */
package cn.galbelor.zuiyouLite.ui.preview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.BitmapUtils;
import cn.galbelor.base.util.ClipboardUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.share.ShareManager;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.memory.CommonEventRegistrar;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.download.MediaDownloader;
import cn.galbelor.zuiyouLite.report.reporter.ImageViewReporter;
import cn.galbelor.zuiyouLite.report.reporter.ShareReporter;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.media2.GifFragment;
import cn.galbelor.zuiyouLite.ui.media2.GifVideoFragment;
import cn.galbelor.zuiyouLite.ui.media2.ImageFragment;
import cn.galbelor.zuiyouLite.ui.media2.MediaVideoFragment;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;
import cn.galbelor.zuiyouLite.ui.preview.fragment.BasePreviewFragment;
import cn.galbelor.zuiyouLite.ui.preview.fragment.PhotoPreviewFragment;
import cn.galbelor.zuiyouLite.ui.preview.enitity.IThumbViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.wight.BezierBannerView;
import cn.galbelor.zuiyouLite.ui.preview.wight.PhotoViewPager;
import cn.galbelor.zuiyouLite.ui.preview.wight.SmoothImageView;
import cn.galbelor.zuiyouLite.widget.RoundProgressBar;
import cn.galbelor.zuiyouLite.widget.bigImage.FileCacheDataSource;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.popup.ProgressHud;
import cn.galbelor.zuiyouLite.widget.popup.ShareItem;
import cn.galbelor.zuiyouLite.widget.popup.ShareSheet;

import com.jude.swipbackhelper.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.notch.NotchUtil;
import com.solvevio.components.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import rx.functions.Action0;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.facebook.imagepipeline.core.ImagePipeline;
import rx.android.schedulers.AndroidSchedulers;

/**
 * fragments holds one entry per item of thumbViewInfos, in the same order, so an index valid for
 * one is valid for the other. The pager adapter, the page listener and the save and share handlers
 * all read these lists and currentPosition.
 */
public class GPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = GPreviewActivity.class.getName();

    //显示的图片数据源
    private List<IThumbViewInfo> thumbViewInfos;

    private PhotoViewPager viewPager;

    private BezierBannerView bannerView;

    private TextView countText;

    //显示的图片位置
    private int currentPosition;

    /**
     * Set by the first exitPreview call, which starts the current fragment's exit; any later call
     * finishes the activity at once.
     */
    private boolean exiting = false;

    /**
     * Read from the "type" extra. Dot shows bannerView, and any other value, including null, falls
     * back to countText.
     */
    private GPreviewBuilder.IndicatorType indicatorType;

    private List<BasePreviewFragment> fragments = new ArrayList<BasePreviewFragment>();
    /**
     * Read from the "isShow" extra; when false and there is exactly one fragment, initViews hides
     * both indicators.
     */
    private boolean showIndicator = true;

    private View saveButton;
    private View shareButton;
    private RoundProgressBar progressBar;
    /**
     * Chosen in showShareDialog before the sheet opens: 2 for GIF or GIF-MP4 items, 1 when
     * sharePost is false, otherwise the index reported by the sheet's share-options callback. A
     * value of 2 makes item clicks share the post rather than the media file.
     */
    private int shareMode;
    private boolean sharePost;
    /**
     * When true, initViews hides both the save and the share button. createFragments sets it from
     * the item kinds, and the "isAudit" extra can then force it on.
     */
    private boolean allowSave = false;

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Content extends into the cutout area only on windows that report a notch.
        if (window != null && NotchUtil.getInstance().hasNotch(window)) {
            NotchUtil.getInstance().setDisplayInNotch(window, true);
        }
        // Runs before super.onCreate so the window is already translucent when the content is
        // first attached; the listener callback does nothing.
        Utils.convertActivityToTranslucent(this, new Utils.PageTranslucentListener() {
            @Override
            public void onPageTranslucent() {

            }
        });
        // Passing zero animations turns off the system transition, and finish does the same, so
        // only the preview's own transitions are seen.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // getLayoutId returns 0 here, which selects the default layout; a subclass supplying
        // another layout needs the same view ids that initViews looks up.
        if (getLayoutId() == 0) {
            setContentView(R.layout.activity_image_preview_photo);
        } else {
            setContentView(getLayoutId());
        }
        // Order matters: initViews reads fragments, currentPosition, indicatorType and allowSave,
        // all of which readIntentExtras fills in.
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Players are completed only when media is playing, a current player exists and its state
        // is not 5.
        if (JZMediaManager.isPlaying() && JZVideoPlayerManager.getCurrentJzvd() != null && JZVideoPlayerManager.getCurrentJzvd().currentState != 5) {
            JZVideoPlayerManager.completeAll();
        }
    }

    @Override
    protected void onDestroy() {
        // The pager is detached before super.onDestroy so it drops its adapter and its listener
        // references to this activity.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.clearOnPageChangeListeners();
            viewPager.removeAllViews();
            viewPager = null;
        }

        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }

        ImageViewReporter.getInstance().stopSession();
        super.onDestroy();
        // Eviction runs on the shared thread pool after destroy. It still reads thumbViewInfos,
        // which is not cleared here, and removes each non-empty URL from Fresco's memory cache;
        // items with an empty URL are skipped.
        cn.galbelor.zuiyouLite.common.cache.CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (thumbViewInfos != null && thumbViewInfos.size() > 0) {
                    ImagePipeline prefetcher = Fresco.getImagePipeline();
                    for (IThumbViewInfo imageViewInfo : thumbViewInfos) {
                        if (!TextUtils.isEmpty(imageViewInfo.getUrl())) {
                            prefetcher.evictFromMemoryCache(Uri.parse(imageViewInfo.getUrl()));
                        }
                    }
                }
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        indicatorType = (GPreviewBuilder.IndicatorType) getIntent().getSerializableExtra("type");
        // A missing "position" extra yields -1, which the layout callback in initViews treats as
        // out of range.
        currentPosition = getIntent().getIntExtra("position", -1);
        thumbViewInfos = getIntent().getParcelableArrayListExtra("imagePaths");
        showIndicator = intent.getBooleanExtra("isShow", true);
        sharePost = getIntent().getBooleanExtra("sharePost", true);

        // The duration defaults to 300 and is passed to the static SmoothImageView.setDuration
        // before any fragment is built.
        int duration = getIntent().getIntExtra("duration", 300);
        try {
            SmoothImageView.setDuration(duration);
            // Any exception while reading "className" or building the fragments falls back to a
            // second build with PhotoPreviewFragment as the photo class.
            Class clazz = (Class) getIntent().getSerializableExtra("className");
            createFragments(thumbViewInfos, currentPosition, clazz);

        } catch (Exception e) {
            createFragments(thumbViewInfos, currentPosition, PhotoPreviewFragment.class);
        }

        // This runs after createFragments, so a true "isAudit" overrides the all-videos result
        // computed there.
        boolean isAudit = getIntent().getBooleanExtra("isAudit", false);
        if (isAudit) {
            allowSave = true;
        }


    }

    /**
     * A null list finishes the activity without building anything. Each item is cast to
     * ImageViewInfo, and the checks run in a fixed order (GIF-MP4, long photo, video, GIF, then
     * photo through clazz), so an item matching several checks gets the first match. Only the
     * fragment whose index equals position receives true as its current-item flag; for example,
     * with three items and position 1, only the second fragment does.
     */
    protected void createFragments(List<IThumbViewInfo> thumbViewInfos, int position,
                                   Class<? extends PhotoPreviewFragment> clazz) {
        if (thumbViewInfos == null) {
            finish();
        } else {
            int size = thumbViewInfos.size();
            BasePreviewFragment fragment;
            int videoCount = 0;

            // Both flags default to false and are passed unchanged to every fragment kind except
            // GifFragment, which takes only the item.
            boolean isFling = getIntent().getBooleanExtra("isSingleFling", false);
            boolean isDrag = getIntent().getBooleanExtra("isDrag", false);
            for (int i = 0; i < size; i++) {
                ImageViewInfo imageViewInfo = (ImageViewInfo) thumbViewInfos.get(i);
                if (imageViewInfo.imageIsGifMp4()) {
                    fragment = GifVideoFragment.newInstance(imageViewInfo, position == i, isFling, isDrag);
                    fragments.add(fragment);
                } else if (imageViewInfo.isLongPhoto()) {
                    fragment = ImageFragment.newInstance(imageViewInfo, position == i, isFling, isDrag);
                    fragments.add(fragment);
                } else if (imageViewInfo.imageIsVideo()) {
                    fragment = MediaVideoFragment.newInstance(imageViewInfo, position == i, isFling, isDrag);
                    fragments.add(fragment);
                    videoCount++;
                } else if (imageViewInfo.imageIsGif()) {
                    fragment = GifFragment.newInstance(thumbViewInfos.get(i));
                    fragments.add(fragment);
                } else {
                    fragment = PhotoPreviewFragment
                            .newInstance(clazz, thumbViewInfos.get(i), position == i, isFling, isDrag);
                    fragments.add(fragment);
                }
            }

            // allowSave is true only when every item is a video. For example, two videos give
            // true, while a video plus a photo give false; an empty list also gives true, because
            // 0 equals 0.
            if (videoCount == size) {
                allowSave = true;
            } else {
                allowSave = false;
            }
        }
    }

    /**
     * Subclass hook; returning 0 keeps activity_image_preview_photo.
     */
    public int getLayoutId() {
        return 0;
    }

    @SuppressLint("StringFormatMatches")
    private void initViews() {

        viewPager = findViewById(R.id.viewPager);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        // onPageSelected is called directly because this activity registers as a listener only
        // further down, so the first page would otherwise never be processed. countText is still
        // null at that point, so the counter is set separately below.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        onPageSelected(currentPosition);
        // Keeps up to three pages on each side of the current one attached, so their fragments
        // survive nearby swipes.
        viewPager.setOffscreenPageLimit(3);
        bannerView = findViewById(R.id.bezierBannerView);
        countText = findViewById(R.id.ltAddDot);

        saveButton = findViewById(R.id.btn_save);
        shareButton = findViewById(R.id.btn_share);

        if (allowSave) {
            // Both views must be found for either one's visibility to change.
            if (saveButton != null && shareButton != null) {
                saveButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }
        } else {
            if (saveButton != null && shareButton != null) {
                saveButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }
        }

        progressBar = findViewById(R.id.top_progress);

        if (indicatorType == GPreviewBuilder.IndicatorType.Dot) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.attachViewPager(viewPager);
            viewPager.addOnPageChangeListener(this);
        } else if (thumbViewInfos == null || thumbViewInfos.isEmpty()) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            // The position is 1-based for display; for example, position 0 of 5 items passes 1 and
            // 5 to string_count.
            countText.setText(getString(R.string.string_count, currentPosition + 1, thumbViewInfos.size()));
            // The activity registers itself as a page listener here and also in Dot mode.
            viewPager.addOnPageChangeListener(this);
        }

        // With a single item and isShow false, both indicators are hidden whatever the indicator
        // type.
        if (fragments.size() == 1 && !showIndicator) {
            bannerView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
        // Waits for the first layout pass so the current fragment's view exists before
        // onEnterPreview runs. The listener removes itself so it fires once, and an out-of-range
        // position skips the call.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (currentPosition >= fragments.size() || currentPosition < 0) {
                    return;
                }
                fragments.get(currentPosition).onEnterPreview();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrent();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        // A null list or a single item hides the counter even in counter mode.
        if (thumbViewInfos == null || thumbViewInfos.size() == 1) {
            countText.setVisibility(View.GONE);
        }

    }

    private void showShareDialog() {
        // The click listener is installed first, and shareMode is then chosen from the current
        // item before the sheet is shown.
        final ShareSheet shareSheet = new ShareSheet(GPreviewActivity.this);
        shareSheet.addFirstOptions(ShareItem.getBasicShareItems());
        shareSheet.setOnItemClickListener(new ShareSheet.ItemClickListener() {
            @Override
            public void onItemClick(final int type) {
                // The item is read when the click happens, so it is whichever page is current at
                // that moment.
                final IThumbViewInfo thumbViewInfo = thumbViewInfos.get(currentPosition);

                // In mode 2, types 1, 2, 4 and 5 share the post by id through PostOperator, type
                // 18 copies the post URL, and the media path below is skipped for every type.
                if (shareMode == 2) {
                    switch (type) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            PostOperator.shareToPlatform(GPreviewActivity.this, thumbViewInfo.getPostId(), type);
                            break;
                        case 18:
                            String link = ApiUrls.getPostUrl(thumbViewInfo.getPostId());
                            ClipboardUtil.copy(link);
                            ToastUtil.show("已复制链接");
                            break;
                        default:
                            break;
                    }
                    return;
                }

                final ServerImageBean imageBean = thumbViewInfos.get(currentPosition).getServerImageBean();
                String url = thumbViewInfos.get(currentPosition).getUrl();
                // The URL depends on the target. Type 1 always uses the full image URL, while
                // types 2 and 4 switch to it only for GIFs. Type 5 uses the builder variant for
                // GIFs and the full image URL otherwise. Type 18 copies the current URL and returns.
                switch (type) {
                    case 1:
                        url = ImageUrlBuilder.getImageUrl(imageBean.id);
                        break;
                    case 2:
                    case 4:
                        if (imageBean.imageIsGif()) {
                            url = ImageUrlBuilder.getImageUrl(imageBean.id);
                        }
                        break;
                    case 5:
                        if (imageBean.imageIsGif()) {
                            url = ImageUrlBuilder.buildImage(imageBean.id, true).getUrl();
                        } else {
                            url = ImageUrlBuilder.getImageUrl(imageBean.id);
                        }
                        break;
                    case 18:
                        ClipboardUtil.copy(url);
                        ToastUtil.show("已复制");
                        return;
                    default:
                        break;
                }

                // Negative types and items that are not ImageViewInfo stop here, after the URL has
                // been chosen but before anything is downloaded or reported.
                if (type < 0 || !(thumbViewInfo instanceof ImageViewInfo)) {
                    return;
                }
                final String thumbUrl = thumbViewInfo.getThumbUrl();
                // A final holder lets the anonymous callbacks share files that are only filled in
                // later on the download thread.
                final ShareFiles files = new ShareFiles();
                // For non-video items, the encoded bytes of url are fetched through Fresco on the
                // cache thread pool while the HUD is shown. Videos go to downloadVideo instead,
                // just as they do when saved.
                if (!thumbViewInfo.getServerImageBean().imageIsVideo()) {
                    ProgressHud.show(GPreviewActivity.this);
                    Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(url), true).subscribe(new FileCacheDataSource(Uri.parse(url)) {
                        @Override
                        protected void onProgress(int progress) {
                            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                                @Override
                                public void call() {
                                }
                            });
                        }

                        @Override
                        protected void onDownloaded(final File file) {
                            // Runs on the executor. The thumbnail bitmap is decoded at 100 by 100
                            // from the cached thumbUrl file, while the file that is shared is the
                            // downloaded one at url.
                            files.cacheFile = CommonEventRegistrar.getCachedFile(ImageRequest.fromUri(thumbUrl));
                            files.downloadedFile = file;
                            files.thumbnail = BitmapUtils.decodeThumbnail(files.cacheFile.getAbsolutePath(), 100, 100);
                            // Sharing runs on the main thread. A GIF under type 2 goes through
                            // shareBitmap and everything else through shareImage; exceptions are
                            // only printed, and the HUD is dismissed in both cases.
                            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                                @Override
                                public void call() {
                                    try {
                                        if (type == 2 && imageBean.imageIsGif()) {
                                            ShareManager
                                                    .getInstance()
                                                    .shareBitmap(type, GPreviewActivity.this, files.thumbnail,
                                                            files.downloadedFile.getAbsolutePath());
                                        } else {
                                            ShareManager
                                                    .getInstance()
                                                    .shareImage(type, GPreviewActivity.this, files.thumbnail,
                                                            files.downloadedFile.getAbsolutePath());
                                        }
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                    ProgressHud.dismiss(GPreviewActivity.this);
                                }
                            });
                        }

                        @Override
                        protected void onFailed(Throwable throwable) {
                            // A failure is logged and reported, and the HUD dismissal and failure
                            // toast are posted to the main thread.
                            Logger.e(throwable);
                            ErrorReporter.report(throwable);
                            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                                @Override
                                public void call() {
                                    ProgressHud.dismiss(GPreviewActivity.this);
                                    ToastUtil.show("分享失败");
                                }
                            });
                        }
                    }, cn.galbelor.zuiyouLite.common.cache.CacheConfig.getThreadPool().getExecutor());
                } else {
                    downloadVideo(thumbViewInfo.getServerImageBean());
                }
                // This is reported for every non-negative type other than 18 on an ImageViewInfo,
                // whether or not the download later succeeds.
                ShareReporter.getInstance().reportShare(
                        thumbViewInfo.getOwnerType(),
                        thumbViewInfo.getPostId(),
                        thumbViewInfo.getReviewId(),
                        getMediaType(thumbViewInfo.getServerImageBean()),
                        thumbViewInfo.getServerImageBean().id,
                        "mediabrowse",
                        type
                );
            }
        });

        IThumbViewInfo viewInfo = thumbViewInfos.get(currentPosition);
        // A null item or bean returns before the sheet is shown, leaving shareMode unchanged.
        if (viewInfo == null || viewInfo.getServerImageBean() == null) return;
        if (viewInfo.getServerImageBean().imageIsGif() || viewInfo.getServerImageBean().imageIsGifMp4()) {
            shareMode = 2;
        } else if (!sharePost) {
            shareMode = 1;
        } else {
            // let the user pick the share mode
            shareSheet.showShareOptions(new ShareSheet.ShareCallback() {
                @Override
                public void onSelect(int index) {
                    shareMode = index;
                }
            });
        }

        shareSheet.show(true);
    }

    /**
     * The video check comes first, so a video maps to 3, a GIF or GIF-MP4 to 2, and anything else
     * to 1.
     */
    private int getMediaType(ServerImageBean serverImageBean) {
        if (serverImageBean.imageIsVideo()) return 3;
        else if (serverImageBean.imageIsGifMp4() || serverImageBean.imageIsGif()) return 2;
        return 1;
    }

    /**
     * Written on the executor thread, then read by the main-thread action scheduled after those
     * writes.
     */
    class ShareFiles {
        File cacheFile;
        File downloadedFile;
        Bitmap thumbnail;
    }


    /**
     * Uses the pager's current item rather than currentPosition. An item that is not ImageViewInfo
     * returns after the save button has already been hidden.
     */
    private void saveCurrent() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < 0 || currentItem > thumbViewInfos.size()) return;
        // The save button stays hidden until onFileExists fires for the bean attached in
        // onPageSelected, or until a video turns out to have no download URL.
        saveButton.setVisibility(View.INVISIBLE);

        IThumbViewInfo thumbViewInfo = thumbViewInfos.get(currentItem);
        if (!(thumbViewInfo instanceof ImageViewInfo)) return;
        ImageViewInfo fragment = (ImageViewInfo) thumbViewInfo;
        if (fragment.imageIsVideo()) {
            downloadVideo(thumbViewInfo.getServerImageBean());
        } else {
            downloadImage(thumbViewInfo.getServerImageBean());
        }

    }

    /**
     * The first call hides the counter, or the banner when countText is null, and hands the exit
     * to the current fragment's onExitPreview. An index past the list finishes the activity
     * directly.
     */
    public void exitPreview() {
        if (exiting) {
            finish();
            return;
        }
        exiting = true;
        int index = viewPager.getCurrentItem();
        if (index < thumbViewInfos.size()) {
            BasePreviewFragment fragment = fragments.get(index);
            if (countText != null) {
                countText.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.GONE);
            }


            fragment.onExitPreview();

        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // GIF items finish at once, with no fragment exit. The size check keeps the index in
        // range, and the cast assumes every item is an ImageViewInfo.
        if (thumbViewInfos != null && thumbViewInfos.size() > currentPosition
                && ((ImageViewInfo) thumbViewInfos.get(currentPosition)).imageIsGif()) {
            finish();
            return;
        }
        exitPreview();
    }

    private void downloadImage(ServerImageBean serverImageBean) {
        // Max 100 matches the progress values delivered to the callback attached in
        // onPageSelected.
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);

        MediaDownloader.download(serverImageBean);
    }

    private void downloadVideo(ServerImageBean serverImageBean) {

        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);

        // The file is downloaded only when a watermarked video URL is present. The progress bar is
        // hidden again when the toast is shown instead.
        if (serverImageBean != null && serverImageBean.videoBean != null && !TextUtils.isEmpty(serverImageBean.videoBean.urlWithWM)) {
            MediaDownloader.download(serverImageBean);
        } else {
            ToastUtil.show("该视频未提供下载地址");
            progressBar.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // The system close animation is disabled here, matching the zero transition used in
        // onCreate.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (countText != null) {
            countText.setText(getString(R.string.string_count, position + 1, thumbViewInfos.size()));
        }
        this.currentPosition = position;
        viewPager.setCurrentItem(currentPosition, true);
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (BasePreviewFragment fragment : fragments) {
            fragment.onPageUnselected();
        }

        ServerImageBean bean = thumbViewInfos.get(position).getServerImageBean();
        ImageViewReporter.getInstance().switchRecord(bean.id, bean.imageIsGif() || bean.imageIsGifMp4());

        // A callback is attached for the bean of each selected page. onProgress posts setProgress
        // to the main thread and returns true only while progressBar exists; onFileExists hides
        // the bar and shows the save button again.
        MediaDownloader.attachListener(bean, new MediaDownloader.DownloadCallback() {
            @Override
            public boolean onProgress(long id, long total, final int progress, long max) {
                if (progressBar != null) {
                    AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                        @Override
                        public void call() {
                            if (progressBar != null)
                                progressBar.setProgress(progress);
                        }
                    });
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFileExists(long id) {
                // Once the activity is finishing, the callback returns false without touching any
                // views.
                if (isFinishing()) {
                    return false;
                }
                Logger.log(TAG, "complete");
                if (saveButton != null) {
                    progressBar.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Serves the prebuilt fragments by index, so getItem never creates one. getCount returns 0
     * once onDestroy has nulled fragments, and destroyItem only delegates to FragmentPagerAdapter.
     */
    private class PreviewPagerAdapter extends FragmentPagerAdapter {

        PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public BasePreviewFragment getFragmentAt(int index) {
            return fragments.get(index);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
