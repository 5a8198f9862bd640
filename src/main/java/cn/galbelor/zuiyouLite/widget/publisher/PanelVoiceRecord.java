/*
 * Records a voice clip while it is pressed, sends the clip to speech recognition when the press
 * ends, and then lets the user play, pause or discard it. The state field moves from IDLE to
 * RECORDING to PARSING to PLAY_READY, and between PLAY_READY and PLAYING. It goes back to IDLE on
 * discard, on record errors and on clips that are too short. The VoiceRecorder and AudioPlayer
 * singletons report back through the RecordListener and PlayListener methods. Each state change is
 * followed by refreshUi, which updates the icon, label, progress and delete button and passes the
 * state on to statusListener. Recognition runs through RxJava, subscribed on the io scheduler and
 * observed on the main thread.
 */
package cn.galbelor.zuiyouLite.widget.publisher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;
import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.speech.SpeechRecognizer;
import cn.galbelor.zuiyouLite.ui.postdetail.voice.AudioPlayer;
import cn.galbelor.zuiyouLite.ui.postdetail.voice.PlayListener;
import cn.galbelor.zuiyouLite.ui.postdetail.voice.RecordListener;
import cn.galbelor.zuiyouLite.ui.postdetail.voice.VoiceRecorder;
import cn.galbelor.zuiyouLite.ui.slide.LoadingFlag;
import cn.galbelor.zuiyouLite.widget.progress.PercentProgress;

import com.solvevio.components.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PanelVoiceRecord extends LinearLayout implements PlayListener, RecordListener {

    private static final int STATE_IDLE = 0; // 初始
    private static final int STATE_RECORDING = 1; //录音中
    private static final int STATE_PARSING = 2; // 分析录音
    private static final int STATE_PLAY_READY = 3; // 可播放
    private static final int STATE_PLAYING = 4; // 播放中

    private ImageView voiceImage;
    private TextView infoText;
    private TextView timeText;

    /**
     * Always one of the STATE_* constants. This raw value is what statusListener.onStateChanged
     * receives.
     */
    private int state;

    /**
     * Set only by onRecordReady, once the clip has a path and lasts at least one second. Cleared
     * on errors, discard and reset.
     */
    private AudioBean audio;
    /**
     * The recognized text, or null when recognition fails or the clip is discarded.
     */
    private String text;

    private View rootView;

    private OnRecordStatusListener statusListener;

    public PanelVoiceRecord(Context context) {
        this(context, null);
    }

    public PanelVoiceRecord(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelVoiceRecord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflation has to come first because bindViews and initProgress look up its children.
        // refreshUi needs voiceImage, infoText, deleteButton and progressView, so it runs only
        // after both lookups. resetState runs before it so the first paint shows the idle state.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_panel_record_voice, this);
        bindViews();
        initProgress();
        resetState();
        refreshUi();
        applyDeleteTint();
    }

    private void applyDeleteTint() {
        ImageView deleteImage = (ImageView) findViewById(R.id.image_delete);
        deleteImage.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    private void bindViews() {
        timeText = findViewById(R.id.voice_record_time);
        infoText = findViewById(R.id.voice_record_info);
        rootView = findViewById(R.id.voice_record_root);
        voiceImage = findViewById(R.id.voice_record_main);
        deleteButton = findViewById(R.id.voice_record_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelVoiceRecord.this.discard();
            }
        });

        FrameTouchLayout listener = (FrameTouchLayout) findViewById(R.id.voice_record_listener);
        // A press starts recording or toggles playback; a release only ends a recording. onTouchEnd
        // returns false outside STATE_RECORDING, so a tap that starts playback does not consume
        // the release.
        listener.setOnFrameTouchListener(new FrameTouchLayout.FrameTouchListener() {
            @Override
            public boolean onTouchStart() {
                // Every press posts LoadingFlag(false) before the action runs. stopRecording posts
                // LoadingFlag(true) when a recording ends.
                EventBus.getDefault().post(new LoadingFlag(false));
                PanelVoiceRecord.this.handleMainAction();
                return true;
            }

            @Override
            public boolean onTouchEnd() {
                return PanelVoiceRecord.this.stopRecording();
            }
        });
    }

    private PercentProgress progressRing;
    private View deleteButton;
    private View progressView;

    private void initProgress() {
        progressView = findViewById(R.id.voice_record_progress);
        progressRing = (PercentProgress) findViewById(R.id.voice_record_percent);
        // Sets the ring to a 3 dp width, converted to pixels.
        progressRing.setRingWidth(DimenUtil.dpToPx(3.0F));
        progressRing.setRingColor(SkinManager.getInstance().getColor(R.color.text_publish_enable));
    }

    /**
     * Clears neither text nor the UI. initView calls refreshUi right after this.
     */
    private void resetState() {
        state = STATE_IDLE;
        setTimeText(0);
        audio = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The root child is measured again with the panel's own width and height specs.
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPlayProgress(int currentSecond, float scale) {
        // Progress ticks are ignored in every state except PLAYING.
        if (timeText != null && state == STATE_PLAYING) {
            setTimeText(currentSecond);
        }
    }

    @Override
    public void onPlayFinished() {
        if (audio == null) return;
        if (progressRing != null) {
            // The ring shows the clip's length as a share of the maximum duration; for example, 15
            // of 60 seconds gives 0.25. The float cast keeps the division from truncating to 0.
            progressRing.setPercent((float) audio.dur / VoiceRecorder.getInstance().getMaxDuration());
        }
        // After playback the label goes back to the clip's full length.
        setTimeText(audio.dur);
        state = STATE_PLAY_READY;
        refreshUi();
    }

    @Override
    public void onRecordProgress(int currentSecond, float scale) {
        if (progressRing != null) {
            // During recording the recorder's scale drives the ring directly.
            progressRing.setPercent(scale);
        }
        setTimeText(currentSecond);
    }

    @Override
    public void onRecordReady(AudioBean audioBean) {
        // A clip with no path is dropped, and the panel goes back to idle without starting
        // recognition.
        if (audioBean == null || TextUtils.isEmpty(audioBean.path)) {
            ToastUtil.show("录音出错，请重试");
            state = STATE_IDLE;
            audio = null;
            refreshUi();
            return;
        }

        // A duration of 0 counts as too short, so the clip is dropped the same way.
        if (audioBean.dur < 1) {
            ToastUtil.show("录音时间太短");
            state = STATE_IDLE;
            audio = null;
            refreshUi();
            return;
        }

        // stopRecording normally sets PARSING already. This covers a recording that ends without
        // it, and avoids a second refresh when the state is already PARSING.
        if (state != STATE_PARSING) {
            state = STATE_PARSING;
            refreshUi();
        }

        // audio must be set before recognizeAudio, because the recognition reads audio.path.
        audio = audioBean;
        recognizeAudio();
    }

    @Override
    public void onRecordError(Throwable throwable) {
        // Reports the error and returns the panel to idle.
        ToastUtil.show(throwable.getMessage());
        Logger.e(throwable.getMessage());
        state = STATE_IDLE;
        audio = null;
        refreshUi();
    }

    private void handleMainAction() {
        // A press while RECORDING or PARSING matches no case and does nothing.
        switch (state) {
            case STATE_IDLE:
                // Other video players are completed before recording starts.
                JZVideoPlayerManager.completeAll();
                // The state moves to RECORDING only when the recorder reports that it started.
                if (VoiceRecorder.getInstance().start(this)) {
                    state = STATE_RECORDING;
                    refreshUi();
                }
                break;
            case STATE_PLAYING:
                AudioPlayer.getInstance().togglePlay();
                state = STATE_PLAY_READY;
                refreshUi();
                break;
            case STATE_PLAY_READY:
                if (audio == null) return;
                // The clip and this panel, as its listener, are passed to the player again on each
                // play, before togglePlay. Progress and finish events then come back to
                // onPlayProgress and onPlayFinished.
                AudioPlayer.getInstance().play(audio, this);
                AudioPlayer.getInstance().togglePlay();
                state = STATE_PLAYING;
                refreshUi();
                break;
        }
    }

    private void refreshUi() {
        switch (state) {
            case STATE_IDLE:
                voiceImage.setImageResource(R.mipmap.icon_voice_normal);
                infoText.setText("长按录音");
                break;
            case STATE_RECORDING:
                voiceImage.setImageResource(R.mipmap.icon_voice_normal);
                infoText.setText("录音中");
                break;
            case STATE_PLAY_READY:
                voiceImage.setImageResource(R.mipmap.icon_voice_pause);
                infoText.setText("点击播放");
                break;
            case STATE_PLAYING:
                voiceImage.setImageResource(R.mipmap.icon_voice_play);
                infoText.setText("播放中");
                break;
            case STATE_PARSING:
                voiceImage.setImageResource(R.mipmap.icon_voice_normal);
                infoText.setText("语音信息识别中...");
                break;
        }

        // Progress shows in every state but IDLE. The delete button shows only in PLAY_READY, so a
        // clip cannot be discarded through it while recording, parsing or playing.
        progressView.setVisibility(state == STATE_IDLE ? GONE : VISIBLE);
        deleteButton.setVisibility(state != STATE_PLAY_READY ? GONE : VISIBLE);

        // The listener is called on every refresh, even when the state has not changed.
        if (statusListener != null) {
            statusListener.onStateChanged(state);
        }
    }

    private void recognizeAudio() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                SpeechRecognizer.recognize(new File(audio.path), new SpeechRecognizer.RecognizeCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // Only a false result ends the stream here; a true one waits for
                        // onSuccess. The error needs a Throwable: a null one ends the stream as
                        // if completed, which would leave the panel parsing.
                        if (!success) {
                            // Both an error and a completion are sent. The error ends the stream
                            // first, and the subscriber's error action handles it.
                            subscriber.onError(new Throwable("speech not recognized"));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Throwable throwable = new Throwable(error);
                        subscriber.onError(throwable);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(String result) {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String text) {
                        // A result that arrives after the panel has left PARSING, for example
                        // after a discard, is dropped.
                        if (state != STATE_PARSING) return;
                        state = STATE_PLAY_READY;
                        PanelVoiceRecord.this.text = text;
                        if (audio != null) {
                            // The text is also stored on the AudioBean, so it travels with the
                            // clip.
                            audio.text = PanelVoiceRecord.this.text;
                        }
                        if (statusListener != null) {
                            statusListener.onTextReady(audio, PanelVoiceRecord.this.text);
                        }
                        refreshUi();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed recognition still leaves the clip playable. Only the text is
                        // null, and onTextReady receives null.
                        if (state != STATE_PARSING) return;
                        state = STATE_PLAY_READY;
                        PanelVoiceRecord.this.text = null;
                        if (audio != null) {
                            audio.text = null;
                        }
                        if (statusListener != null) {
                            statusListener.onTextReady(audio, null);
                        }
                        refreshUi();
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    private void setTimeText(int second) {
        if (timeText != null) {
            // Shows the seconds with an S suffix; for example, 7 becomes "7S".
            timeText.setText(String.format("%sS", String.valueOf(second)));
        }
    }

    void setOnRecordStatusListener(OnRecordStatusListener listener) {
        statusListener = listener;
    }

    public interface OnRecordStatusListener {

        void onStateChanged(int status);

        void onTextReady(AudioBean audio, String text);

        void onDiscarded();

    }

    /**
     * Sets PARSING before the recorder stops, so onRecordReady finds the state already set and
     * skips its own refresh. Returns false in any other state, so the release is not consumed.
     */
    boolean stopRecording() {
        if (state != STATE_RECORDING) {
            return false;
        }
        EventBus.getDefault().post(new LoadingFlag(true));
        state = STATE_PARSING;
        refreshUi();
        VoiceRecorder.getInstance().stop();
        return true;
    }

    /**
     * Acts only while playing, and reuses the PLAYING branch of handleMainAction, which toggles
     * the player and goes to PLAY_READY.
     */
    void pausePlayback() {
        if (audio == null || state != STATE_PLAYING) return;
        handleMainAction();
    }

    /**
     * Acts only in PLAY_READY with a clip present, and reuses the branch that hands the clip to
     * the player and starts it.
     */
    void startPlayback() {
        if (audio == null || state != STATE_PLAY_READY) return;
        handleMainAction();
    }

    /**
     * Unlike resetState, this also clears text and calls onDiscarded before refreshUi reports
     * IDLE.
     */
    void discard() {
        state = STATE_IDLE;
        setTimeText(0);
        audio = null;
        text = null;
        if (statusListener != null) {
            statusListener.onDiscarded();
        }
        refreshUi();
    }

}
