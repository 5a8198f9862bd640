// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.audio.AudioRendererEventListener): debug events of the audio renderer (none are raised without decoding).
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
    default void onAudioSessionId(int audioSessionId) {
    }
}
