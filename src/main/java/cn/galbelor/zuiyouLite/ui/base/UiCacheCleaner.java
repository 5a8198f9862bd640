package cn.galbelor.zuiyouLite.ui.base;

import android.support.v7.widget.RecyclerView;

/**
 * One recycled-view pool shared by the post lists, so item views move between feeds; cleared
 * when memory runs low.
 */
public class UiCacheCleaner {

    private static RecyclerView.RecycledViewPool sRecycledViewPool;

    public static synchronized RecyclerView.RecycledViewPool getRecycledViewPool() {
        if (sRecycledViewPool == null) {
            sRecycledViewPool = new RecyclerView.RecycledViewPool();
        }
        return sRecycledViewPool;
    }

    public static synchronized void clear() {
        if (sRecycledViewPool != null) {
            sRecycledViewPool.clear();
        }
    }
}
