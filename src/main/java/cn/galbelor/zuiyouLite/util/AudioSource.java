package cn.galbelor.zuiyouLite.util;

/**
 * Where recorded audio comes from.
 */
public class AudioSource {

    /**
     * Gives the time (ms) a recording starts at within the whole take.
     */
    public interface TimestampProvider {
        long getTimestamp();
    }
}
