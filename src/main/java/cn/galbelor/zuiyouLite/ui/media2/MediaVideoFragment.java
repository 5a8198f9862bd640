/*
 * Plays one video item inside the media pager, with drag-to-zoom around the player. newInstance
 * packs the item and its flags into the arguments. onViewCreated reads them back, starts playback
 * if the page is visible, and starts a play-report session. Visibility changes from the pager
 * start or stop playback, and pause stops it and resets the URL choice. pickPlayUrl walks through
 * up to four URLs on the video bean and keeps its place in urlIndex, and the handler restarts
 * playback on messages 100 and 101.
 */
package cn.galbelor.zuiyouLite.ui.media2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.data.post.ServerVideoBean;
import cn.galbelor.zuiyouLite.report.reporter.VideoPlayReporter2;
import cn.galbelor.zuiyouLite.ui.preview.dragzoom.DragZoomLayout;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.fragment.BasePreviewFragment;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

public class MediaVideoFragment extends BasePreviewFragment {
    private FrameLayout rootView;
    private DragZoomLayout dragZoomLayout;
    private JZVideoPlayerStandard playerView;
    private Unbinder unbinder;

    private ImageViewInfo imageInfo;
    private ServerImageBean imageBean;
    private ServerVideoBean videoBean;
    private Handler handler;
    /**
     * Which of the four candidate URLs pickPlayUrl is on; it keeps its value after a successful
     * pick and goes back to 0 in onPause.
     */
    private int urlIndex = 0;
    private boolean isTransPhoto;
    private boolean isSingleFling;

    public static BasePreviewFragment newInstance(final ImageViewInfo imageViewInfo, boolean isTransPhoto, boolean isSingleFling, boolean isZoom) {
        MediaVideoFragment mediaVideoFragment = new MediaVideoFragment();
        Bundle bundle = new Bundle();
        // onViewCreated reads back key_item, is_trans_photo and isSingleFling; the zoom flag is
        // stored under isDrag.
        bundle.putParcelable("key_item", imageViewInfo);
        bundle.putBoolean("is_trans_photo", isTransPhoto);
        bundle.putBoolean("isSingleFling", isSingleFling);
        bundle.putBoolean("isDrag", isZoom);
        mediaVideoFragment.setArguments(bundle);

        return mediaVideoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_browse_video, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A Handler built without a looper argument uses the creating thread's looper, the main
        // thread here, so PlayHandler's restarts run on it.
        handler = new PlayHandler();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dragZoomLayout = view.findViewById(R.id.dragZoomLayout);
        playerView = view.findViewById(R.id.playerView);
        rootView = view.findViewById(R.id.rootView);

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        if (arguments != null) {
            isSingleFling = arguments.getBoolean("isSingleFling");
            imageInfo = arguments.getParcelable("key_item");
            imageBean = imageInfo.getServerImageBean();
            videoBean = imageBean.videoBean;
            playerView.setTag(imageInfo.getThumbUrl());
            // 不显示进入全屏的按钮
            playerView.fullscreenButton.setVisibility(View.GONE);
            isTransPhoto = arguments.getBoolean("is_trans_photo", false);
        }

        // Only the visible page plays on creation; the others wait for setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            playVideo();
        }

        setupDragZoomLayout(dragZoomLayout, rootView);
        dragZoomLayout.setThumbRect(imageInfo.getBounds());
        // Divides width by height as floats, so 720 by 1280 gives 0.5625 where integer division
        // would give 0.
        dragZoomLayout.setWidthAndHeightRatio((float) imageInfo.getServerImageBean().width / (float) imageInfo.getServerImageBean().height);
        sendVideoReport();

        // Looping is set through a static call on JZMediaManager rather than on this fragment's
        // player; onDestroyView turns it off only if this page was visible.
        JZMediaManager.setLooping(true);
    }

    private void sendVideoReport() {
        ServerImageBean imageBean = imageInfo.getServerImageBean();
        if (imageBean == null) {
            return;
        }

        // Any exception while building or starting the session, such as one from a missing video
        // bean, goes to ErrorReporter instead of being thrown.
        try {
            VideoPlayReporter2.PlayInfo playInfo = new VideoPlayReporter2.PlayInfo(
                    imageBean.id,
                    imageInfo.getPostId(),
                    imageInfo.getReviewId(),
                    0L,
                    false,
                    imageBean.videoBean.videoDur,
                    "userprofile",
                    "review");
            VideoPlayReporter2.getInstance().startSession(playInfo);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting urlIndex makes the next playVideo start again from the first URL.
        urlIndex = 0;
        if (getUserVisibleHint()) {
            stopVideo();
        }
        // Drops pending restart messages so that none run while paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (getUserVisibleHint()) {
            JZMediaManager.setLooping(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onViewCreated; videoBean is still null then, so playVideo returns at
        // once.
        if (isVisibleToUser) {
            playVideo();
        } else {
            stopVideo();
        }
    }

    @Override
    public void releaseResources() {

    }

    private void playVideo() {
        if (videoBean == null) {
            return;
        }

        String url = pickPlayUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show("未找到合适的视频播放地址");
            return;
        }

        playerView.setUp(url, 0, "");
        String imageID = ImageUrlBuilder.getImageUrl(imageBean.id);
        playerView.setVideoInfo(videoBean.playCount,
                imageBean.danmuCount,
                videoBean.videoDur,
                imageID,
                false,
                videoBean.thumbId,
                -1);

        playerView.start(false);
    }

    private void stopVideo() {
        // A static call through JZVideoPlayerManager, not tied to this fragment's player.
        JZVideoPlayerManager.completeAll();
    }

    /**
     * 选择一个播放地址
     */
    private String pickPlayUrl() {
        String result = "";
        // Tries urlExt, urlsrc, originUrl and then urlWithWM, moving on while the result is empty.
        // With urlExt empty and urlsrc set, urlIndex becomes 1 and urlsrc is returned. Index 3
        // returns urlWithWM even when it is empty, and playVideo then reports that with a toast.
        switch (urlIndex) {
            case 0:
                result = videoBean.urlExt;
                break;
            case 1:
                result = videoBean.urlsrc;
                break;
            case 2:
                result = videoBean.originUrl;
                break;
            case 3:
                result = videoBean.urlWithWM;
                return result;
        }
        if (TextUtils.isEmpty(result)) {
            urlIndex++;
            return pickPlayUrl();
        } else {
            return result;
        }
    }

    private class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both codes stop the players and call playVideo again, which picks a URL starting
                // from the current urlIndex.
                case 100:
                case 101:
                    stopVideo();
                    playVideo();
                    break;
                default:
                    break;
            }
        }
    }
}
