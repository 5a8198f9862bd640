/*
 * Drives playback through IjkMediaPlayer. prepare creates and configures the player on first use,
 * or resets a reused one, then sets the URL from dataSource and prepares asynchronously.
 * onPrepared starts playback itself, since the player is told not to start on its own. Prepared,
 * completion, error and buffering events go to the playback listener when one is registered,
 * otherwise to the current Jzvd and the floor views. bufferProgress caches the last buffering
 * update for getBufferPercentage, and onError releases the player so the next start builds a new
 * one.
 */
package cn.jzvd;

import android.media.AudioManager;
import android.util.Log;
import android.view.Surface;

import com.solvevio.components.log.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Wraps IjkMediaPlayer behind PlayerBase. Callbacks are reposted to JZMediaManager.mainThreadHandler. Most
 * of them reach the current Jzvd only when no playback listener is registered.
 */
public class IjkPlayerImpl extends PlayerBase implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnVideoSizeChangedListener {

    IjkMediaPlayer player;
    /**
     * Last percentage from onBufferingUpdate; starts at 0 and is what getBufferPercentage returns.
     */
    private int bufferProgress = 0;
    boolean started = false;

    @Override
    public void start() {
        Logger.info("DemoVideoPlayer", "start");
        try {
            // With no player, prepare creates one and onPrepared starts it once loading finishes,
            // so this returns before playback begins.
            if (player != null) {
                player.start();
            } else {
                prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void prepare() {
        // Options, listeners and looping are applied when the player is created. A reused
        // player is just reset; setLooping updates its looping mode directly.
        if (player == null) {
            player = new IjkMediaPlayer();
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1048576);//1MB
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);            //0为使用AudioTrack 1为使用opensles
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);      //不自动播放
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 60000000);
            // Every listener is this object, so all player callbacks arrive in the methods below.
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnTimedTextListener(this);
            // Looping is read once at creation; later changes reach the player through setLooping.
            player.setLooping(looping);
        } else {
            // Reset returns the player to idle so setDataSource can be called again.
            player.reset();
        }
        try {
            // A null dataSource throws here and, like any failure below, goes to
            // handlePrepareError instead of reaching the caller.
            String url = dataSource.toString();
            Logger.info("DemoVideoPlayer", "prepare:" + url);
            if (JZVideoPlayerManager.getPlaybackListener() == null) {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onVideoEvent(2, url);
                }
            }
            player.setDataSource(url);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            // Returns at once; success arrives in onPrepared and failure in onError.
            player.prepareAsync();
        } catch (Exception e) {
            JZMediaManager.instance().handlePrepareError();
        }
    }

    @Override
    public void pause() {
        try {
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            if (player == null) return false;
            return player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void seekTo(long position) {
        try {
            if (player != null) {
                // Errors are only printed; completion is reported through onSeekComplete.
                player.seekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // Clearing the field makes the next prepare create and configure a new player.
            player.release();
            player = null;
        }

        if (null == dataSource) {
            return;
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            // This reads 0 unless the player is playable.
            return player != null && player.isPlayable() ? player.getCurrentPosition() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        try {
            // Without a player this throws inside the try and yields 0.
            return player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
        // Ignored until prepare has created the player.
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public int getBufferPercentage() {
        // Reads the cached value instead of querying the player.
        return bufferProgress;
    }

    @Override
    public void setLooping(boolean looping) {
        // Unlike the ExoPlayer engine, a change applies to a live player immediately.
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        try {
            Logger.info("DemoVideoPlayer", "onPrepared");
            // Playback is started here because start-on-prepared is off.
            if (player != null) {
                player.start();
            }
            JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Exactly one receiver is told: the playback listener if registered, otherwise
                    // the current Jzvd.
                    if (JZVideoPlayerManager.getPlaybackListener() == null) {
                        if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                            JZVideoPlayerManager.getCurrentJzvd().onPrepared();
                        }
                    } else {
                        JZVideoPlayerManager.getPlaybackListener().onReady();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        // Size is read from the player rather than from the arguments and stored before posting,
        // so the Jzvd sees it when its callback runs; the aspect ratio arguments are unused.
        JZMediaManager.instance().currentVideoWidth = mp.getVideoWidth();
        JZMediaManager.instance().currentVideoHeight = mp.getVideoHeight();
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getPlaybackListener() == null) {
                    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                        JZVideoPlayerManager.getCurrentJzvd().onVideoSizeChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The floor views complete only without a listener; when one is registered, it is
                // told instead.
                if (JZVideoPlayerManager.getPlaybackListener() == null) {
                    if (JZVideoPlayerManager.getFirstFloor() != null) {
                        JZVideoPlayerManager.getFirstFloor().onAutoCompletion();
                    }
                    if (JZVideoPlayerManager.getSecondFloor() != null) {
                        JZVideoPlayerManager.getSecondFloor().onAutoCompletion();
                    }
                }

                if (JZVideoPlayerManager.getPlaybackListener() != null) {
                    JZVideoPlayerManager.getPlaybackListener().onCompletion();
                }
            }
        });
    }

    @Override
    public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
        Log.d("DemoVideoPlayer", "ijk player error");
        // Releases at once on the callback thread, so the player field is already null when the
        // views hear of the error, and the next start rebuilds it.
        release();
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getPlaybackListener() == null) {
                    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                        JZVideoPlayerManager.getCurrentJzvd().onError(what, extra);
                    }
                }

                if (JZVideoPlayerManager.getPlaybackListener() != null) {
                    JZVideoPlayerManager.getPlaybackListener().onError(what, extra);
                }

            }
        });
        // Returns true to report the error as handled.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, final int what, final int extra) {
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without a listener, rendering start, buffering start and buffering end map to
                // onRenderingStart, onStatePreparing and onPrepared on the current Jzvd. With a
                // listener, only the two buffering events are forwarded, as onBufferingStart and
                // onReady.
                if (JZVideoPlayerManager.getPlaybackListener() == null) {
                    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            JZVideoPlayerManager.getCurrentJzvd().onRenderingStart();
                        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            JZVideoPlayerManager.getCurrentJzvd().onStatePreparing();
                            if (JZVideoPlayerManager.getPlaybackListener() != null) {
                                JZVideoPlayerManager.getPlaybackListener().onBufferingStart();
                            }
                        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            JZVideoPlayerManager.getCurrentJzvd().onPrepared();
                            if (JZVideoPlayerManager.getPlaybackListener() != null) {
                                JZVideoPlayerManager.getPlaybackListener().onReady();
                            }
                        }
                    }
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    JZVideoPlayerManager.getPlaybackListener().onBufferingStart();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    JZVideoPlayerManager.getPlaybackListener().onReady();
                }
            }
        });

        // Rendering start also schedules the first-frame notice 500 ms later; the listener and
        // current Jzvd are checked again when it runs.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            JZMediaManager.instance().mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (JZVideoPlayerManager.getPlaybackListener() == null) {
                        if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                            JZVideoPlayerManager.getCurrentJzvd().onFirstFrameRendered();
                        }
                    }
                }
            }, 500);
        }
        // Returns false for every info code.
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
        // Stored on the callback thread before posting, so getBufferPercentage is current even
        // before the UI update runs.
        bufferProgress = percent;
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getPlaybackListener() == null) {
                    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                        JZVideoPlayerManager.getCurrentJzvd().setBufferProgress(percent);
                    }
                }
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Seek completion reaches only the Jzvd; a registered listener is not told.
                if (JZVideoPlayerManager.getPlaybackListener() == null) {
                    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                        JZVideoPlayerManager.getCurrentJzvd().onSeekComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

    }

}
