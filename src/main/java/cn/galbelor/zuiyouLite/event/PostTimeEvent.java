/*
 * Event with one time field and no constructor, so time starts at zero.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 时间更新
 */
public class PostTimeEvent {
    public long time;
}
