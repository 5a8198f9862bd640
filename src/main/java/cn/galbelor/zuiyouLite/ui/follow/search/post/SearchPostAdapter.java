/*
 * Backs a RecyclerView of post search results that can end in one extra row, either a
 * clear-history row or a bottom info row. That extra row sits at index items.size(), so
 * getItemCount and getItemViewType must agree on whether it exists. hasClearItem takes precedence;
 * otherwise the bottom row appears only while isEnd is false. Content rows hand view creation and
 * binding to HolderCreator and BaseViewHolder, keyed by each item's localPostType. The owner fills
 * the list through setItems and appendItems and receives taps through a Listener.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.post;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BaseViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BottomHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;

import java.util.LinkedList;
import java.util.List;

import skin.base.res.core.SkinManager;

public class SearchPostAdapter extends RecyclerView.Adapter {

    /**
     * Tap callbacks; onFooterClick fires from the clear-history row, not from the bottom info row.
     */
    interface Listener {
        void onFooterClick();

        void onItemClick(PostItem item);
    }

    /**
     * When true, a clear-history row follows the items and the bottom info row is never shown,
     * whatever isEnd holds.
     */
    private boolean hasClearItem;

    private Activity activity;
    private List<PostItem> items;
    /**
     * False means more pages may follow, so a bottom info row is appended after the items.
     */
    private boolean isEnd;
    private Listener listener;

    SearchPostAdapter(Activity activity) {
        this.activity = activity;
        this.items = new LinkedList<>();
        // Starts with no extra row, so an empty list with isEnd true gives a count of zero.
        isEnd = true;
    }

    // View type -1 is the bottom info row, -100 the clear-history row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1:
                return new BottomHolder(LayoutInflater.from(activity).inflate(R.layout.layout_list_bottom_info, parent, false));
            case -100:
                return new ClearViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_search_clear_item, parent, false));
            default:
                return HolderCreator.createHolder(activity, parent, viewType, HolderCreator.PostFromType.FROM_SEARCH);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position, so the cast in each branch matches what
        // onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case -100:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onFooterClick();
                    }
                });
                break;
            // The bottom row is tinted with the current skin colour each time it is bound.
            case -1:
                ((BottomHolder) holder).setRootColor(SkinManager.getInstance().getColor(R.color.CB));
                break;
            default:
                // Content rows take the item at the same index, because the extra row, if any,
                // comes after all of them.
                final PostItem item = items.get(position);
                ((BaseViewHolder) holder).bind(item, HolderCreator.PostFromType.FROM_SEARCH);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        if (hasClearItem) return items.size() + 1;
        // Example: 20 items with isEnd false give 21 rows, the last being the bottom info row;
        // with isEnd true, 20 rows.
        return isEnd ? items.size() : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 history items with hasClearItem give type -100 at position 5 and each item's
        // localPostType at positions 0 to 4.
        if (hasClearItem) return position == items.size() ? -100 : (items.get(position).localPostType());
        return isEnd ? items.get(position).localPostType() :
                position == items.size() ? -1 : items.get(position).localPostType();
    }

    PostItem getItem(int index) {
        // Returns null for out-of-range indexes, including the extra row's index.
        if (index >= 0 && index < items.size()) return items.get(index);
        return null;
    }

    void setItems(List<PostItem> itemList, boolean hasClear, boolean isEnd) {
        // An empty or null list is ignored entirely, so the previous items and both flags stay as
        // they were.
        if (itemList == null || itemList.isEmpty()) return;
        if (items == null) items = new LinkedList<>();
        hasClearItem = hasClear;
        this.isEnd = isEnd;
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    void appendItems(List<PostItem> itemList, boolean isEnd) {
        // An empty page still updates isEnd, so the bottom row can go away when the last page
        // comes back empty.
        if (itemList == null || itemList.isEmpty()) {
            this.isEnd = isEnd;
            notifyDataSetChanged();
            return;
        }
        if (items == null) items = new LinkedList<>();
        items.addAll(itemList);
        this.isEnd = isEnd;
        notifyDataSetChanged();
    }

    void clear() {
        // Only the items are removed; hasClearItem and isEnd keep their values.
        if (items == null || items.isEmpty()) return;
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Linear scan comparing each item's getId; an empty list gives false.
     */
    boolean containsId(long id) {
        if (items == null || items.isEmpty()) return false;
        for (PostItem item : items) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    private class ClearViewHolder extends RecyclerView.ViewHolder {

        ClearViewHolder(View itemView) {
            super(itemView);
            // Hides the clear_top_view child of the inflated clear-history layout once, when the
            // holder is created.
            itemView.findViewById(R.id.clear_top_view).setVisibility(View.GONE);
        }
    }
}
