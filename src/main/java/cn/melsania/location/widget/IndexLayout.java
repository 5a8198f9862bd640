/*
 * refresh() rebuilds a flat list of rows: first the header adapters' rows, then the indexable
 * adapter's data grouped by the letter PinyinUtil.indexOf gives for each entry's pinyin. It also
 * records the row position where each letter's group starts. The same letter map fills the index
 * bar, whose touch handler turns the finger's y into a letter and scrolls there. RowAdapter gives
 * the rows to the RecyclerView, asking the header adapters or the indexable adapter to create and
 * bind each one by view type. Scrolling needs setLayoutManager(), and refresh() runs on
 * setAdapter(), on added headers and on the adapter's data observer.
 */
package cn.melsania.location.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A list grouped under index letters, with header entries on top and a letter bar on the right
 * that scrolls to a letter's group when touched.
 * Compare modes: 0 keeps the given order inside a letter, 1 sorts a letter's entries by pinyin,
 * 2 keeps the given order (as 0).
 */
public class IndexLayout extends FrameLayout {
    public static final int MODE_FAST = 0;
    public static final int MODE_ALL_LETTERS = 1;
    public static final int MODE_NONE = 2;

    /**
     * Kept below 100, so these types never collide with header adapter types, which start at 100.
     */
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CONTENT = 2;

    private final RecyclerView recyclerView;
    private final LinearLayout indexBar;
    /**
     * Null until setLayoutManager(); until then, touching the index bar does not scroll.
     */
    private LinearLayoutManager layoutManager;
    private IndexableAdapter adapter;
    private final List<AbstractHeaderAdapter> headerAdapters = new ArrayList<>();
    private int compareMode = MODE_FAST;
    /**
     * Every row in display order; rebuilt from scratch by each refresh().
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Maps each letter to the position of its group's first row. Insertion order is kept, so the
     * bar lists header letters first and then list letters in section order. If a header letter
     * equals a list letter, its position is overwritten by the list's position, but it keeps its
     * earlier place in the bar.
     */
    private final Map<String, Integer> letterPositions = new LinkedHashMap<>();
    private final RowAdapter rowAdapter = new RowAdapter();

    public IndexLayout(Context context) {
        this(context, null);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        indexBar.setGravity(Gravity.CENTER);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        indexBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int count = indexBar.getChildCount();
                // Before layout the bar has no height, so touches are not consumed.
                if (count == 0 || indexBar.getHeight() == 0) {
                    return false;
                }
                View first = indexBar.getChildAt(0);
                // Treats every letter view as being as tall as the first; Math.max avoids dividing
                // by zero when the first has no height yet.
                int itemHeight = Math.max(1, first.getHeight());
                // For example, with letters 20 px high starting at top 100, a touch at y 155 gives
                // (155 - 100) / 20 = 2.75, which truncates to 2, the third letter. Touches above
                // the first letter or below the last are clamped to them.
                int i = (int) ((event.getY() - first.getTop()) / itemHeight);
                i = Math.max(0, Math.min(count - 1, i));
                scrollToLetter(((TextView) indexBar.getChildAt(i)).getText().toString());
                // Returning true keeps the move events of the gesture coming here, so dragging
                // along the bar keeps scrolling.
                return true;
            }
        });
        // The row adapter is set once; refresh() replaces its rows and notifies it.
        recyclerView.setAdapter(rowAdapter);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Takes effect on the next refresh(), not on the rows already shown.
     */
    public void setCompareMode(int mode) {
        this.compareMode = mode;
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        // Registers refresh() as the adapter's data observer, so each notification rebuilds all
        // rows and the bar.
        adapter.setDataObserver(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        refresh();
    }

    public void addHeaderAdapter(AbstractHeaderAdapter headerAdapter) {
        headerAdapters.add(headerAdapter);
        // Before setAdapter() a header is only stored, and the refresh in setAdapter() includes
        // it.
        if (adapter != null) {
            refresh();
        }
    }

    private void scrollToLetter(String letter) {
        Integer position = letterPositions.get(letter);
        // An offset of 0 puts the group's first row at the top of the list.
        if (position != null && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Rebuilds the rows from the header adapters and the adapter's current data.
     */
    @SuppressWarnings("unchecked")
    public void refresh() {
        rows.clear();
        letterPositions.clear();
        for (AbstractHeaderAdapter header : headerAdapters) {
            // A header's letter points at its title row if it has one, otherwise at its first
            // entry.
            if (header.index != null) {
                letterPositions.put(header.index, rows.size());
            }
            if (header.indexTitle != null) {
                rows.add(Row.title(header.indexTitle));
            }
            for (int i = 0; i < header.datas.size(); i++) {
                rows.add(Row.header(header, header.datas.get(i)));
            }
        }
        if (adapter != null) {
            List<IndexableEntity> datas = adapter.getDatas();
            // The comparator orders letters by String.compareTo with "#" last; for example,
            // sections B, #, A come out as A, B, #.
            TreeMap<String, List<Row>> sections = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // "#" goes after the letters.
                    if (a.equals(b)) return 0;
                    if (a.equals("#")) return 1;
                    if (b.equals("#")) return -1;
                    return a.compareTo(b);
                }
            });
            for (int i = 0; i < datas.size(); i++) {
                IndexableEntity entity = datas.get(i);
                // Pinyin is computed from each entity's index field on every refresh. The entry's
                // index i is kept as originalPosition for click callbacks.
                String pinyin = PinyinUtil.toPinyin(entity.getFieldIndexBy());
                String letter = PinyinUtil.indexOf(pinyin);
                List<Row> section = sections.get(letter);
                if (section == null) {
                    section = new ArrayList<>();
                    sections.put(letter, section);
                }
                // Within a section, entries keep their order in the adapter's data unless they are
                // sorted below.
                section.add(Row.content(entity, i, pinyin));
            }
            for (Map.Entry<String, List<Row>> entry : sections.entrySet()) {
                List<Row> section = entry.getValue();
                // Collections.sort is stable, so entries with equal pinyin keep their given order.
                if (compareMode == MODE_ALL_LETTERS) {
                    Collections.sort(section, new Comparator<Row>() {
                        @Override
                        public int compare(Row a, Row b) {
                            return a.pinyin.compareTo(b.pinyin);
                        }
                    });
                }
                // The position is recorded before the title row is added, so jumping to a letter
                // shows its title at the top.
                letterPositions.put(entry.getKey(), rows.size());
                rows.add(Row.title(entry.getKey()));
                rows.addAll(section);
            }
        }
        // The bar is rebuilt from letterPositions, so it lists only letters that have list
        // sections or headers with a non-null index.
        buildIndexBar();
        // A full notify is used because any row may have moved.
        rowAdapter.notifyDataSetChanged();
    }

    private void buildIndexBar() {
        indexBar.removeAllViews();
        for (String letter : letterPositions.keySet()) {
            TextView tv = new TextView(getContext());
            tv.setText(letter);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tv.setTextColor(Color.GRAY);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            tv.setPadding(pad, 0, pad, 0);
            tv.setGravity(Gravity.CENTER);
            indexBar.addView(tv);
        }
    }

    /**
     * One list row. Header rows carry their adapter and an originalPosition of -1. Content rows of
     * the list carry their index in the adapter's data and their pinyin, which is used for
     * sorting. Title rows carry only their text.
     */
    private static class Row {
        int type;
        String title;
        AbstractHeaderAdapter header;
        Object entity;
        int originalPosition;
        String pinyin;

        static Row title(String title) {
            Row row = new Row();
            row.type = TYPE_TITLE;
            row.title = title;
            return row;
        }

        static Row header(AbstractHeaderAdapter header, Object entity) {
            Row row = new Row();
            row.type = TYPE_CONTENT;
            row.header = header;
            row.entity = entity;
            row.originalPosition = -1;
            return row;
        }

        static Row content(Object entity, int originalPosition, String pinyin) {
            Row row = new Row();
            row.type = TYPE_CONTENT;
            row.entity = entity;
            row.originalPosition = originalPosition;
            row.pinyin = pinyin;
            return row;
        }
    }

    /**
     * View types: TYPE_TITLE, TYPE_CONTENT for the list's entries, and 100 + n for the entries of
     * header adapter n.
     */
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            Row row = rows.get(position);
            if (row.header != null) {
                // For example, rows of the second header adapter get type 101, so each header
                // adapter has its own holder pool. indexOf scans the header list for every row.
                return 100 + headerAdapters.indexOf(row.header);
            }
            return row.type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= 100) {
                // Reverses the mapping: type 101 asks headerAdapters.get(1) for the holder.
                return headerAdapters.get(viewType - 100).onCreateContentViewHolder(parent);
            }
            // Title rows, including those of header groups, are created and bound by the indexable
            // adapter; rows only exist after setAdapter() has run refresh().
            if (viewType == TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            return adapter.onCreateContentViewHolder(parent);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Row row = rows.get(position);
            if (row.type == TYPE_TITLE) {
                adapter.onBindTitleViewHolder(holder, row.title);
                // Holders of one type are reused, so clearing here removes any click listener that
                // an earlier bind of this holder left.
                holder.itemView.setOnClickListener(null);
                return;
            }
            if (row.header != null) {
                row.header.onBindContentViewHolder(holder, row.entity);
                // A new listener is set on every bind. It reports the holder's position at the
                // time of the click, not the position it was bound at.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbstractHeaderAdapter.OnItemHeaderClickListener listener = row.header.getOnItemHeaderClickListener();
                        if (listener != null) {
                            listener.onItemClick(v, holder.getAdapterPosition(), row.entity);
                        }
                    }
                });
                return;
            }
            adapter.onBindContentViewHolder(holder, (IndexableEntity) row.entity);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndexableAdapter.OnItemContentClickListener listener = adapter.getOnItemContentClickListener();
                    if (listener != null) {
                        // originalPosition is the entry's index in the adapter's data, while the
                        // adapter position counts every row, including titles and headers.
                        listener.onItemClick(v, row.originalPosition, holder.getAdapterPosition(), row.entity);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
