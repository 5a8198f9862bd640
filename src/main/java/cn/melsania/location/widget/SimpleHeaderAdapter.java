/*
 * Lets the list's own adapter create and bind the content views of a header's entries, so header
 * rows look like ordinary entries.
 */
package cn.melsania.location.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Header entries drawn with the content views of the list's own adapter.
 */
public class SimpleHeaderAdapter<T extends IndexableEntity> extends AbstractHeaderAdapter<T> {
    /**
     * The adapter whose content view holders this class creates and binds.
     */
    private final IndexableAdapter<T> adapter;

    public SimpleHeaderAdapter(IndexableAdapter<T> adapter, String index, String indexTitle, List<T> datas) {
        super(index, indexTitle, datas);
        this.adapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return adapter.onCreateContentViewHolder(parent);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity) {
        adapter.onBindContentViewHolder(holder, entity);
    }
}
