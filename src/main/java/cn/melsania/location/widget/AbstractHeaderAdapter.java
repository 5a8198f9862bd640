/*
 * Describes a group of rows placed above the indexed list. IndexLayout reads index, indexTitle and
 * datas when it rebuilds, creates and binds rows through the two abstract methods, and passes
 * clicks to the registered listener.
 */
package cn.melsania.location.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries shown above the indexed list, with an optional title and index letter of their own.
 */
public abstract class AbstractHeaderAdapter<T> {

    public interface OnItemHeaderClickListener<T> {
        void onItemClick(View view, int currentPosition, T entity);
    }

    /**
     * Letter that jumps to this group from the index bar; null leaves the group out of the bar.
     */
    final String index;
    /**
     * Text of a title row shown above the group; null shows no title row.
     */
    final String indexTitle;
    final List<T> datas;
    private OnItemHeaderClickListener<T> headerClickListener;

    public AbstractHeaderAdapter(String index, String indexTitle, List<T> datas) {
        this.index = index;
        this.indexTitle = indexTitle;
        // A null list becomes an empty one, so the group adds no entry rows; a given list is kept
        // as it is, not copied.
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setOnItemHeaderClickListener(OnItemHeaderClickListener<T> listener) {
        this.headerClickListener = listener;
    }

    /**
     * Read at click time, so a listener set after rows are bound still receives clicks.
     */
    OnItemHeaderClickListener<T> getOnItemHeaderClickListener() {
        return headerClickListener;
    }
}
