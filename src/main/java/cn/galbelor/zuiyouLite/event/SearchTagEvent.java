/*
 * Event carrying a tag string with start and end longs, all set together.
 */
package cn.galbelor.zuiyouLite.event;

public class SearchTagEvent {
    public String tag;
    public long start, end;

    public SearchTagEvent(String tag, long start, long end) {
        this.start = start;
        this.tag = tag;
        this.end = end;
    }
}
