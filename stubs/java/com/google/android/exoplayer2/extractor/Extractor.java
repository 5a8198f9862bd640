// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.extractor.Extractor): reads one container format.
package com.google.android.exoplayer2.extractor;

public interface Extractor {
}
