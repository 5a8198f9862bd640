/*
 * Shows the picked media items as rounded square thumbnails, each with a remove button and a
 * marker that is shown only for videos. The adapter keeps its own list, which setItems fills by
 * copying the caller's items. A tap on a row passes that row's item to the listener. A tap on its
 * remove button deletes the item, refreshes the whole list and then tells the listener which item
 * went.
 */
package cn.galbelor.zuiyouLite.widget.publisher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import skin.base.res.core.SkinManager;
import cn.melsania.image.loader.ImageLoader;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;

import com.zhihu.matisse.ResultItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImageSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 before any setItems call.
     */
    private List<ResultItem> items = new LinkedList<>();

    private ItemListener listener;

    ImageSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_select_image_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ResultItem item = items.get(position);
        // Holders are reused for other positions, so the click listener is set again on each bind
        // and captures the item bound at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

        ((ImageViewHolder) holder).bind(item);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Removal goes by the item's equals method. The listener is called only after the list has
     * shrunk and the view has been refreshed.
     */
    private void removeItem(ResultItem item) {
        if (item == null || items == null || items.isEmpty()) return;
        items.remove(item);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemRemoved(item);
        }
    }

    void setItems(List<ResultItem> items) {
        // A null or empty list leaves the current items as they are.
        if (items == null || items.isEmpty()) return;
        if (this.items == null) {
            this.items = new ArrayList<>(items.size());
        }
        // The given items are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter.
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    void setItemListener(ItemListener l) {
        this.listener = l;
    }

    public interface ItemListener {

        void onItemClick(ResultItem item);

        void onItemRemoved(ResultItem item);

    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View videoFlag;
        private View removeButton;

        ImageViewHolder(View itemView) {
            super(itemView);
            videoFlag = itemView.findViewById(R.id.picture_item_is_video);
            imageView = (ImageView) itemView.findViewById(R.id.picture_item_image);
            removeButton = itemView.findViewById(R.id.picture_item_icon);

            // The skin tint is applied once, when the holder is created. The video marker is
            // tinted only when its view is an ImageView.
            imageView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
            if (videoFlag instanceof ImageView) {
                ((ImageView) videoFlag).setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
            }
        }

        void bind(final ResultItem item) {
            // Loads the item's local file path as a file Uri, at 260 by 260 with a square crop and
            // 4 dp corners. A grey placeholder shows while the image loads.
            ImageLoader.with(context)
                    .resize(260, 260)
                    .crop(true)
                    .aspectRatio(1.0F)
                    .load(Uri.fromFile(new File(item.path)))
                    .radius(DimenUtil.dpToPx(4.0F))
                    .placeholder(new ColorDrawable(Color.parseColor("#808080")))
                    .into(imageView);

            // Set again on each bind so that a reused holder removes the item it now shows, not
            // one it showed earlier.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(item);
                }
            });

            // Visibility is set for both cases because a reused holder may still show the marker
            // from a video bound before.
            videoFlag.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        }

    }

}
