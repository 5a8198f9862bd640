// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.Timeline): the media's structure; the stand-in carries only the duration it plays for.
package com.google.android.exoplayer2;

public class Timeline {
    private final long durationMs;

    public Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
