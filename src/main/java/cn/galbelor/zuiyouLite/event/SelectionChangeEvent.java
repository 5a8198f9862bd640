/*
 * Event pairing a post id with a selected flag; the constructor takes postId first.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 选中变更
 */
public class SelectionChangeEvent {
    public boolean selected;
    public long postId;

    public SelectionChangeEvent(long postId, boolean selected) {
        this.selected = selected;
        this.postId = postId;
    }
}
