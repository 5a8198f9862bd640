/*
 * Backs the browsing-history list, which mixes day-header rows with post rows. Each item's
 * localPostType() is its view type: 15 means a day header, drawn by the inner DayInfoViewHolder,
 * and every other value goes to HolderCreator with FROM_HISTORY. setItems replaces the whole list.
 * The lookup helpers, including findDayInfoAtOrBefore, map a list position back to the
 * HistoryHeader that applies to it.
 */
package cn.galbelor.zuiyouLite.ui.me.history;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BaseViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;

import java.util.LinkedList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Holds headers and posts in display order, and every adapter position indexes straight into
     * this list.
     */
    private List<PostItem> items = new LinkedList<>();

    HistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // view type 15 is the day header of the history list
        if (viewType == 15) {
            return new DayInfoViewHolder(LayoutInflater.from(activity).inflate(R.layout.history_list_day_info, parent, false));
        } else {
            return HolderCreator.createHolder(activity, parent, viewType, HolderCreator.PostFromType.FROM_HISTORY);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding branches on the same type test as onCreateViewHolder, so each cast matches the
        // holder that was created for that position.
        if (getItemViewType(position) == 15) {
            ((DayInfoViewHolder) holder).bind(items.get(position), position == 0);
        } else {
            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
            baseViewHolder.bind(items.get(position), HolderCreator.PostFromType.FROM_HISTORY);
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Throws for an out-of-range position, because the index is not checked here.
        return items.get(position).localPostType();

    }

    @Override
    public int getItemCount() {

        return (items == null) ? 0 : items.size();

    }

    /**
     * A null or empty argument returns early and leaves the current rows on screen. Otherwise the
     * contents are replaced in place and a full refresh is requested.
     */
    void setItems(List<PostItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (this.items == null) {
            this.items = new LinkedList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    boolean isDayInfo(int pos) {
        return getItemViewType(pos) == 15;
    }

    /**
     * Returns null when the list is empty, when the row is not type 15, or when a type-15 item is
     * not a HistoryHeader. pos must be a valid index.
     */
    HistoryHeader getDayInfoAt(int pos) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        int type = getItemViewType(pos);
        if (type != 15) {
            return null;
        }

        PostItem item = items.get(pos);

        if (item instanceof HistoryHeader) {
            return (HistoryHeader) item;
        } else {
            return null;
        }
    }

    /**
     * Walks backwards from pos to the nearest header. With headers at 0 and 4, pos 6 checks 6, 5
     * and 4 and returns item 4, pos 3 returns item 0, and a list with no header returns null. pos
     * must be below the list size.
     */
    HistoryHeader findDayInfoAtOrBefore(int pos) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        while (pos >= 0) {

            PostItem item = items.get(pos);

            if (item.localPostType() == 15) {
                if (item instanceof HistoryHeader) {
                    return (HistoryHeader) item;
                }
            }
            pos--;

        }
        return null;
    }

    /**
     * Out-of-range positions give null instead of throwing, which lets the activity's playback
     * callbacks probe positions freely.
     */
    PostItem getItem(int pos) {
        if (items == null || pos >= items.size() || pos < 0) {
            return null;
        }
        return items.get(pos);
    }

    private class DayInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView dayInfoText;
        private View funView;

        private DayInfoViewHolder(View itemView) {
            super(itemView);
            dayInfoText = (TextView) itemView.findViewById(R.id.day_info_text);
            funView = itemView.findViewById(R.id.day_info_fun);
        }

        /**
         * Visibility is set before the type check, so a recycled holder is always reset. A
         * non-header item clears the text.
         */
        void bind(PostItem item, boolean showFun) {
            funView.setVisibility(showFun ? View.VISIBLE : View.GONE);
            if (item == null || !(item instanceof HistoryHeader)) {
                dayInfoText.setText("");
                return;
            }
            HistoryHeader historyHeader = (HistoryHeader) item;
            dayInfoText.setText(historyHeader.title);
        }
    }

}
