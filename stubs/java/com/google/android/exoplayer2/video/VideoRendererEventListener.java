// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.video.VideoRendererEventListener): debug events of the video renderer (none are raised without decoding).
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
    default void onDroppedFrames(int count, long elapsedMs) {
    }
}
