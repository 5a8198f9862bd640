/*
 * Declares the engine contract behind the Jzvd players: prepare loads dataSource, start, pause and
 * seekTo drive playback, and release discards the engine. dataSource and looping are public fields
 * the engines read during prepare.
 */
package cn.jzvd;

import android.view.Surface;

public abstract class PlayerBase {
    public Object dataSource;
    public Object[] extras;
    public boolean looping;

    public abstract void start();

    public abstract void seekTo(long pos);

    public abstract void setSurface(Surface surface);

    public abstract void prepare() throws Exception;

    public abstract void setLooping(boolean looping);

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferPercentage();

}
