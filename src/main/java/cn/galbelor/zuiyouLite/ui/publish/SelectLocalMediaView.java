/*
 * Previews the media picked for a post in one of two modes: type 0 hands the list to the embedded
 * picture grid, and type 1 keeps only the first item and shows it as one cover in an aspect-ratio
 * frame. Grid events and taps on the cover, edit and delete views are all turned into calls on a
 * single SelectMediaClickListener. The cover's ratio depends on the rotation read through a
 * MediaMetadataRetriever, which is created with the views, released on detach and recreated on
 * attach. getResultItemList and isEmptySelection read back whichever mode was set last.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.melsania.image.loader.ImageLoader;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;

import com.zhihu.matisse.ResultItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectLocalMediaView extends FrameLayout implements View.OnClickListener {
    /**
     * 0 for pictures and 1 for a single video. It starts at 0, so getResultItemList reads the grid
     * until setMediaList stores another value.
     */
    private int mediaType;

    private AspectRatioFrameLayout videoContainer;
    private ImageView videoCover;

    private SelectPictureView pictureView;

    /**
     * The item shown in the cover. It is null in picture mode and after the delete view is tapped.
     */
    private ResultItem selectedItem;

    private SelectMediaClickListener clickListener;

    /**
     * Null between detach and the next attach. A refreshPreview in that window makes
     * isHorizontalRotation fail inside its try and return false.
     */
    private MediaMetadataRetriever metadataRetriever;

    public interface SelectMediaClickListener {
        void onMediaClick(ResultItem resultItem, int mediaType);

        void onEditClick(ResultItem pictureItem);

        void onDeleted();

        void onPictureAddClick();
    }

    public SelectLocalMediaView(Context context) {
        this(context, null);
    }

    public SelectLocalMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectLocalMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_local_media_view, this);
        findViews();
        bindListeners();
    }

    private void findViews() {
        videoContainer = findViewById(R.id.local_media_video_container);
        videoCover = findViewById(R.id.local_media_video_cover);
        pictureView = findViewById(R.id.local_media_picture_view);

        metadataRetriever = new MediaMetadataRetriever();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (metadataRetriever == null) {
            metadataRetriever = new MediaMetadataRetriever();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (metadataRetriever != null) {
            try {
                // Released so the retriever's native resources are not held while detached.
                // Failures are swallowed because the field is cleared either way.
                metadataRetriever.release();
            } catch (Exception e) {
                // ignore
            }
            metadataRetriever = null;
        }
    }

    private void bindListeners() {
        findViewById(R.id.local_media_video_delete).setOnClickListener(this);
        findViewById(R.id.local_media_edit_center).setOnClickListener(this);
        pictureView.setSelectViewClickListener(new SelectPictureView.PictureSelectListener() {
            // A tap on a grid tile arrives here and is forwarded as a media click of type 0; the
            // grid handles removal itself.
            @Override
            public void onItemDelete(ResultItem resultItem) {
                if (clickListener != null) {
                    clickListener.onMediaClick(resultItem, 0);
                }
            }

            @Override
            public void onChanged() {
                if (clickListener != null) {
                    clickListener.onDeleted();
                }
            }

            @Override
            public void onAddClick() {
                if (clickListener != null) {
                    clickListener.onPictureAddClick();
                }
            }
        });

        videoContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.local_media_edit_center:
                if (clickListener != null) {
                    clickListener.onEditClick(selectedItem);
                }
                break;
            case R.id.local_media_video_container:
                if (clickListener != null) {
                    clickListener.onMediaClick(selectedItem, 1);
                }
                break;
            case R.id.local_media_video_delete:
                // Cleared before notifying, so a listener that reads getResultItemList in video
                // mode already gets null.
                selectedItem = null;
                if (videoContainer != null) {
                    videoContainer.setVisibility(GONE);
                }
                if (clickListener != null) {
                    clickListener.onDeleted();
                }
                break;
        }
    }

    public void setMediaList(List<ResultItem> resultItems, int mediaType) {
        // A null or empty list hides the whole view and leaves mediaType and selectedItem
        // untouched.
        if (resultItems == null || resultItems.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.mediaType = mediaType;
        // A type other than 0 or 1 shows this view but changes neither child.
        switch (mediaType) {
            case 0:
                pictureView.setVisibility(VISIBLE);
                videoContainer.setVisibility(GONE);
                selectedItem = null;
                // setResultItemList triggers the grid's onChanged, which reaches the listener as
                // onDeleted.
                pictureView.setResultItemList(resultItems);
                break;
            case 1:
                pictureView.setVisibility(GONE);
                videoContainer.setVisibility(VISIBLE);
                // Only the first entry is used, and the listener is then told directly, because no
                // grid change fires in this mode.
                selectedItem = resultItems.get(0);
                refreshPreview();
                if (clickListener != null) {
                    clickListener.onDeleted();
                }
                break;
        }
    }

    public void setSelectedItem(ResultItem resultItem) {
        selectedItem = resultItem;
        refreshPreview();
    }

    private void refreshPreview() {
        if (selectedItem == null || TextUtils.isEmpty(selectedItem.path)) {
            videoContainer.setVisibility(GONE);
            return;
        }
        videoContainer.setVisibility(VISIBLE);
        //设置视频新的宽高
        float aspectRatio = 1.0f;
        // The ratio is width over height when the rotation is a multiple of 180 and height over
        // width otherwise, with 1 used for a zero divisor. For example, a 1920x1080 item gives
        // about 1.78 at 0 degrees and 0.5625 at 90 degrees.
        boolean isHorizontalRotation = isHorizontalRotation(selectedItem.path);
        if (isHorizontalRotation) {
            aspectRatio = selectedItem.height != 0 ? selectedItem.width * 1.0f / selectedItem.height : 1.0f;
            videoContainer.setAspectRatio(aspectRatio);
        } else {
            aspectRatio = selectedItem.width != 0 ? selectedItem.height * 1.0f / selectedItem.width : 1.0f;
            videoContainer.setAspectRatio(aspectRatio);
        }
        File mediaPath;
        // The stored thumbnail is preferred when its file exists; otherwise the loader is pointed
        // at the media file itself.
        if (FileUtils.exists(selectedItem.thumbnailPath)) {
            mediaPath = new File(selectedItem.thumbnailPath);
        } else {
            mediaPath = new File(selectedItem.path);
        }
        ImageLoader.with(getContext())
                .resize(260, 260)
                .crop(true)
                .aspectRatio(aspectRatio)
                .load(Uri.fromFile(mediaPath))
                .radius(DimenUtil.dpToPx(4.0f))
                .placeholder(new ColorDrawable(Color.parseColor("#808080")))
                .into(videoCover);
    }

    /**
     * Returns true for rotations of 0 or 180 and false for 90 or 270. It also returns false when
     * the path is empty, when the source cannot be opened or when the value is not a number.
     */
    private boolean isHorizontalRotation(String videoPath) {
        try {
            if (TextUtils.isEmpty(videoPath)) {
                return false;
            }
            metadataRetriever.setDataSource(videoPath);
            String rotation = null;
            // Below API 17 the rotation key is not read, so the angle stays 0 and the result is
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            }
            int rotationAngle = 0;
            if (!TextUtils.isEmpty(rotation)) {
                rotationAngle = Integer.valueOf(rotation);
            }
            return rotationAngle % 180 == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEmptySelection() {
        // True only when no single item is held and the grid is missing or empty. The grid's list
        // is checked even in video mode.
        return selectedItem == null && (pictureView == null || pictureView.isListEmpty());
    }

    public List<ResultItem> getResultItemList() {
        // Picture mode returns the grid's own list object, not a copy, and gives null if the grid
        // was never filled.
        if (mediaType == 0) {
            return pictureView != null ? pictureView.getResultItemList() : null;
        } else {
            if (selectedItem == null) {
                return null;
            } else {
                // Video mode wraps the single item in a new one-element list on each call.
                List<ResultItem> resultItems = new ArrayList<ResultItem>(1);
                resultItems.add(selectedItem);
                return resultItems;
            }
        }
    }

    public void setOnSelectMediaClickListener(SelectMediaClickListener listener) {
        clickListener = listener;
    }
}
