/*
 * Opens the preview pager on only the items the user has already selected.
 */
package com.zhihu.matisse.internal.ui;

import android.os.Bundle;

import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class SelectedPreviewActivity extends BasePreviewActivity {

    public static final String EXTRA_ITEM = "extra_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selection arrives as a Bundle in the intent, stored under "state_selection", and
        // fills the pager adapter.
        Bundle selectedBundle = getIntent().getBundleExtra("extra_default_bundle");
        ArrayList<Item> selected = selectedBundle.getParcelableArrayList("state_selection");
        mAdapter.addAll(selected);
        mAdapter.notifyDataSetChanged();
        // Every page here is a selected item, so the check view and its icon start out in the
        // selected state.
        mCheckView.setSelected(true);
        selectIcon.setImageResource(R.mipmap.icon_selected_img);
        mPreviousPos = 0;
        List<Item> items = mSelectedCollection.asList();
        Item paramsItem = getIntent().getParcelableExtra(EXTRA_ITEM);
        if (paramsItem == null || items == null) {
            return;
        }
        // indexOf relies on Item.equals, and a result of -1 is clamped by ViewPager to the first
        // page. Passing false jumps straight there with no scroll animation.
        int currentItem = items.indexOf(paramsItem);
        mPager.setCurrentItem(currentItem, false);
    }
}
