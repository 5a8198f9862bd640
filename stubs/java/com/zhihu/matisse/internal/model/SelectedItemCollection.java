// Stand-in for the Matisse picker library (com.zhihu.matisse.internal.model.SelectedItemCollection): the selected
// media, kept in order.
package com.zhihu.matisse.internal.model;

import android.os.Bundle;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class SelectedItemCollection {

    public static final String STATE_SELECTION = "state_selection";

    private final ArrayList<Item> items = new ArrayList<>();

    public void onCreate(Bundle bundle) {
        items.clear();
        if (bundle != null) {
            ArrayList<Item> saved = bundle.getParcelableArrayList(STATE_SELECTION);
            if (saved != null) {
                items.addAll(saved);
            }
        }
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
        return bundle;
    }

    /**
     * Matisse's own add throws IllegalArgumentException when media types must not mix and the
     * item's type conflicts with the selection; this stub only refuses an item already present.
     */
    public boolean add(Item item) {
        return !items.contains(item) && items.add(item);
    }

    public boolean remove(Item item) {
        return items.remove(item);
    }

    public boolean isSelected(Item item) {
        return items.contains(item);
    }

    public List<Item> asList() {
        return new ArrayList<>(items);
    }

    public int count() {
        return items.size();
    }
}
