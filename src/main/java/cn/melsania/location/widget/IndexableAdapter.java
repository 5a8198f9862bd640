/*
 * Holds the entries of an indexed list and the view-holder hooks a subclass supplies for index
 * titles and entries. setDatas stores the list, wraps each entry with its original position, its
 * pinyin and its index letter from PinyinUtil, and writes the pinyin back into the entry. It then
 * runs the package's data observer and passes the wrappers to the caller's callback. Package code
 * reads the stored list and the click listener through the package-private getters.
 */
package cn.melsania.location.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Data and views of an IndexLayout: entries are grouped under the first letter of their pinyin.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    /**
     * Receives both the entry's position in the list given to setDatas and its position as
     * currently shown.
     */
    public interface OnItemContentClickListener<T> {
        void onItemClick(View view, int originalPosition, int currentPosition, T entity);
    }

    public interface IndexCallback<T> {
        void onFinished(List<EntityWrapper<T>> datas);
    }

    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show through
     * getDatas.
     */
    private List<T> datas = new ArrayList<>();
    private OnItemContentClickListener<T> contentClickListener;
    /**
     * Set by package code through setDataObserver; setDatas runs it after indexing, before the
     * callback.
     */
    private Runnable dataObserver;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /**
     * Indexes the entries (setting their pinyin), shows them and reports the wrapped entries.
     */
    public void setDatas(List<T> datas, IndexCallback<T> callback) {
        // A null list becomes an empty one, so the callback still gets an empty wrapper list.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        List<EntityWrapper<T>> wrappers = new ArrayList<>();
        for (int i = 0; i < this.datas.size(); i++) {
            T entity = this.datas.get(i);
            EntityWrapper<T> wrapper = new EntityWrapper<>();
            wrapper.data = entity;
            wrapper.originalPosition = i;
            // For an entry whose text gives the pinyin "beijing", the index becomes "B"; empty
            // pinyin gives "#".
            wrapper.pinyin = PinyinUtil.toPinyin(entity.getFieldIndexBy());
            wrapper.index = PinyinUtil.indexOf(wrapper.pinyin);
            // Writes into the caller's entity, so each entry keeps its pinyin after indexing.
            entity.setFieldPinyin(wrapper.pinyin);
            wrappers.add(wrapper);
        }
        // Runs before the callback, so the observer sees the new list before the caller gets its
        // wrappers.
        if (dataObserver != null) {
            dataObserver.run();
        }
        if (callback != null) {
            callback.onFinished(wrappers);
        }
    }

    List<T> getDatas() {
        return datas;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.contentClickListener = listener;
    }

    OnItemContentClickListener<T> getOnItemContentClickListener() {
        return contentClickListener;
    }

    void setDataObserver(Runnable observer) {
        this.dataObserver = observer;
    }
}
