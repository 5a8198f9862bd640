/*
 * Plays one voice clip at a time across all instances of this view, through the static playing and
 * player fields that every instance reads and writes. A tap toggles: play() stops whichever view
 * is playing, builds a new MediaPlayer and prepares it asynchronously; once prepared it starts and
 * posts progressTick, which redraws the wave every 100 ms. stop() cancels the ticks, releases the
 * player, clears playing and empties the wave. It runs on completion, on a second tap, when a
 * reused row gets a different clip and when the view leaves the window.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import cn.galbelor.zuiyouLite.data.post.AudioBean;

/**
 * A voice clip of a comment: a tap plays it (stopping any other clip) and another tap stops it.
 * The wave fills as it plays; the label shows its length in seconds.
 */
public class SoundWavePlayerView extends LinearLayout implements View.OnClickListener {

    /**
     * Gives the list position of the row the view is in.
     */
    public interface PositionProvider {
        int getPosition();
    }

    /**
     * Static, so starting a clip in any row can find and stop the clip of another row.
     */
    private static SoundWavePlayerView playing;
    private static MediaPlayer player;

    private final WaveView waveView;
    private final TextView durationView;
    private PositionProvider positionProvider;
    private long audioId;
    private AudioBean audio;

    public SoundWavePlayerView(Context context) {
        this(context, null);
    }

    public SoundWavePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        waveView = new WaveView(context);
        addView(waveView, new LayoutParams((int) (90 * density), (int) (24 * density)));
        durationView = new TextView(context);
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        durationView.setPadding((int) (8 * density), 0, 0, 0);
        addView(durationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setOnSoundWavePlayerViewListener(PositionProvider positionProvider) {
        this.positionProvider = positionProvider;
    }

    /**
     * Rows are reused, so a view that is playing and now gets another id stops. With the same id
     * the clip goes on playing, and the next tick redraws the wave that is reset below.
     */
    public void setAudio(long id, AudioBean audio) {
        if (playing == this && id != audioId) {
            stop();
        }
        this.audioId = id;
        this.audio = audio;
        // The label is the duration followed by a double quote mark, so a dur of 5 shows as 5".
        durationView.setText(audio == null ? "" : audio.dur + "\"");
        waveView.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        if (playing == this) {
            stop();
        } else {
            play();
        }
    }

    private void play() {
        // Without a clip or URL the tap does nothing, and any other clip keeps playing.
        if (audio == null || audio.url == null) {
            return;
        }
        // This must come before the new player is assigned, because stop() releases and nulls the
        // shared player field.
        if (playing != null) {
            playing.stop();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Ticks begin only once playback has started, so the player's position and
                // duration are only read while it is playing.
                post(progressTick);
            }
        });
        try {
            player.setDataSource(audio.url);
            player.prepareAsync();
            // playing is set only after setDataSource and prepareAsync have not thrown. On failure
            // the player is released, and playing stays null because the earlier stop cleared it.
            playing = this;
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
        }
    }

    private void stop() {
        // Removing the queued tick first keeps it from running against a released player.
        removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
        waveView.setProgress(0);
    }

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // A tick ends its own chain as soon as this view is no longer the one playing, or the
            // player is gone.
            if (playing != SoundWavePlayerView.this || player == null) {
                return;
            }
            int duration = player.getDuration();
            // The duration can be 0 or less when it is not known, so the wave is left as it is.
            // For a position of 1500 of 6000 ms the progress is 0.25.
            if (duration > 0) {
                waveView.setProgress(player.getCurrentPosition() / (float) duration);
            }
            postDelayed(this, 100);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        if (playing == this) {
            stop();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Bars of fixed heights; those left of the progress are drawn in the played colour.
     */
    private static class WaveView extends View {

        /**
         * Twelve bar heights, each a fraction of the view's height.
         */
        private static final float[] BARS = {0.3f, 0.6f, 0.9f, 0.5f, 0.7f, 1f, 0.4f, 0.8f, 0.6f, 0.3f, 0.5f, 0.7f};

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bar = new RectF();
        private float progress;

        WaveView(Context context) {
            super(context);
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each bar gets an equal slot and is half as wide, centred in its slot. A width of 270
            // px gives slots of 22.5 px and bars of 11.25 px, each inset 5.625 px.
            float slot = getWidth() / (float) BARS.length;
            float width = slot / 2;
            for (int i = 0; i < BARS.length; i++) {
                float height = getHeight() * BARS[i];
                float left = i * slot + (slot - width) / 2;
                bar.set(left, (getHeight() - height) / 2, left + width, (getHeight() + height) / 2);
                // A bar counts as played once its centre, (i + 0.5) / 12, is at or below the
                // progress. With a progress of 0.25 that is bars 0 to 2.
                paint.setColor((i + 0.5f) / BARS.length <= progress ? 0xFFFE698D : 0xFFB4B4BD);
                // A corner radius of half the bar width makes the ends round.
                canvas.drawRoundRect(bar, width / 2, width / 2, paint);
            }
        }
    }
}
