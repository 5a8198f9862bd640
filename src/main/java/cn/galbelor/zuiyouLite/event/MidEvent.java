/*
 * Event wrapping a single long named mid, set by its constructor.
 */
package cn.galbelor.zuiyouLite.event;

public class MidEvent {
    public long mid;

    public MidEvent(long mid) {
        this.mid = mid;
    }

}
