// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.RenderersFactory): builds the renderers of a player (none here: nothing is decoded).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
