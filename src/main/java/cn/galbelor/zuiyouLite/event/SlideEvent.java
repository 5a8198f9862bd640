/*
 * Event carrying a slide source string; EVENT is a static string key, not final.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 滑动
 */
public class SlideEvent {
    public static String EVENT = "event_has_slide";

    public String slideSource;

    public SlideEvent(String slideSource) {
        this.slideSource = slideSource;
    }
}
