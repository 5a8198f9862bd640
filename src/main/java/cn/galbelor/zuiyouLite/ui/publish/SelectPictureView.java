/*
 * Shows a three-column grid of picked pictures, backed by its own LinkedList copy of the list
 * given to setResultItemList. The adapter draws up to nine picture tiles and, while fewer than
 * nine are held, a trailing add tile; an empty list draws nothing. Tile taps, add taps and every
 * replace or removal are reported through one PictureSelectListener. The corner icon on each tile
 * removes that picture directly.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melsania.image.loader.ImageLoader;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;

import com.zhihu.matisse.ResultItem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SelectPictureView extends RecyclerView {
    private PictureAdapter adapter;
    /**
     * Null until the first setResultItemList; getResultItemList hands out this same list.
     */
    private List<ResultItem> resultItems;

    private PictureSelectListener clickListener;


    /**
     * onItemDelete fires when a picture tile's body is tapped, not when the picture is removed.
     * onChanged fires after each replace or removal, and onAddClick fires on the add tile.
     */
    public interface PictureSelectListener {
        void onItemDelete(ResultItem resultItem);

        void onChanged();

        void onAddClick();
    }

    public SelectPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRecyclerView();
    }

    public SelectPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRecyclerView();
    }

    public SelectPictureView(Context context) {
        super(context);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        adapter = new PictureAdapter();
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        setItemAnimator(null);
        setAdapter(adapter);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setResultItemList(List<ResultItem> list) {
        // A null list is ignored rather than clearing the grid.
        if (list == null || adapter == null) {
            return;
        }
        if (resultItems == null) {
            resultItems = new LinkedList<>();
        }
        // The contents are copied, so later edits to the caller's list do not reach the grid.
        resultItems.clear();
        resultItems.addAll(list);
        adapter.notifyDataSetChanged();
        if (clickListener != null) {
            clickListener.onChanged();
        }
    }

    public List<ResultItem> getResultItemList() {
        return resultItems;
    }

    public boolean isListEmpty() {
        return resultItems == null || resultItems.isEmpty();
    }

    private void removeItem(ResultItem resultItem) {
        if (resultItem == null || adapter == null || resultItems == null || resultItems.isEmpty()) {
            return;
        }
        // List.remove drops only the first element equal to the item.
        resultItems.remove(resultItem);
        adapter.notifyDataSetChanged();
        if (clickListener != null) {
            clickListener.onChanged();
        }
    }

    public void setSelectViewClickListener(PictureSelectListener listener) {
        this.clickListener = listener;
    }

    private class PictureAdapter extends Adapter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new AddViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_addition_item, parent, false));
                default:
                    return new PictureViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_picture_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The view type decides which of the two holders was created for this position, so the
            // cast below matches.
            switch (getItemViewType(position)) {
                case 0:
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                clickListener.onAddClick();
                            }
                        }
                    });
                    break;
                case 1:
                    // Positions of type 1 are always below the list size, because the add slot
                    // only ever sits at index size.
                    ResultItem resultItem = resultItems.get(position);
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                clickListener.onItemDelete(resultItem);
                            }
                        }
                    });
                    ((PictureViewHolder)holder).bind(resultItem);
                    break;
            }
        }

        // Type 0 is the trailing "add" slot, shown only while fewer than 9 pictures are selected
        @Override
        public int getItemViewType(int position) {
            if (resultItems == null || resultItems.isEmpty()) {
                return 0;
            }
            if (resultItems.size() >= 9) {
                return 1;
            }
            // For example, four pictures give five rows: positions 0 to 3 are pictures and 4 is
            // the add slot.
            return position == resultItems.size() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            if (resultItems == null || resultItems.isEmpty()) {
                return 0;
            }
            // At nine or more, only the first nine pictures are shown. Extra items stay in the
            // list and in getResultItemList.
            if (resultItems.size() >= 9) {
                return 9;
            }
            return resultItems.size() + 1;
        }

        private class AddViewHolder extends ViewHolder {

            AddViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class PictureViewHolder extends ViewHolder {
            private ImageView image;
            private ImageView icon;

            PictureViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.picture_item_image);
                icon = itemView.findViewById(R.id.picture_item_icon);
            }

            void bind(final ResultItem resultItem) {
                // Each tile requests a 260x260 square crop of the picture file, with rounded
                // corners and a grey placeholder.
                ImageLoader.with(getContext()).resize(260, 260).crop(true).aspectRatio(1.0f).load(Uri.fromFile(new File(resultItem.path))).radius(DimenUtil.dpToPx(4.0f)).placeholder(new ColorDrawable(Color.parseColor("#808080"))).into(image);
                // A new listener on each bind captures this holder's current item, so a recycled
                // tile removes the picture it now shows.
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeItem(resultItem);
                    }
                });
            }
        }
    }
}
