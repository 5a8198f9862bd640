/*
 * Adapter for the region search results, one row per region. setRegions replaces the contents.
 * Each bound row captures its own region, and a tap passes that region to the listener set at that
 * moment.
 */
package cn.galbelor.zuiyouLite.ui.login;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

import cn.melsania.location.model.RegionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions that match a search, one row each; a tap hands the region to the listener.
 */
public class RegionSearchAdapter extends RecyclerView.Adapter<RegionSearchAdapter.RegionHolder> {

    public interface ItemClickListener {
        void onItemClick(RegionEntity region);
    }

    /**
     * The adapter keeps its own copy, so later changes to the caller's list do not change the rows
     * until setRegions is called again.
     */
    private List<RegionEntity> regions = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public void setRegions(List<RegionEntity> regions) {
        this.regions.clear();
        // A null list clears the rows and shows an empty result.
        if (regions != null) {
            this.regions.addAll(regions);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RegionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RegionHolder holder, int position) {
        // Captured per bind, so a recycled row always reports the region it currently shows.
        final RegionEntity region = regions.get(position);
        holder.name.setText(region.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps,
                // and with none set a tap does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(region);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    static class RegionHolder extends RecyclerView.ViewHolder {
        TextView name;

        RegionHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.region_search_name);
        }
    }
}
