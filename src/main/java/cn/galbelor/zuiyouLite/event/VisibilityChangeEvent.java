/*
 * Event pairing a visible flag with a long timestamp; the constructor takes timestamp first.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 文章的可视状态更新
 */
public class VisibilityChangeEvent {
    public boolean visible;
    public long timestamp;

    public VisibilityChangeEvent(long timestamp, boolean visible) {
        this.visible = visible;
        this.timestamp = timestamp;
    }
}
