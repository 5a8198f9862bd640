package cn.galbelor.zuiyouLite.push.event;

/**
 * Posted on the EventBus after a notice was stored.
 */
public class NotifyChangedEvent {
}
