/*
 * Event carrying one boolean flag, set once by its constructor.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 可用状态更新
 */
public class EnabledChangeEvent {
    public boolean enabled;

    public EnabledChangeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
