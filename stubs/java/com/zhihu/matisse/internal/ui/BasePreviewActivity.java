// Stand-in for the Matisse picker library (com.zhihu.matisse.internal.ui.BasePreviewActivity): pages through media,
// lets each be unselected or selected again with the check view, and on leaving returns the selection
// (EXTRA_RESULT_BUNDLE); dispatchDataToItemList reads that result back.
package com.zhihu.matisse.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.adapter.PreviewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";

    protected final SelectedItemCollection mSelectedCollection = new SelectedItemCollection();
    protected ViewPager mPager;
    protected PreviewPagerAdapter mAdapter;
    protected View mCheckView;
    protected ImageView selectIcon;
    protected int mPreviousPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mSelectedCollection.onCreate(getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE));
        } else {
            mSelectedCollection.onCreate(savedInstanceState);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(this);
        mPager.setId(View.generateViewId());
        mAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(this);
        root.addView(mPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        FrameLayout check = new FrameLayout(this);
        selectIcon = new ImageView(this);
        selectIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        check.addView(selectIcon, new FrameLayout.LayoutParams(size, size));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrent();
            }
        });
        mCheckView = check;
        root.addView(check, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putAll(mSelectedCollection.getDataWithBundle());
        super.onSaveInstanceState(outState);
    }

    private void toggleCurrent() {
        if (mAdapter.getCount() == 0) {
            return;
        }
        Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
        if (mSelectedCollection.isSelected(item)) {
            mSelectedCollection.remove(item);
        } else {
            // Adding here has no check. Matisse's preview first asks the selection whether the
            // item is acceptable, which covers the selection limit and the mixing of images and
            // videos, and does not add it when it is not.
            mSelectedCollection.add(item);
        }
        showChecked(item);
    }

    private void showChecked(Item item) {
        boolean selected = mSelectedCollection.isSelected(item);
        mCheckView.setSelected(selected);
        selectIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < mAdapter.getCount()) {
            showChecked(mAdapter.getMediaItem(position));
        }
        mPreviousPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        sendBackResult(false);
        super.onBackPressed();
    }

    protected void sendBackResult(boolean apply) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_BUNDLE, mSelectedCollection.getDataWithBundle());
        intent.putExtra(EXTRA_RESULT_APPLY, apply);
        setResult(Activity.RESULT_OK, intent);
    }

    /** The media a preview returned, or null when there is no result. */
    public static List<ResultItem> dispatchDataToItemList(Intent data) {
        if (data == null) {
            return null;
        }
        Bundle bundle = data.getBundleExtra(EXTRA_RESULT_BUNDLE);
        if (bundle == null) {
            return null;
        }
        ArrayList<Item> items = bundle.getParcelableArrayList(SelectedItemCollection.STATE_SELECTION);
        if (items == null) {
            return null;
        }
        List<ResultItem> result = new ArrayList<>(items.size());
        for (Item item : items) {
            result.add(new ResultItem(item));
        }
        return result;
    }
}
