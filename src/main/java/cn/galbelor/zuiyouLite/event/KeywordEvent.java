/*
 * Event carrying one keyword string, stored as given, null included.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 关键词
 */
public class KeywordEvent {
    public String keyword;

    public KeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
