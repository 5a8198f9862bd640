/*
 * Shows a flat list of strings, one inflated row per string, and reports the tapped row's text to
 * a single listener. setItems replaces the whole contents by copying into the adapter's own list
 * and then refreshing every row.
 */
package cn.galbelor.zuiyouLite.ui.browse.template;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateItemAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(String text);
    }

    private OnItemClickListener listener;
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private List<String> items = new ArrayList<>();

    TemplateItemAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // item is captured per bind, so a tap reports the text bound at this position. When a
        // holder is reused, its click listener is replaced.
        final String item = items.get(position);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.textView.setText(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    void setItems(List<String> items) {
        // A null or empty input is ignored and the old rows stay. For example, setItems(["a","b"])
        // followed by an empty list still shows a and b.
        if (items == null || items.isEmpty()) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList<>(items.size());
        }
        // The rows are copied, so later changes to the caller's list do not show until setItems is
        // called again.
        this.items.clear();
        this.items.addAll(items);
        // Every row is refreshed because the old and new sizes may differ.
        notifyDataSetChanged();
    }

    void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.template_item_text);
        }
    }
}
