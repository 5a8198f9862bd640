package cn.galbelor.zuiyouLite.push.event;

/**
 * The badge of the "me" tab: a number, or only a dot.
 */
public class MeFragmentCountEvent {
    public int count;
    public boolean showDotOnly;

    public MeFragmentCountEvent(int count) {
        this.count = count;
    }
}
