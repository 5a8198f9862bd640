/*
 * Builds its rows in code: both kinds are single TextViews made by row(), full width with 16dp
 * side padding. Title rows are smaller grey text on a light background, and content rows show a
 * region's name in dark text. The holder is a bare wrapper, so binding casts itemView back to
 * TextView.
 */
package cn.melsania.location.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsania.location.model.RegionEntity;
import cn.melsania.location.widget.IndexableAdapter;

/**
 * Rows of the region picker: a grey letter title and one line per region.
 */
public class RegionIndexAdapter extends IndexableAdapter<RegionEntity> {
    private final Context context;

    public RegionIndexAdapter(Context context) {
        this.context = context;
    }

    /**
     * textSp is in sp and verticalDp in dp; for example, row(13, 4) gives 13sp text with 4dp of
     * padding above and below.
     */
    private TextView row(float textSp, int verticalDp) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
        int h = dp(16);
        int v = dp(verticalDp);
        tv.setPadding(h, v, h, v);
        // RecyclerView.LayoutParams are used because the view goes straight into the RecyclerView
        // as an item.
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    private int dp(int dp) {
        // Converts through the display metrics and truncates to int; on a display with density 3,
        // dp(16) gives 48 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        TextView tv = row(13, 4);
        tv.setTextColor(Color.GRAY);
        tv.setBackgroundColor(Color.parseColor("#F2F2F2"));
        return new Holder(tv);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        TextView tv = row(15, 12);
        tv.setTextColor(Color.parseColor("#333333"));
        return new Holder(tv);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TextView) holder.itemView).setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, RegionEntity entity) {
        ((TextView) holder.itemView).setText(entity.name);
    }

    /**
     * Adds nothing to ViewHolder; it only exists because ViewHolder is abstract.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
