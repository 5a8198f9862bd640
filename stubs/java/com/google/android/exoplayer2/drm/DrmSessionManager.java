// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.drm.DrmSessionManager): DRM sessions (never used here).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager {
}
