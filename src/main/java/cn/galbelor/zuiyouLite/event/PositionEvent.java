/*
 * Event carrying one int position, set by its constructor.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 位置
 */
public class PositionEvent {
    public int position;

    public PositionEvent(int position) {
        this.position = position;
    }
}
