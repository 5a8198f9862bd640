// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.upstream.DefaultAllocator): buffer allocation settings.
package com.google.android.exoplayer2.upstream;

/**
 * Only stores settings; ExoPlayer's also allocates and pools buffers.
 */
public final class DefaultAllocator {
    private final boolean trimOnReset;
    private final int individualAllocationSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }

    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
