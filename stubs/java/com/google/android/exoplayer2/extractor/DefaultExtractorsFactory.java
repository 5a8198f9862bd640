// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.extractor.DefaultExtractorsFactory): no container is parsed here, so it gives none.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[0];
    }
}
