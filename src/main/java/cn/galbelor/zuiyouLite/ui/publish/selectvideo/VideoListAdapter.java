/*
 * RecyclerView adapter for a video picker grid that mixes one capture tile with video thumbnails
 * and keeps at most one video selected. getItemViewType reads Item.isCapture, onCreateViewHolder
 * picks the matching holder, and onBindViewHolder wires the clicks. Clicking the capture tile
 * forwards to onCapture. Clicking a video either rejects it (already selected, or 15 minutes or
 * longer) or reports it to the listener and moves the highlight. selectId and selectPosition are
 * the shared selection state: clicks and setSelectId write them, and every bind reads them.
 */
package cn.galbelor.zuiyouLite.ui.publish.selectvideo;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.widget.AspectRatioFrameLayout;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.LinkedList;
import java.util.List;
import cn.galbelor.base.BaseApplication;

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * Toast text shown when a video at or above MAX_CAN_SELECT_DURATION is clicked.
     */
    private static final String MAX_CAN_SELECT_ALERT = "只支持上传15分钟以下的视频";
    /**
     * Limit in milliseconds: 15 * 60 * 1000 = 900000. It is compared against Item.duration, which
     * bind also treats as milliseconds. It is package-visible so other classes in this package can
     * use it.
     */
    static final int MAX_CAN_SELECT_DURATION = 15 * 60 * 1000;

    private static final int VIEW_TYPE_CAPTURE = 0;
    private static final int VIEW_TYPE_MEDIA = 1;

    private OnVideoItemClickListener clickListener;

    private List<Item> videoItemList = new LinkedList<>();
    private int selectPosition;
    /**
     * Starts negative, so the selectId > 0 check in onBindViewHolder records no position until a
     * real id is set.
     */
    private long selectId = -1001;
    private Drawable mPlaceholder;

    /**
     * Reads the item_placeholder attribute from the application theme once, so every thumbnail
     * load reuses one drawable. The TypedArray must be recycled after the drawable is read.
     */
    VideoListAdapter() {
        TypedArray typedArray = BaseApplication.__getApplication().getTheme().obtainStyledAttributes(
                new int[]{R.attr.item_placeholder});
        this.mPlaceholder = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than capture gets a video holder.
        if (viewType != VIEW_TYPE_CAPTURE) {
            return new VideoItemHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item_view, parent, false)
            );
        }
        return new CaptureItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item_capture, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The capture tile returns early, and its click only calls onCapture when a listener is
        // set.
        if (holder instanceof CaptureItemHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCapture();
                    }
                }
            });
            return;
        }

        final VideoItemHolder itemHolder = (VideoItemHolder) holder;
        final Item item = videoItemList.get(position);
        itemHolder.bind(item.path, item.duration, item.id == selectId);

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the item that is already selected changes nothing and does not notify
                // the listener again.
                if (selectId == item.id) {
                    return;
                }
                // A duration of exactly 900000 ms is rejected as well, because the check is >=.
                if (item.duration >= MAX_CAN_SELECT_DURATION) {
                    ToastUtil.show(MAX_CAN_SELECT_ALERT);
                    return;
                }
                if (clickListener != null)
                    clickListener.onClick(item);
                // The old position must be refreshed before selectPosition is overwritten, so that
                // the previous tile is redrawn without its highlight. The new position is then
                // refreshed with its highlight.
                notifyItemChanged(selectPosition);
                selectPosition = itemHolder.getAdapterPosition();
                selectId = item.id;
                notifyItemChanged(selectPosition);
            }
        });

        // Recovers selectPosition during binding when the selection came from setSelectId rather
        // than a click. This lets the next click clear the right tile.
        if (selectId > 0 && selectId == item.id) {
            selectPosition = itemHolder.getAdapterPosition();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The capture tile is an Item in the same list, so positions line up directly with
        // videoItemList.
        return videoItemList.get(position).isCapture() ? VIEW_TYPE_CAPTURE : VIEW_TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {
        return this.videoItemList == null ? 0 : this.videoItemList.size();
    }

    void setVideoItemList(List<Item> videoItems) {
        // A null or empty list is ignored, which leaves the previously shown items in place.
        if (videoItems == null || videoItems.isEmpty()) {
            return;
        }

        if (this.videoItemList == null) {
            this.videoItemList = new LinkedList<>();
        }
        // The elements are copied into the adapter's own list, so later structural changes to the
        // caller's list do not change what is displayed.
        this.videoItemList.clear();
        this.videoItemList.addAll(videoItems);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, because the old highlighted position is unknown here. selectPosition is
     * then re-derived as rows bind.
     */
    void setSelectId(long selectId) {
        this.selectId = selectId;
        notifyDataSetChanged();
    }

    void setOnVideoItemClickListener(OnVideoItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * onClick fires only for a video that passed the duration and reselect checks, and fires
     * before the highlight moves.
     */
    public interface OnVideoItemClickListener {
        void onClick(Item item);

        void onCapture();
    }

    private class VideoItemHolder extends RecyclerView.ViewHolder {
        private AspectRatioFrameLayout rootLayout;
        private ImageView selectIcon;
        private WebImageView videoCover;
        private TextView duration;
        private View frame;

        /**
         * The tile is forced to a 1:1 aspect ratio through the root layout.
         */
        VideoItemHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            videoCover = itemView.findViewById(R.id.video_item_img);
            selectIcon = itemView.findViewById(R.id.video_item_select);
            duration = itemView.findViewById(R.id.video_item_duration);
            frame = itemView.findViewById(R.id.video_item_frame);
            rootLayout.setAspectRatio(1);
        }

        void bind(String path, long duration, boolean select) {
            SelectionSpec.getInstance().imageEngine.loadThumbnail(itemView.getContext(), 240,
                    mPlaceholder, videoCover, Uri.parse("file://" + path));
            this.duration.setText(DateUtils.formatElapsedTime(duration / 1000));
            selectIcon.setImageResource(select ? R.mipmap.icon_selected_img : R.mipmap.icon_img_un_select);
            frame.setVisibility(select ? View.VISIBLE : View.GONE);
        }
    }

    private class CaptureItemHolder extends RecyclerView.ViewHolder {
        private AspectRatioFrameLayout frameLayout;

        /**
         * The capture tile is also forced square so it matches the video tiles.
         */
        CaptureItemHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.capture_item_root);
            frameLayout.setAspectRatio(1);
        }
    }
}
