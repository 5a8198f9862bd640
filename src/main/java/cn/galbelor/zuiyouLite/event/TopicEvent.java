/*
 * Event wrapping one topic id, set by its constructor.
 */
package cn.galbelor.zuiyouLite.event;

public class TopicEvent {
    public long topicId;

    public TopicEvent(long topicId) {
        this.topicId = topicId;
    }
}
