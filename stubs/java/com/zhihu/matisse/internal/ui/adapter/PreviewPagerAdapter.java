// Stand-in for the Matisse picker library (com.zhihu.matisse.internal.ui.adapter.PreviewPagerAdapter): one preview
// page per medium, a GIF page for GIFs and an image page otherwise.
package com.zhihu.matisse.internal.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.PreviewGifItemFragment;
import com.zhihu.matisse.internal.ui.PreviewImageItemFragment;

import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Item> items = new ArrayList<>();

    public PreviewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        Item item = items.get(position);
        return item.isGif() ? PreviewGifItemFragment.newInstance(item) : PreviewImageItemFragment.newInstance(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Item getMediaItem(int position) {
        return items.get(position);
    }

    public void addAll(List<Item> list) {
        if (list != null) {
            items.addAll(list);
        }
    }
}
