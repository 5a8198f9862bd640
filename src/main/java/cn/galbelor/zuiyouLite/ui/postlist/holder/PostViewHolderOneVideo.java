/*
 * Binds a post whose first image is a video into a view holder. bindImage checks that image and
 * its entry in videoJsons, then bindVideo sizes the container, sets up the JZ player and may take
 * over a player that is already playing in the slide detail screen. setupVideoUrls collects the
 * candidate URLs into urlMap and hands them to the player. loadMedia and stopMedia start and stop
 * autoplay, and onPlayClick reports the play, shows the share icon and saves history. postData,
 * videoBean, urlMap and currentUrl are shared across these calls, and the static
 * JZVideoPlayerManager.playerInDetail flag links bindVideo with openDetail.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import cn.galbelor.zuiyouLite.R;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.data.post.ServerVideoBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.report.reporter.ReportDispatcher;
import cn.galbelor.zuiyouLite.report.reporter.ShareReporter;
import cn.galbelor.zuiyouLite.report.reporter.VideoPlayReporter2;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.components.log.Logger;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class PostViewHolderOneVideo extends PostViewHolder implements JZVideoPlayer.OnPlayClickListener {

    /**
     * Filled in by PostViewHolderOneVideo_ViewBinding; bindVideo sets its aspect ratio, and
     * getVideoContainer and getMediaView both return it.
     */
    @BindView(R.id.post_holder_video_container)
    AspectRatioFrameLayout videoContainer;
    /**
     * bindVideo can replace this with the shared first-floor player, so it is not always the
     * instance bound from the layout.
     */
    @BindView(R.id.post_holder_video_player)
    JZVideoPlayerStandard playerView;
    /**
     * Rebuilt on each setupVideoUrls call; playerView.setUp gets it, and startPlayback copies it
     * into the shared JZMediaManager instance.
     */
    private LinkedHashMap<String,String> urlMap;
    /**
     * Set only when a URL lands in the default slot; startPlayback falls back to
     * videoBean.originUrl when it is empty.
     */
    private String currentUrl;
    /**
     * The videoJsons entry found by setupVideoUrls; it may be null, and startPlayback does nothing
     * in that case.
     */
    private ServerVideoBean videoBean;
    /**
     * Registered on the player in bindContent. It only ever turns the share icon on; onPlayStop is
     * what hides it.
     */
    private JZVideoPlayerStandard.DurationListener durationListener = new JZVideoPlayerStandard.DurationListener() {
        @Override
        public void onDurationUpdate(long current, long duration) {

            // 公式: (<=50s && duration>=20s) || (>50s && duration>=2/5 current)
            if ((current <= 50 * 1000 && duration >= 20 * 1000)
                    || (current > 50 * 1000 && duration >= 2 * current / 5)) {
                // 条件符合 显示分享转发按钮
                postOperateView.setLastShareIconVisibility(true);
                // postData is null if bindImage cleared it or never assigned it.
                if (postData!= null) {
                    postData.hasLastShareIcon = true;
                }
            }
        }
    };
    @BindView(R.id.location_sign)
    View cityWide;
    @BindView(R.id.location)
    TextView cityWideContent;
    private PostDataBean postData;

    PostViewHolderOneVideo(View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void bindImage(final PostDataBean bean) {
        // Both images and videoJsons must be non-empty, otherwise the container is hidden.
        // postData is cleared on this path.
        if (bean.images == null || bean.images.isEmpty() || bean.videoJsons == null || bean.videoJsons.isEmpty()) {
            postData = null;
            videoContainer.setVisibility(View.GONE);
            return;
        }
        // postData is kept from here on even when a later check hides the container, so
        // onPlayClick and onShareClick can still use the bean.
        postData = bean;
        ServerImageBean imageBean = bean.images.get(0);
        // Only the first image is looked at; if it is not a video, nothing is played here.
        if (!imageBean.imageIsVideo() || bean.videoJsons == null || bean.videoJsons.size() == 0) {
            videoContainer.setVisibility(View.GONE);
            return;
        }
        // videoJsons is keyed by the image id as a decimal string, so id 123 looks up "123". The
        // result is stored on the image so bindVideo and reportVideoPlay can read it.
        imageBean.videoBean = bean.videoJsons.get(String.valueOf(imageBean.id));
        if (imageBean.videoBean == null) {
            videoContainer.setVisibility(View.GONE);
            return;
        }
        videoContainer.setVisibility(View.VISIBLE);
        bindVideo(bean, imageBean);

        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Returning true consumes the long press, so the menu opens without a click being sent
        // afterwards.
        videoContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(bean);
                return true;
            }
        });
    }

    /**
     * The location line is reset to hidden on every bind. It is shown only when no postExpressBean
     * can show for this fromType. Province P and city C give "P • C", a city alone gives "C", and
     * both null give an empty string, which leaves it hidden.
     */
    @Override
    protected void bindContent(PostDataBean bean) {
        super.bindContent(bean);

        cityWide.setVisibility(View.GONE);
        boolean has = bean.postExpressBean != null && bean.postExpressBean.canShow(fromType.fromValue);
        if (!has && bean.locationCityWideBean != null) {
            StringBuilder sb = new StringBuilder();
            if (bean.locationCityWideBean != null && bean.locationCityWideBean.province != null) {
                sb.append(bean.locationCityWideBean.province);
            }
            if (bean.locationCityWideBean != null && bean.locationCityWideBean.city != null) {
                if (bean.locationCityWideBean.province != null) {
                    sb.append(" • ");
                }
                sb.append(bean.locationCityWideBean.city);
            }
            String cwStr = sb.toString();
            if (!"".equals(cwStr)) {
                cityWide.setVisibility(View.VISIBLE);
                cityWideContent.setText(cwStr);
            }
        }

        // Registered on whichever player playerView holds at this point, which can be an adopted
        // first-floor player.
        playerView.setOnDurationListener(this.durationListener);
    }

    public ViewGroup getVideoContainer() {
        return videoContainer;
    }

    /**
     * The cover is the first coverUrls entry, or else an image URL built from the image id. A
     * landscape image of 1280x720 gives ratio 1.78 and vertical false. Any other size, including a
     * height of 0, gives ratio 1, so there is never a division by zero.
     */
    private void bindVideo(PostDataBean bean, ServerImageBean imageBean) {
        boolean vertical = true;
        String cover = "";
        if(imageBean.videoBean.coverUrls != null && !imageBean.videoBean.coverUrls.isEmpty()){
            cover = imageBean.videoBean.coverUrls.get(0);
        }else{
            cover = ImageUrlBuilder.buildImage(imageBean.id,imageBean,0).getUrl();
        }

        if (imageBean.width > imageBean.height && imageBean.height > 0) {
            vertical = false;
            this.videoContainer.setAspectRatio((float) imageBean.width / imageBean.height);
        } else {
            this.videoContainer.setAspectRatio(1);
        }

        // In the slide detail screen, the existing JZVideoPlayerManager.getFirstFloor() player for this video id is moved into
        // this container and replaces the playerView field. Setting JZVideoPlayerManager.playerInDetail makes later binds skip
        // this branch until openDetail resets it.
        if (itemView.getContext() instanceof ActivitySlideDetail && JZMediaManager.isPlaying()
                && JZVideoPlayerManager.getFirstFloor() != null && JZVideoPlayerManager.getFirstFloor().videoId == imageBean.id && !JZVideoPlayerManager.playerInDetail) {
            // When the playing player is not already ours, our own player is removed and the
            // playing one is moved into this container, so playback carries on without a restart.
            if (!playerView.equals(JZVideoPlayerManager.getFirstFloor())) {
                videoContainer.removeView(playerView);
                ViewGroup vp = (getVideoContainer());
                JZVideoPlayerManager.getFirstFloor().startDetailPlay(vp, itemView.getContext());
            }
            if (JZVideoPlayerManager.getFirstFloor() instanceof JZVideoPlayerStandard) {
                playerView = (JZVideoPlayerStandard) JZVideoPlayerManager.getFirstFloor();
            }
            JZVideoPlayerManager.playerInDetail = true;
        }
        // The adapter position and video id are passed so the player can tell which row and video
        // it belongs to.
        playerView.setVideoInfo(
                imageBean.videoBean.playCount,
                imageBean.danmuCount,
                imageBean.videoBean.videoDur,
                cover,
                vertical,
                imageBean.id,
                getAdapterPosition());
        playerView.setOnPlayClickListener(this);

        // Match-parent params make the player, adopted or not, fill the aspect-ratio container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(layoutParams);

        // URLs are set last, so setUp reaches whichever player playerView ended up holding.
        setupVideoUrls(bean, imageBean);
    }

    /**
     * isPrePlay is true from loadMedia and false from onPlayClick. Nothing is reported when
     * videoJsons is empty. Exceptions from the reporter are logged and swallowed, so a reporting
     * failure never reaches the play path.
     */
    private void reportVideoPlay(PostDataBean bean, ServerImageBean imageBean, boolean isPrePlay) {
        if (bean.videoJsons == null || bean.videoJsons.isEmpty()) {
            return;
        }

        if(imageBean.videoBean == null){
            imageBean.videoBean = bean.videoJsons.get(String.valueOf(imageBean.id));
        }

        try {
            VideoPlayReporter2.getInstance().startSession(new VideoPlayReporter2.PlayInfo(
                    imageBean.id,
                    bean.getId(),
                    0L,
                    bean.topic == null ? 0L : bean.topic.topicID,
                    isPrePlay,
                    imageBean.videoBean == null ? 0L : imageBean.videoBean.videoDur,
                    HolderCreator.getStatPage(fromType, navTag),
                    "post"));
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * If there is no videoJsons entry for this image, videoBean becomes null and urlMap and the
     * player keep their earlier setup.
     */
    private void setupVideoUrls(PostDataBean postDataBean, ServerImageBean imageBean) {
        ServerVideoBean bean = postDataBean.videoJsons.get(String.valueOf(imageBean.id));
        this.videoBean = bean;
        if(bean == null){
            return;
        }
        // The LinkedHashSet keeps the order in which URLs are first added and drops repeats. An
        // originUrl equal to a source URL therefore takes no extra slot.
        LinkedHashSet<String> urlList = new LinkedHashSet<>();
        // An exception while walking the sources is logged. The URLs gathered so far are kept, and
        // the top-level URLs are still appended.
        try {
            if (bean.sources != null && bean.sources.size() > 0) {
                for (ServerVideoBean.VideoSource source : bean.sources) {
                    if (source == null || source.urls == null || source.urls.size() == 0) {
                        continue;
                    }
                    for (ServerVideoBean.VideoUrl videoUrl : source.urls) {
                        if(videoUrl == null || TextUtils.isEmpty(videoUrl.url)){
                            continue;
                        }
                        urlList.add(videoUrl.url);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (!TextUtils.isEmpty(bean.originUrl)) {
            urlList.add(bean.originUrl);
        }

        if (!TextUtils.isEmpty(bean.urlExt)) {
            urlList.add(bean.urlExt);
        }

        if (!TextUtils.isEmpty(bean.urlsrc)) {
            urlList.add(bean.urlsrc);
        }

        // A dispatcher task is added on every call, so each loadMedia call adds another one.
        if (postDataBean != null && imageBean != null) {
            ReportDispatcher.getInstance().addTask(
                    postDataBean.postId,
                    0L,
                    imageBean.id,
                    "post",
                    imageBean.videoBean!=null?imageBean.videoBean.videoDur:0,
                    imageBean.videoBean!=null?imageBean.videoBean.originUrl:"");
        }

        // A new map each time, so slots from an earlier bind never linger.
        urlMap = new LinkedHashMap<>();

        int urlPos = 0;
        for (String item : urlList) {
            // Slots follow position, not field: positions 1, 2 and 3 map to src, origin and ext,
            // and anything past the fourth URL is dropped. Example: two source URLs plus originUrl
            // give default = first source, src = second source, origin = originUrl.
            switch (urlPos) {
                // continue skips urlPos++, so a skipped URL does not use slot 0 and the next one
                // is tried as default. Example: [x containing JZMediaManager.errorHost, y, z] gives default y and src
                // z. Only slot 0 applies this check.
                case 0:
                    // 含有 JZMediaManager.errorHost 的地址跳过，不计入位置
                    if(item != null && JZMediaManager.errorHost != null
                            && item.contains(JZMediaManager.errorHost)){
                        continue;
                    }
                    currentUrl = item;
                    urlMap.put("URL_KEY_DEFAULT",item);
                    break;
                case 1:

                    urlMap.put("src",item);
                    break;
                case 2:

                    urlMap.put("origin",item);
                    break;
                case 3:
                    urlMap.put("ext",item);
                    break;
            }

            urlPos++;
        }

        // The player gets the map, then the image's original size.
        playerView.setUp(urlMap, 1, "");
        playerView.setOriginVideoSize(imageBean.width, imageBean.height);
    }

    /**
     * Reports a user-started play for the first image, shows the share icon and saves the post to
     * history in the background.
     */
    @Override
    public void onPlayClick() {
        if (postData != null && postData.images!= null) {
            ServerImageBean imageBean = postData.images.get(0);
            reportVideoPlay(postData, imageBean, false);
            postOperateView.setLastShareIconVisibility(true);
            PostHistory.asyncSavePost(postData);
        }
    }

    /**
     * Hides the share icon that durationListener or onPlayClick turned on.
     */
    @Override
    public void onPlayStop() {
        postOperateView.setLastShareIconVisibility(false);
    }

    /**
     * Shares through PostOperator, then reports the share with the first image's id and the
     * holder's event source.
     */
    @Override
    public void onShareClick(int platform) {
        if (postData!= null) {
            ServerImageBean imageBean = postData.images.get(0);
            PostOperator.getInstance().sharePost(this.activity, this.postData, platform);
            ShareReporter.getInstance().reportShare("post", this.postData.getId(), 0L, 3, imageBean.id, HolderCreator.getEventSource(fromType), platform);
        }
    }

    /**
     * Acts only on posts with exactly one image, and only when autoplay is allowed or the user
     * tapped.
     */
    @Override
    public void loadMedia(PostDataBean bean, boolean click) {
        if(bean == null
                || bean.images == null
                || bean.images.size() == 0
                || bean.images.size() > 1){
            return;
        }

        //判断是否可以自动播放状态
        if (AutoPlayManager.getInstance().canAutoPlay() || click) {
            ServerImageBean imageBean = bean.images.get(0);
            if (imageBean.imageIsVideo()) {
                // Nothing is started while JZMediaManager.isPlaying() holds.
                if(JZMediaManager.isPlaying()){
                    return;
                }

                if(playerView == null){
                    return;
                }

                // URLs are rebuilt from the bean passed in before starting, so the player never
                // plays a URL left from an earlier bind. Looping is turned off before start.
                setupVideoUrls(bean, imageBean);
                JZMediaManager.setLooping(false);
                playerView.start(false);
                // Reported as a pre-play, unlike the report from onPlayClick.
                reportVideoPlay(bean,imageBean,true);
            }
        }
    }

    /**
     * Single-image posts only. For a video, every player is completed through completeAll;
     * otherwise only the media with this image id is stopped.
     */
    @Override
    public void stopMedia(PostDataBean bean) {
        if(bean == null
                || bean.images == null
                || bean.images.size() == 0
                || bean.images.size() > 1){
            return;
        }

        ServerImageBean imageBean = bean.images.get(0);
        if (imageBean.imageIsVideo()) {
            JZVideoPlayerManager.completeAll();
        }else{
            JZMediaManager.stopVideo(imageBean.id);
        }

    }

    @Override
    public View getMediaView() {
        return videoContainer;
    }

    /**
     * Does not start playback; it only pushes urlMap into the shared JZMediaManager and fills
     * currentUrl from originUrl if it is empty.
     */
    public void startPlayback(){
        if(videoBean == null){
            return;
        }

        if(TextUtils.isEmpty(currentUrl)){
            currentUrl = videoBean.originUrl;
        }

        if(urlMap != null && urlMap.size() > 0){
            JZMediaManager.instance().setUrlMap(urlMap);
        }
    }

    /**
     * Attaches a video bean to every image before opening. JZVideoPlayerManager.playerInDetail is cleared when JZVideoPlayerManager.getFirstFloor() holds this
     * first image's video, so bindVideo can take over that player again.
     */
    @Override
    protected void openDetail(final PostDataBean bean) {
        if(bean == null || bean.images == null || bean.images.size() == 0){
            return;
        }

        // Each image gets its videoJsons entry, which may be null. When videoJsons is null,
        // existing video beans are kept.
        for (ServerImageBean item : bean.images) {
            item.videoBean =  bean.videoJsons == null ? item.videoBean : bean.videoJsons.get(String.valueOf(item.id));
        }

        ServerImageBean imageBean = bean.images.get(0);
        if (JZMediaManager.isPlaying() && JZVideoPlayerManager.getFirstFloor() != null && JZVideoPlayerManager.getFirstFloor().videoId == imageBean.id) {
            JZVideoPlayerManager.playerInDetail = false;
        }

        super.openDetail(bean);
    }

}
