/*
 * Event holding a start id and an end id; nothing checks their order.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 区间
 */
public class RangeEvent {
    public long startId;
    public long endId;

    public RangeEvent(long startId, long endId) {
        this.startId = startId;
        this.endId = endId;
    }
}
