/*
 * Adapter that shows a list of PostItem entries as cards in a RecyclerView. Every row is created
 * as a CardViewHolder whatever its view type, and only PostDataBean entries are bound into it.
 */
package cn.galbelor.zuiyouLite.ui.browse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.ui.browse.viewholder.CardViewHolder;

import java.util.List;

import javax.validation.constraints.NotNull;

public class PostCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is held as given, not copied.
     */
    List<PostItem> items;
    Context context;

    public PostCardAdapter(Context context, @NotNull List<PostItem> list) {
        this.items = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return CardViewHolder.create(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Other PostItem types are skipped, so a recycled holder keeps showing whatever it was
        // last bound to.
        if (items.get(position) instanceof PostDataBean) {
            CardViewHolder postViewHolder = (CardViewHolder) viewHolder;
            PostDataBean postDataBean = (PostDataBean) items.get(position);

            postViewHolder.bind(postDataBean);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }
}
