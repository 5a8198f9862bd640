// Stand-in for the ExoPlayer renderers factory the project keeps in the ijkplayer package
// (tv.danmaku.ijk.media.player.SimpleRenderersFactory).
package tv.danmaku.ijk.media.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.drm.DrmSessionManager;

public class SimpleRenderersFactory extends DefaultRenderersFactory {

    public SimpleRenderersFactory(Context context, DrmSessionManager drmSessionManager, int extensionRendererMode) {
        super(context, drmSessionManager, extensionRendererMode);
    }
}
