/*
 * Shows one self-served feed ad in the post list and handles taps on it. bindCover takes the ad
 * info from a SelfFeedAdWrap and stores it in adInfo and mode. It loads the cover image, shows or
 * hides the video player, and dims and then fades in the download button. bindClickViews captures
 * its own reference to the same ad info in closures. Those closures route taps by open_type to a
 * landing page, an external URL, an app invocation, or an APK download or launch. The downloading
 * flag is shared by the click handlers and DownloadTaskListener, and reportImpression reattaches
 * that listener to an existing download of the ad's URL.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import skin.base.res.core.SkinManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ad.AdJZVideoPlayer;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.ad.landpage.LandPageVideoWebActivity;
import cn.galbelor.zuiyouLite.ad.tracking.AdTrackerFactory;
import cn.galbelor.zuiyouLite.common.network.NetworkMonitor;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.download.DownloadHelper;
import cn.galbelor.zuiyouLite.download.DownloadManager;
import cn.galbelor.zuiyouLite.download.autodownload.ApkHelper;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.solvevio.advertisement.selfsupport.adbasic.implSelf.SelfFeedAdWrap;
import com.solvevio.advertisement.selfsupport.tracker.AdClickTracker;

import java.util.List;

public class SelfNewAdItemHolder extends SdkAdItemHolder {

    @BindView(R.id.ad_video_player)
    AdJZVideoPlayer jzVideoPlayer;
    /**
     * Created on the first bindCover and reused afterwards. It fades the download button from 0.2
     * to full alpha over 800 ms, after a 3000 ms delay.
     */
    ObjectAnimator alphaAnimator;
    /**
     * Set by every bindCover that reaches a SelfFeedAdWrap, even to null. It is read by
     * updateDownloadLayout, the dialog, attachDownloadListener and the download callbacks.
     */
    InMobiAdInfo adInfo;
    /**
     * The ad's display mode, except that mode 1 becomes 0 when the ad has no video URL. playVideo
     * starts playback only when this is 1.
     */
    int mode = 0;
    /**
     * Stays -1 until attachDownloadListener runs, which sets 0 when the ad has no download URL.
     */
    private int downloadId = -1;
    /**
     * True from the first progress callback until a retry, error or completion, and reset to false
     * by each bindCover. While it is true, a download-button tap pauses the download instead of
     * starting one.
     */
    private boolean downloading;
    /**
     * The one listener this holder keeps registered with DownloadManager. Each replacement first
     * removes the previous listener.
     */
    private DownloadManager.DownloadListener2 downloadListener;
    @BindView(R.id.media_container)
    FrameLayout media_container;
    @BindView(R.id.ad_image)
    WebImageView webImageView;

    /**
     * Receives the tapped view together with the fixed position code its PositionClickListener was
     * built with.
     */
    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Adapts a plain View click to ItemClickListener by adding a constant position code.
     */
    class PositionClickListener implements View.OnClickListener {
        private ItemClickListener listener;
        private int position;

        public PositionClickListener(int position, ItemClickListener listener) {
            this.position = position;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            this.listener.onItemClick(view, this.position);
        }
    }

    public SelfNewAdItemHolder(Activity activity, ViewGroup viewGroup) {
        // applyCoverTint dereferences webImageView and media_container, so both must already be
        // bound when the super constructor returns.
        super(activity, R.layout.layout_self_ad_item, viewGroup);
        applyCoverTint();
    }

    /**
     * Overlays the skin's cover-layer color on the ad image, and sets the same color as the media
     * container's foreground.
     */
    private void applyCoverTint() {
        this.webImageView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        this.media_container.setForeground(SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model));
    }

    @Override
    public void bindClickViews(AdBasicInfo adBasicInfo, List<View> topClickables, List<View> downloadItems) {
        // Only a SelfFeedAdWrap with non-null ad info gets new listeners. In any other case the
        // views keep whatever listeners they already had.
        if (adBasicInfo == null || !(adBasicInfo.adCore instanceof SelfFeedAdWrap)) {
            return;
        }
        final InMobiAdInfo inMobiAdInfo = ((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo;
        if (inMobiAdInfo == null) {
            return;
        }
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The landing page receives the first video URL only for a mode 1 ad that has one.
                // Otherwise it receives an empty string.
                String videoUrl = "";
                if (inMobiAdInfo.mode == 1 && inMobiAdInfo.video_urls != null && !inMobiAdInfo.video_urls.isEmpty()) {
                    videoUrl = inMobiAdInfo.video_urls.get(0);
                }
                // open_type selects the action. 0 opens the landing page. 1 opens the landing page
                // or downloads or launches the app. 2 views open_url. 3 invokes invoke_url and
                // falls back to open_url. 4 invokes invoke_url and falls back to the landing page.
                // Each branch first reports the click with a type code (3, 4, 1, 2, 2). Any other
                // value does nothing.
                if (inMobiAdInfo.open_type == 0) {
                    AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onAdClick(inMobiAdInfo, "feed", 3, position, null);
                    // The itemView check guards the getContext call below. When there is no
                    // landing page, the click shows a toast and nothing opens.
                    if (!inMobiAdInfo.hasLandPage() || SelfNewAdItemHolder.this.itemView == null) {
                        ToastUtil.show("打开连接不存在！");
                        return;
                    }
                    LandPageVideoWebActivity.start(SelfNewAdItemHolder.this.itemView.getContext(), videoUrl, inMobiAdInfo);
                } else if (inMobiAdInfo.open_type == 1) {
                    AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onAdClick(inMobiAdInfo, "feed", 4, position, null);
                    // Without a landing page the tap acts on the app itself. An installed package
                    // is launched. Otherwise, a download is confirmed by dialog when a URL exists,
                    // no download is running and the network is up. A tap during a running
                    // download is ignored.
                    if (!inMobiAdInfo.hasLandPage() || SelfNewAdItemHolder.this.itemView == null) {
                        if (!ApkHelper.isPackageInstalled(inMobiAdInfo.pkg_name)) {
                            if (TextUtils.isEmpty(inMobiAdInfo.download_url)) {
                                ToastUtil.show("下载链接为空！");
                            } else if (!SelfNewAdItemHolder.this.downloading) {
                                if (NetworkMonitor.isConnected()) {
                                    SelfNewAdItemHolder.this.showDownloadDialog();
                                } else {
                                    ToastUtil.show("网络连接不可用");
                                }
                            }
                        } else {
                            ApkHelper.launchApp(inMobiAdInfo.pkg_name);
                        }
                    } else {
                        LandPageVideoWebActivity.start(SelfNewAdItemHolder.this.itemView.getContext(), videoUrl, inMobiAdInfo);
                    }
                } else if (inMobiAdInfo.open_type == 2) {
                    AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onAdClick(inMobiAdInfo, "feed", 1, position, null);
                    if (TextUtils.isEmpty(inMobiAdInfo.open_url)) {
                        ToastUtil.show("打开连接不存在！");
                        return;
                    }
                    // If startActivity throws, for example because no activity handles the URL,
                    // the exception is swallowed and nothing is shown.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(inMobiAdInfo.open_url));
                        if (SelfNewAdItemHolder.this.itemView != null) {
                            SelfNewAdItemHolder.this.itemView.getContext().startActivity(intent);
                        }
                    } catch (Exception unused) {
                    }
                } else if (inMobiAdInfo.open_type == 3) {
                    AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onAdClick(inMobiAdInfo, "feed", 2, position, null);
                    if (TextUtils.isEmpty(inMobiAdInfo.invoke_url)) {
                        ToastUtil.show("打开连接不存在！");
                        return;
                    }
                    try {
                        // If no activity resolves invoke_url, startActivity throws and the catch
                        // block falls back to open_url.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(inMobiAdInfo.invoke_url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SelfNewAdItemHolder.this.itemView.getContext().startActivity(intent);
                    } catch (Exception unused2) {
                        // the app could not be invoked, fall back to the open url
                        if (!TextUtils.isEmpty(inMobiAdInfo.open_url)) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(inMobiAdInfo.open_url));
                                SelfNewAdItemHolder.this.itemView.getContext().startActivity(intent);
                            } catch (Exception unused3) {
                            }
                        } else {
                            ToastUtil.show("打开应用失败");
                        }
                    }
                } else if (inMobiAdInfo.open_type == 4) {
                    AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onAdClick(inMobiAdInfo, "feed", 2, position, null);
                    if (TextUtils.isEmpty(inMobiAdInfo.invoke_url)) {
                        ToastUtil.show("打开连接不存在！");
                        return;
                    }
                    try {
                        // This is the same invoke attempt as type 3, but the fallback is the
                        // landing page rather than open_url.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(inMobiAdInfo.invoke_url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SelfNewAdItemHolder.this.itemView.getContext().startActivity(intent);
                    } catch (Exception unused4) {
                        // the app could not be invoked, fall back to the landing page
                        if (!inMobiAdInfo.hasLandPage() || SelfNewAdItemHolder.this.itemView == null) {
                            ToastUtil.show("打开连接不存在！");
                        } else {
                            LandPageVideoWebActivity.start(SelfNewAdItemHolder.this.itemView.getContext(), videoUrl, inMobiAdInfo);
                        }
                    }
                }
            }
        };
        // Positions passed to the click handler: 1 for the views in topClickables, 2 for the cover and for
        // a tap on a playing video, 3 for the download button of non-download ads.
        PositionClickListener topClickListener = new PositionClickListener(1, itemClickListener);
        final PositionClickListener coverClickListener = new PositionClickListener(2, itemClickListener);
        PositionClickListener downloadClickListener = new PositionClickListener(3, itemClickListener);
        // Every view in topClickables shares one listener that carries position 1.
        for (int i = 0; i < topClickables.size(); i++) {
            topClickables.get(i).setOnClickListener(topClickListener);
        }
        this.ad_cover.setOnClickListener(coverClickListener);
        // Taps on the player's lite_listener view act as follows. When the player is not playing,
        // it calls playVideo(true), which plays on any network but only in mode 1, and reports a
        // play click. When it is playing, the tap is handled as a cover click with position 2.
        this.jzVideoPlayer.findViewById(R.id.lite_listener).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SelfNewAdItemHolder.this.jzVideoPlayer.isPlaying()) {
                    SelfNewAdItemHolder.this.playVideo(true);
                    if (inMobiAdInfo != null) {
                        AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onClickPlay(inMobiAdInfo, "feed");
                        return;
                    }
                    return;
                }
                coverClickListener.onClick(SelfNewAdItemHolder.this.jzVideoPlayer);
            }
        });
        this.jzVideoPlayer.setAdJZVideoPlayerListener(new AdJZVideoPlayer.AdJZVideoPlayerListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onVideoReady() {
                // The video is muted unless the config enables feed auto voice, in which case it
                // is unmuted.
                if (SelfNewAdItemHolder.this.jzVideoPlayer != null
                        && !AdConfigManager.getInstance().isFeedHardAutoVoice()) {
                    SelfNewAdItemHolder.this.jzVideoPlayer.setMute(true);
                } else {
                    SelfNewAdItemHolder.this.jzVideoPlayer.setMute(false);
                }
            }
        });
        // Download ads (open_type 1) get their own button handler instead of position code 3. It
        // pauses a running download, launches an installed app, or starts a download with no
        // confirmation dialog. It reports the click with codes 4 and 3 after a start, a launch or
        // an offline toast, but not after a pause or an empty URL.
        if (inMobiAdInfo.open_type == 1) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SelfNewAdItemHolder.this.downloading) {
                        DownloadManager.pause(inMobiAdInfo.download_url);
                        return;
                    }
                    if (!ApkHelper.isPackageInstalled(inMobiAdInfo.pkg_name)) {
                        if (TextUtils.isEmpty(inMobiAdInfo.download_url)) {
                            ToastUtil.show("下载链接为空！");
                            return;
                        } else if (NetworkMonitor.isConnected()) {
                            SelfNewAdItemHolder.this.startDownload(inMobiAdInfo);
                        } else {
                            ToastUtil.show("网络连接不可用");
                        }
                    } else {
                        ApkHelper.launchApp(inMobiAdInfo.pkg_name);
                    }
                    AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onAdClick(inMobiAdInfo, "feed", 4, 3, null);
                }
            };
            this.download.setOnClickListener(onClickListener);
            this.downloadMainLayout.setOnClickListener(onClickListener);
        } else {
            this.download.setOnClickListener(downloadClickListener);
            this.downloadMainLayout.setOnClickListener(downloadClickListener);
        }
    }

    @Override
    public void bindCover(AdBasicInfo adBasicInfo, SimpleDraweeView simpleDraweeView) {
        if (adBasicInfo == null || !(adBasicInfo.adCore instanceof SelfFeedAdWrap)) {
            return;
        }
        InMobiAdInfo inMobiAdInfo = ((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo;
        // adInfo is assigned before the null check, so a bind with no ad info clears the previous
        // item's ad from this holder.
        this.adInfo = inMobiAdInfo;
        if (inMobiAdInfo == null) {
            return;
        }
        this.mode = inMobiAdInfo.mode;
        // A mode 1 ad without a video URL is shown as an image ad, as its click handler and
        // landing page treat it.
        if (this.mode == 1 && (inMobiAdInfo.video_urls == null || inMobiAdInfo.video_urls.isEmpty())) {
            this.mode = 0;
        }
        if (inMobiAdInfo.img_urls != null && !inMobiAdInfo.img_urls.isEmpty()) {
            String imageUrl = inMobiAdInfo.img_urls.get(0);
            if (!TextUtils.isEmpty(imageUrl)) {
                // Only the first image URL is used. The cover is center-cropped at a 1.78
                // width-to-height ratio, roughly 16:9.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build();
                simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                simpleDraweeView.setImageRequest(imageRequest);
                simpleDraweeView.setAspectRatio(1.78f);
            }
        }
        // Mode 1 loads the first video URL. Mode 0 hides the player, and
        // any other mode leaves its visibility unchanged.
        if (this.mode == 1) {
            this.jzVideoPlayer.setVisibility(View.VISIBLE);
            this.jzVideoPlayer.setInMobiAdInfo(inMobiAdInfo);
            // The player gets the first video URL and this holder's adapter position. The list of
            // video URLs is non-empty here because the mode was downgraded otherwise.
            this.jzVideoPlayer.setUp(this.adInfo.video_urls.get(0), getAdapterPosition());
        } else if (this.mode == 0) {
            this.jzVideoPlayer.setVisibility(View.GONE);
        }
        // This runs on every bind that has ad info, and passes the ad's callback object and
        // impression URLs.
        AdClickTracker.getInstance().track(this.adInfo.mCallbackHitter, this.adInfo.impression_urls);
        // The animator is built once; later binds cancel a running fade before starting it again.
        // Setting alpha to 0.2 after start keeps the button dim through the 3000 ms start delay,
        // after which it fades to full over 800 ms.
        if (this.alphaAnimator == null) {
            this.alphaAnimator = ObjectAnimator.ofFloat(this.download, "alpha", 0.2f, 1.0f);
            this.alphaAnimator.setDuration(800L);
            this.alphaAnimator.setStartDelay(3000L);
        } else {
            this.alphaAnimator.cancel();
        }
        this.alphaAnimator.start();
        this.download.setAlpha(0.2f);
        this.download.setVisibility(View.VISIBLE);
        // An empty package name or an uninstalled package shows the ad's own button text. An
        // installed package shows the already-downloaded label.
        if (TextUtils.isEmpty(inMobiAdInfo.pkg_name) || !ApkHelper.isPackageInstalled(inMobiAdInfo.pkg_name)) {
            setDownloadText(this.adInfo.buttonText, null);
        } else {
            setDownloadText("已下载", null);
        }
        // Each bind starts not downloading. attachDownloadListener reattaches to a running download
        // once the impression is reported.
        this.downloading = false;
    }

    /**
     * Does nothing; the ad image is loaded in bindCover instead.
     */
    @Override
    public void bindImage(PostDataBean postDataBean) {
    }

    @Override
    public void updateDownloadLayout() {
        super.updateDownloadLayout();
        // This reads adInfo without a null check, so it relies on bindCover having set a non-null
        // ad. Download ads then show the download button and hide the next button, after the
        // parent's layout update.
        if (this.adInfo.open_type == 1) {
            this.downloadLayoutButtonDownload.setVisibility(View.VISIBLE);
            this.downloadLayoutButtonNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadMedia(PostDataBean postDataBean, boolean forcePlay) {
        // This always asks for play on any network; forcePlay is not consulted. playVideo still
        // plays only in mode 1.
        playVideo(true);
    }

    @Override
    public void stopMedia(PostDataBean postDataBean) {
        pauseVideo();
    }

    public void pauseVideo() {
        if (this.jzVideoPlayer != null) {
            this.jzVideoPlayer.pause();
        }
    }

    @Override
    public View getMediaView() {
        return this.media_container;
    }

    /**
     * Does nothing while JZVideoPlayerManager.getPlaybackController() returns non-null or mode is not 1. Otherwise it restarts playback
     * on Wi-Fi, or on any network when anyNetwork is true.
     */
    public void playVideo(boolean anyNetwork) {
        if (JZVideoPlayerManager.getPlaybackController() != null || this.mode != 1) {
            return;
        }
        if ((NetworkMonitor.isWifi() || anyNetwork) && this.jzVideoPlayer != null) {
            this.jzVideoPlayer.restart();
        }
    }

    /**
     * The ad was marked not interesting: a playing video ad is paused.
     */
    public void onAdDisliked() {
        if (this.mode == 1 && this.jzVideoPlayer != null && this.jzVideoPlayer.isPlaying()) {
            this.jzVideoPlayer.pause();
        }
    }

    @Override
    public void reportImpression() {
        super.reportImpression();
        // After the parent reports the impression, this holder reconnects to any existing download
        // of the ad's URL.
        attachDownloadListener();
    }

    private void attachDownloadListener() {
        String downloadUrl;
        // Only download ads (open_type 1) with a non-empty download URL get a listener. Every
        // other case sets downloadId to 0.
        if (this.adInfo != null && this.adInfo.open_type == 1) {
            downloadUrl = this.adInfo.download_url;
        } else {
            downloadUrl = null;
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            this.downloadId = DownloadHelper.getTaskId(downloadUrl);
            // Removing the previous listener first keeps only one listener from this holder
            // registered, so callbacks are not applied twice.
            if (this.downloadListener != null) {
                DownloadManager.removeListener(this.downloadListener);
            }
            this.downloadListener = new DownloadTaskListener();
            // resume is given the URL, the package name and the new listener. Its callbacks update
            // the button text and the downloading flag.
            DownloadManager.resume(downloadUrl, this.adInfo.pkg_name, this.downloadListener);
            return;
        }
        this.downloadId = 0;
    }

    @Override
    public void onItemHidden() {
        // When the item is hidden, the listener is unregistered, the fade is stopped and full
        // opacity is restored, so the button is not left dim.
        super.onItemHidden();
        if (this.downloadListener != null) {
            DownloadManager.removeListener(this.downloadListener);
        }
        if (this.alphaAnimator != null) {
            this.alphaAnimator.cancel();
        }
        if (this.download != null) {
            this.download.setAlpha(1.0f);
        }
    }

    private void startDownload(InMobiAdInfo inMobiAdInfo) {
        if (inMobiAdInfo == null) {
            return;
        }
        String downloadUrl = inMobiAdInfo.download_url;
        if (this.downloadListener != null) {
            DownloadManager.removeListener(this.downloadListener);
        }
        // The download click is reported before the task is queued and started.
        AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onDownloadClick(inMobiAdInfo, "feed", 1);
        DownloadManager.DownloadListener2 downloadListener = new DownloadTaskListener();
        this.downloadListener = downloadListener;
        // show the downloading state at 0% before the task reports progress
        downloadListener.onProgress(this.downloadId, 0L, 1L, 0);
        // The task is registered with the ad info and the "feed" source. The download then starts
        // under the name from getDownloadName, using the same listener.
        DownloadManager.putTask(new DownloadManager.DownloadTask(downloadUrl, inMobiAdInfo, "feed"));
        DownloadManager.download(downloadUrl, getDownloadName(inMobiAdInfo), this.downloadListener);
        showDownloadingState();
    }

    public String getDownloadName(InMobiAdInfo inMobiAdInfo) {
        String name;
        if (inMobiAdInfo == null) {
            return "";
        }
        // The base name is the member's name when there is a member, and the ad text otherwise.
        if (inMobiAdInfo.member != null) {
            name = inMobiAdInfo.member.name;
        } else {
            name = inMobiAdInfo.text;
        }
        try {
            String urlMd5 = com.liulishuo.filedownloader.util.FileDownloadUtils.md5(com.liulishuo.filedownloader.util.FileDownloadUtils.formatString("%s",
                    new Object[]{inMobiAdInfo.download_url}));
            // For example, a digest starting with "abcde12" gives the name followed by "abcde". A
            // digest of 7 or fewer characters leaves the name alone, and so does any exception
            // thrown while hashing.
            return urlMd5.length() > 7 ? name + urlMd5.substring(0, 5) : name;
        } catch (Throwable unused) {
            return name;
        }
    }

    private void showDownloadDialog() {
        // The dialog needs adInfo from bindCover. Without it, no dialog is shown.
        if (this.adInfo == null) {
            return;
        }
        // The title shows the member name, or the ad text when there is no member. The icon shows
        // the member avatar, and the message shows the ad text. Title, icon and message views that
        // are not in the layout are skipped.
        View contentView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_self_ad_download, null, false);
        final ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(this.activity).setContentView(contentView).build();
        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(this.adInfo.member != null ? this.adInfo.member.name : this.adInfo.text);
        }
        SimpleDraweeView iconView = (SimpleDraweeView) contentView.findViewById(R.id.icon);
        if (iconView != null && this.adInfo.member != null) {
            iconView.setImageURI(this.adInfo.member.avatar);
        }
        TextView messageView = (TextView) contentView.findViewById(R.id.dialog_msg);
        if (messageView != null) {
            messageView.setText(this.adInfo.text);
        }
        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports an ad close before dismissing the dialog. Confirm starts the
                // download and then dismisses it.
                AdTrackerFactory.createTracker(SelfNewAdItemHolder.this.adInfo.dsp_name).onAdClose(SelfNewAdItemHolder.this.adInfo, "feed");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelfNewAdItemHolder.this.startDownload(SelfNewAdItemHolder.this.adInfo);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Receives DownloadManager callbacks for the ad's download. Each callback returns true, and
     * progress, retry, error and completion write the holder's button text and downloading flag.
     * onDownloading and onPending change nothing.
     */
    private class DownloadTaskListener implements DownloadManager.DownloadListener2 {
        @Override
        public boolean onDownloading(int id, long soFarBytes, long totalBytes, int percent) {
            return true;
        }

        @Override
        public boolean onPending(int id) {
            return true;
        }

        @Override
        public boolean onProgress(int id, long soFarBytes, long totalBytes, int percent) {
            // For example, percent = 42 shows the downloading label followed by "42%". Only the first
            // progress event switches the layout to the downloading state.
            SelfNewAdItemHolder.this.setDownloadText("下载中 " + percent + "%", null);
            if (!SelfNewAdItemHolder.this.downloading) {
                // showDownloadingState runs only on the transition into downloading. Later
                // progress events only update the percentage text.
                SelfNewAdItemHolder.this.showDownloadingState();
            }
            SelfNewAdItemHolder.this.downloading = true;
            return true;
        }

        @Override
        public boolean onRetry(int id, long soFarBytes, long totalBytes, int percent) {
            // A retry shows the resume label and clears downloading, so the next tap starts the
            // download again instead of pausing it.
            SelfNewAdItemHolder.this.setDownloadText("继续下载", null);
            SelfNewAdItemHolder.this.downloading = false;
            return true;
        }

        @Override
        public boolean onError(int id, Throwable e) {
            // For download ads, an installed package shows the open label and an uninstalled one
            // shows the download label again. Other open types keep their current text.
            if (SelfNewAdItemHolder.this.adInfo.open_type == 1) {
                if (ApkHelper.isPackageInstalled(SelfNewAdItemHolder.this.adInfo.pkg_name)) {
                    SelfNewAdItemHolder.this.setDownloadText("打开", null);
                } else {
                    SelfNewAdItemHolder.this.setDownloadText("立即下载", null);
                }
            }
            SelfNewAdItemHolder.this.downloading = false;
            return true;
        }

        @Override
        public boolean onCompleted(int id) {
            // On completion, an installed package shows the open label and otherwise the install
            // label is shown. Other open types keep their current text.
            if (SelfNewAdItemHolder.this.adInfo.open_type == 1) {
                if (ApkHelper.isPackageInstalled(SelfNewAdItemHolder.this.adInfo.pkg_name)) {
                    SelfNewAdItemHolder.this.setDownloadText("打开", null);
                } else {
                    SelfNewAdItemHolder.this.setDownloadText("立即安装", null);
                }
            }
            SelfNewAdItemHolder.this.downloading = false;
            return true;
        }
    }
}
