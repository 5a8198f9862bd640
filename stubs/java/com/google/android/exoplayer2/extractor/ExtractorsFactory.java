// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.extractor.ExtractorsFactory): gives the extractors a media source tries.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
    Extractor[] createExtractors();
}
