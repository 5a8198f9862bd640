/*
 * Plays an MP4 version of an animated image in a JZ video player inside a DragZoomLayout, and
 * plays it only while the page is the visible one. newInstance packs the item and three flags,
 * onCreateView builds the layout and player, and onViewCreated reads the item, sets the thumbnail
 * bounds for drag-zoom and starts playback if the page is already visible. setUserVisibleHint
 * starts or stops playback as the pager changes pages, and onPause stops it. Stopping and looping
 * go through static JZ manager calls, so they reach every JZ player, not only this one.
 */
package cn.galbelor.zuiyouLite.ui.media2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.ui.preview.dragzoom.DragZoomLayout;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.fragment.BasePreviewFragment;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * A GIF that the server also has as MP4: the MP4 plays in a loop while the page is visible.
 */
public class GifVideoFragment extends BasePreviewFragment {

    private JZVideoPlayerStandard playerView;
    /**
     * Kept as a field so play() can use it when setUserVisibleHint fires after onViewCreated.
     */
    private ImageViewInfo imageInfo;

    /**
     * This class stores the three flags but reads back only "key_item".
     */
    public static GifVideoFragment newInstance(ImageViewInfo imageViewInfo, boolean isTransPhoto, boolean isSingleFling, boolean isDrag) {
        GifVideoFragment fragment = new GifVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_item", imageViewInfo);
        bundle.putBoolean("is_trans_photo", isTransPhoto);
        bundle.putBoolean("isSingleFling", isSingleFling);
        bundle.putBoolean("isDrag", isDrag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DragZoomLayout root = new DragZoomLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        playerView = new JZVideoPlayerStandard(inflater.getContext());
        root.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageInfo = getArguments() == null ? null : (ImageViewInfo) getArguments().getParcelable("key_item");
        if (imageInfo == null) {
            return;
        }
        // The cast holds because onCreateView returns a DragZoomLayout as the root.
        DragZoomLayout dragZoomLayout = (DragZoomLayout) view;
        dragZoomLayout.setThumbRect(imageInfo.getBounds());
        setupDragZoomLayout(dragZoomLayout, dragZoomLayout);
        if (playerView.fullscreenButton != null) {
            playerView.fullscreenButton.setVisibility(View.GONE);
        }
        // A visibility hint that arrives before the view exists finds no player and returns early,
        // so this check starts a page that was already visible when its view was made.
        if (getUserVisibleHint()) {
            play();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView; onViewCreated then starts playback later.
        if (playerView == null) {
            return;
        }
        if (isVisibleToUser) {
            play();
        } else {
            // completeAll stops every JZ player, which also covers this page's player.
            JZVideoPlayerManager.completeAll();
        }
    }

    private void play() {
        // There is nothing to play when the arguments held no item or the item has no server bean.
        ServerImageBean bean = imageInfo == null ? null : imageInfo.getServerImageBean();
        if (bean == null) {
            return;
        }
        // The video address is built from the bean's mp4Id.
        playerView.setUp(ServerImageBean.parseGifVideoUrl(bean.mp4Id), 0, "");
        // Looping stays on after this until releaseResources turns it off.
        JZMediaManager.setLooping(true);
        playerView.start(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing in this class restarts playback on resume; only a new visible hint or a new
        // onViewCreated does.
        JZVideoPlayerManager.completeAll();
    }

    @Override
    public void releaseResources() {
        // Only clears the looping flag; it does not stop a running player.
        JZMediaManager.setLooping(false);
    }
}
