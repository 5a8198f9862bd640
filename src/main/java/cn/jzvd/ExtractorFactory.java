package cn.jzvd;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * The extractors the player's media sources use: ExoPlayer's default set.
 */
public class ExtractorFactory implements ExtractorsFactory {

    @Override
    public synchronized Extractor[] createExtractors() {
        return new DefaultExtractorsFactory().createExtractors();
    }
}
