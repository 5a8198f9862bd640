/*
 * Holds a titled time range in milliseconds.
 */
package cn.galbelor.zuiyouLite.ui.browse;

public class ClipInfo {
    public String title;
    public long startMs;
    public long endMs;

    /**
     * The constructor takes the end time before the start time.
     */
    public ClipInfo(long endMs, long startMs, String title) {
        this.title = title;
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
