/*
 * Collects a list, its real adapter, a placeholder row layout, a row count, a shimmer colour and a
 * period, then show() builds a SkeletonScreen from them and puts it on the list at once. The
 * setters only store values and return the builder, so they can come in any order before show().
 * The returned screen is what the caller keeps in order to call hide() later.
 */
package cn.galbelor.zuiyouLite.widget.skeleton;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

/**
 * Sets up a SkeletonScreen over a list: bind(list).adapter(real).layout(row).show().
 */
public class SkeletonBuilder {

    private final RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private int layoutRes;
    /**
     * Ten placeholder rows unless count() is called.
     */
    private int count = 10;
    private int colorRes;
    private int duration = 1000;

    private SkeletonBuilder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static SkeletonBuilder bind(RecyclerView recyclerView) {
        return new SkeletonBuilder(recyclerView);
    }

    /**
     * The list's real adapter, put back on hide().
     */
    public SkeletonBuilder adapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Shimmer period in milliseconds.
     */
    public SkeletonBuilder duration(int duration) {
        this.duration = duration;
        return this;
    }

    public SkeletonBuilder count(int count) {
        this.count = count;
        return this;
    }

    public SkeletonBuilder color(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    /**
     * The placeholder row.
     */
    public SkeletonBuilder layout(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public SkeletonScreen show() {
        // A colour resource of 0 means none was set, so a fixed translucent white is used;
        // otherwise the resource is resolved against the list's context.
        int color = colorRes == 0 ? 0x33FFFFFF : ContextCompat.getColor(recyclerView.getContext(), colorRes);
        SkeletonScreen screen = new SkeletonScreen(recyclerView, adapter, layoutRes, count, color, duration);
        screen.show();
        return screen;
    }
}
