// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.metadata.MetadataOutput): timed metadata output (none is read without decoding).
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    default void onMetadata(Object metadata) {
    }
}
