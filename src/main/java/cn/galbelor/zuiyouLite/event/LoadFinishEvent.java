/*
 * Event carrying a single checked flag, set by the constructor.
 */
package cn.galbelor.zuiyouLite.event;

public class LoadFinishEvent {
    public boolean checked;

    public LoadFinishEvent(boolean checked) {
        this.checked = checked;
    }
}
