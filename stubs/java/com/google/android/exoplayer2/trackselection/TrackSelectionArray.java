// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.trackselection.TrackSelectionArray): the selected tracks (none here).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length = 0;
}
