// Stand-in for the Matisse picker library (com.zhihu.matisse.Matisse): reads the picked media out of a picker's
// result intent (the list of ResultItem under EXTRA_RESULT_SELECTION_ITEM).
package com.zhihu.matisse;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class Matisse {

    public static final String EXTRA_RESULT_SELECTION_ITEM = "extra_result_selection_item";

    private Matisse() {
    }

    public static List<ResultItem> obtainResult(Intent data) {
        if (data == null) {
            return new ArrayList<>();
        }
        ArrayList<ResultItem> items = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION_ITEM);
        return items == null ? new ArrayList<ResultItem>() : items;
    }
}
