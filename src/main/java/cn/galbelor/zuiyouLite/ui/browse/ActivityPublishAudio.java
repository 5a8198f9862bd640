/*
 * Runs a voice-post screen: the user records up to a minute of audio in several takes, can play
 * them back, can delete the last take, and can publish the takes with a caption. Every button
 * routes through onEvent into a small state machine held in recordState, where 1 means no takes, 2
 * recording, 3 stopped, 4 playing and 5 playback paused. Each change ends in updateControls, which
 * redraws the buttons and resets the data when entering state 1. Takes are listed in segments as
 * WAV files. Playback and publishing both call mergeSegments to join the takes into one file
 * first, and skip that step while isMerged says the last merged file still matches the takes.
 * Publishing uploads the merged file, then posts it together with the caption.
 */
package cn.galbelor.zuiyouLite.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.galbelor.aop.permission.PermissionCallback;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionManager;
import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.post.PublishPostApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.util.AudioRecordProbe;
import cn.galbelor.zuiyouLite.util.AudioRecorder;
import cn.galbelor.zuiyouLite.util.AudioSource;
import cn.galbelor.zuiyouLite.util.IntTriple;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.LocalMedia;
import cn.galbelor.zuiyouLite.draft.DraftUploader;
import cn.galbelor.zuiyouLite.event.EventPublishNewPost;
import cn.galbelor.zuiyouLite.json.post.PublishPostJson;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.browse.template.ActivityTemplate;
import cn.galbelor.zuiyouLite.ui.swipeback.helper.SwipeBarHelper;
import cn.galbelor.zuiyouLite.ui.postdetail.voice.AudioPlayer;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.SimplePressListener;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.TouchListenerLayout;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;
import cn.galbelor.zuiyouLite.widget.popup.ProgressHud;

import com.solvevio.components.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.FFmpegMainCaller;
import com.solvevio.liveeventbus.LiveEventBus;

/**
 * 说说发布，录音
 */
public class ActivityPublishAudio extends BaseActivity implements AudioRecorder.RecordListener, PlaybackListener {

    /**
     * Folder for the take files, the merged playback file and the list file passed to the concat
     * call.
     */
    private static final String audioDir = CacheConfig.getCacheSettings().getDownloadPath();
    private static final String tryPlayPath = audioDir + "try_play.wav";
    private static final String muxListPath = audioDir + "/mux.txt";
    @BindView(R.id.publish_audio_delete)
    ImageView delete;
    @BindView(R.id.publish_audio_edit)
    EditText editText;
    @BindView(R.id.publish_audio_info)
    TextView info;
    @BindView(R.id.publish_audio_touch)
    TouchListenerLayout listenerLayout;
    @BindView(R.id.publish_audio_play)
    ImageView play;
    @BindView(R.id.publish_audio_publish)
    TextView publish;
    @BindView(R.id.publish_audio_record)
    ImageView record;
    @BindView(R.id.publish_audio_time)
    TextView recordTime;
    @BindView(R.id.publish_audio_wave)
    AudioWaveView waveView;
    /**
     * Current mode of the screen: 1 no takes, 2 recording, 3 stopped with takes, 4 playing, 5
     * playback paused. Lifecycle callbacks, button handlers and player callbacks all read and
     * write it.
     */
    private int recordState;
    /**
     * Takes in recording order. title holds each take's file path and startMs its length in ms
     * once recording stops.
     */
    private LinkedList<ClipInfo> segments;
    private ClipInfo currentSegment;
    /**
     * Result of the last merge: title is the joined file, and the value passed in with
     * totalDuration is read back as its length.
     */
    private ClipInfo mergedSegment;
    /**
     * True only while mergedSegment matches segments. Starting a take or deleting one clears it,
     * so the next play or publish merges again.
     */
    private boolean isMerged;
    private Unbinder unbinder;
    private AudioRecorder recorder;
    private Handler timerHandler;
    private Handler playbackHandler;
    /**
     * Wall-clock start of the current take while recording, or of the current playback stretch
     * since play or resume.
     */
    private long segmentStartTime;
    /**
     * Sum of the finished takes' lengths in ms. The 60 s cap, the 5 s publish minimum and the
     * playback progress all use it.
     */
    private long totalDuration;
    /**
     * Playback ms heard before the last pause, so progress can continue after a resume.
     */
    private long playedDuration;
    /**
     * True while the activity is paused. onPlayStart checks it so a merge that finishes in the
     * background does not switch the screen into playing.
     */
    private boolean isPaused;
    /**
     * Set on resume from pause so onProgress can show the saved position once, instead of a player
     * position that may be behind.
     */
    private boolean resetTimeDisplay;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityPublishAudio.class));
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.slide_bottom_enter, 0);
        }
        setContentView(R.layout.activity_publish_audio);
        initWindow();
        // Views must be bound before initViews, because the listeners and updateControls use them
        // straight away.
        unbinder = ButterKnife.bind(ActivityPublishAudio.this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A take still recording is finished as if the user had tapped stop, so its length is
        // counted.
        if (recordState == 2) {
            toggleRecord();
        }
        // Playback is paused in the same way, and playedDuration keeps the position for a later
        // resume.
        if (recordState == 4) {
            togglePlayback();
        }
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != unbinder) {
            unbinder.unbind();
        }
        // The player is a shared singleton and is released here, after the last use of the screen.
        AudioPlayer.getInstance().release();
    }

    @Override
    public void finish() {
        // The exit slide runs after super.finish so it replaces the default close animation.
        super.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(0, R.anim.slide_bottom_exit);
        }
    }

    @Override
    public void onRecordProgress(long progress) {
    }

    @Override
    public void onProgress(long currentPosition, long duration) {
        if (recordTime == null) {
            return;
        }
        // After a resume, a player position at least 2 s ahead of the saved position shows the
        // saved time once. For example, with playedDuration 12000 and a report of 14500,
        // (14500-12000)/1000 is 2, so 00:12 is shown and the flag is cleared.
        if (resetTimeDisplay && ((currentPosition - playedDuration) / 1000L > 1)) {
            recordTime.setText(DimenUtil.formatTime((int) playedDuration / 1000));
            resetTimeDisplay = false;
            return;
        }
        if (currentPosition == 0) {
            recordTime.setText(DimenUtil.formatTime(0));
        } else {
            // Rounds to the nearest second: 2499 ms gives 2999/1000 = 2, and 2500 ms gives 3.
            recordTime.setText(DimenUtil.formatTime((int) (currentPosition + 500) / 1000));
        }
    }

    @Override
    public void onPlayStart() {
        // Only a play started from state 3 becomes playing. A start that arrives late, or while
        // the activity is in the background, is ignored.
        if (recordState != 3 || isPaused) {
            return;
        }
        recordState = 4;
        updateControls();
        waveView.resetProgress();
        startPlaybackProgress();
    }

    @Override
    public void onPlayStop() {
        // Stops that arrive after a pause or delete are ignored. The normal end fills the wave,
        // shows the full length and returns to state 3 with the offset reset.
        if (recordState != 4) {
            return;
        }
        if (waveView != null) {
            waveView.setProgress(1.0f);
        }
        if (recordTime != null) {
            recordTime.setText(DimenUtil.formatTime((int) totalDuration / 1000));
        }
        recordState = 3;
        playedDuration = 0;
        updateControls();
    }

    @Override
    public void updateWaveAmplitude(int volume) {
        if (waveView != null) {
            // Recorder volume samples feed the live waveform while a take is recording.
            waveView.addSample(volume);
        }
    }

    @Override
    public void onBackPressed() {
        // Recording or playback is stopped first so the dialog does not run over live audio.
        if (recordState == 2) {
            toggleRecord();
        }
        if (recordState == 4) {
            togglePlayback();
        }
        // The prompt shows only when there are takes or caption text to lose. Otherwise the screen
        // closes at once.
        if (segments != null && segments.size() > 0 || !TextUtils.isEmpty(editText.getText().toString())) {
            new ConfirmDialog.ConfirmDialogBuilder(this, "提示", "你要放弃发表吗？")
                    .setConfirmButton("放弃", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setCancelButton("继续编辑", null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled picks and empty results leave the caption as it
        // is.
        if (resultCode != -1 || data == null) {
            return;
        }

        switch (requestCode) {
            // 1001 is the request code used when the template picker opens in onEvent. Its chosen
            // text replaces the caption.
            case 1001:
                String content = data.getStringExtra("key_select_content");
                if (editText != null) {
                    editText.setText(content == null ? "" : content);
                    editText.setCursorVisible(false);
                }
                break;
            default:
                break;
        }
    }

    private void initWindow() {
        SwipeBarHelper.apply(this);
        Window window = this.getWindow();
        if (window != null) {
            // A transparent window background, so only the layout shows behind the slide-in
            // animation.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private void initViews() {
        initListeners();
        initRecorder();
        updateControls();
    }

    private void initListeners() {
        // Every screen opens in state 1 with an empty take list. updateControls in initViews then
        // draws that state.
        recordState = 1;
        segments = new LinkedList<>();
        timerHandler = new Handler();
        playbackHandler = new Handler();
        resetTimeDisplay = false;
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setCursorVisible(true);
            }
        });
        editText.setCursorVisible(false);
        // Any press on the touch area closes the soft keyboard.
        listenerLayout.setOnPressListener(new SimplePressListener() {
            @Override
            public void onPressDown() {
                super.onPressDown();
                KeyboardUtils.hideSoftInput(ActivityPublishAudio.this);
            }
        });
    }

    private void initRecorder() {
        // Audio format settings for the recorder. This activity is the listener, so it gets the
        // volume and progress callbacks.
        IntTriple config = new IntTriple(16000, 1, 2);
        recorder = new AudioRecorder(config);
        recorder.setRecordListener(this);
    }

    private void startRecordTimer() {
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        // Runs at once and then every second while recording, updating the clock. Once the total
        // passes 60 s the take is stopped. For example, with 45000 ms of earlier takes, a take
        // reaching 15001 ms gives 60001 and the recording stops. Because ticks are 1 s apart, the
        // stop can happen up to a second after the limit.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recordState != 2) {
                    return;
                }
                long currentTotalDuration = totalDuration + (System.currentTimeMillis() - segmentStartTime);
                if (currentTotalDuration > 60 * 1000) {
                    recordTime.setText(DimenUtil.formatTime(60));
                    toggleRecord();
                    return;
                }
                timerHandler.postDelayed(this, 1000L);
                recordTime.setText(DimenUtil.formatTime((int) (currentTotalDuration / 1000L)));
            }
        }, 0L);
        // A new take makes any earlier merged file stale.
        isMerged = false;
    }

    private void startPlaybackProgress() {
        if (playbackHandler == null) {
            playbackHandler = new Handler();
        }
        // Redraws the playback progress every 40 ms until the state leaves 4. It re-posts before
        // the view check so the loop keeps running. For example, with a 20000 ms total, 5000 ms
        // played before a pause and 3000 ms since resume, the progress is 8000/20000 = 0.4.
        playbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recordState != 4) {
                    return;
                }
                playbackHandler.postDelayed(this, 40L);
                if (waveView == null) {
                    return;
                }
                long current = System.currentTimeMillis() - segmentStartTime + playedDuration;
                waveView.setProgress(current / (float) totalDuration);
            }
        }, 0L);
    }

    @OnClick({
            R.id.publish_audio_back,
            R.id.publish_audio_template,
            R.id.publish_audio_record,
            R.id.publish_audio_delete,
            R.id.publish_audio_play,
            R.id.publish_audio_publish})
    public void onEvent(View view) {
        switch (view.getId()) {
            case R.id.publish_audio_back:
                onBackPressed();
                break;
            case R.id.publish_audio_delete:
                deleteLastSegment();
                break;
            case R.id.publish_audio_play:
                togglePlayback();
                break;
            case R.id.publish_audio_publish:
                publish();
                break;
            case R.id.publish_audio_record:
                toggleRecord();
                break;
            case R.id.publish_audio_template:
                ActivityTemplate.start(this, 1001);
                break;
            default:
                break;
        }
    }

    private void deleteLastSegment() {
        // Deleting is allowed only when stopped or paused, never while recording or playing.
        if (recordState != 3 && recordState != 5) {
            return;
        }
        if (segments == null || segments.isEmpty()) {
            return;
        }
        new ConfirmDialog.ConfirmDialogBuilder(this, "提示", "确认删除上一段音频？")
                .setCancelButton("取消", null)
                .setConfirmButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The removed take's file is deleted from disk only when it has a path and
                        // exists.
                        ClipInfo clipInfo = segments.removeLast();
                        File file = TextUtils.isEmpty(clipInfo.title) ? null : new File(clipInfo.title);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        // Removing the only take returns to state 1, which clears the lists and
                        // the total.
                        if (segments.isEmpty()) {
                            if (waveView != null) {
                                waveView.undoLastSegment();
                            }
                            recordState = 1;
                            updateControls();
                        } else {
                            if (waveView != null) {
                                waveView.undoLastSegment();
                                waveView.setProgress(1.0f);
                            }
                            // Takes the removed take's length off the total. For example, 30000 ms
                            // with a last take of 8000 gives 22000 and shows 00:22.
                            totalDuration -= clipInfo.startMs;
                            recordTime.setText(DimenUtil.formatTime((int) (totalDuration / 1000L)));
                            recordState = 3;
                            updateControls();
                        }
                        isMerged = false;
                    }
                }).show();
    }

    private void togglePlayback() {
        // With no takes there is nothing to play, so the screen resets to state 1.
        if (segments == null || segments.isEmpty()) {
            recordState = 1;
            updateControls();
            return;
        }
        switch (recordState) {
            case 3:
                // The cached merged file is reused when still valid. Otherwise the takes are
                // merged first and played when the merge returns. A merge result dropped by the
                // filter in mergeSegments delivers nothing, so play does not start.
                if (isMerged && mergedSegment != null) {
                    playMergedAudio();
                } else {
                    mergeSegments().subscribe(new Action1<String>() {
                        @Override
                        public void call(String path) {
                            mergedSegment = new ClipInfo(System.currentTimeMillis(), totalDuration, path);
                            playMergedAudio();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ToastUtil.show("播放失败");
                            recordState = 3;
                            updateControls();
                        }
                    });
                }
                // The clock restarts at zero for a fresh play from the beginning.
                recordTime.setText(DimenUtil.formatTime(0));
                resetTimeDisplay = false;
                break;
            case 4:
                // Adds the stretch just played to the saved offset before pausing. For example,
                // 5000 saved plus 3000 since segmentStartTime gives 8000.
                playedDuration += System.currentTimeMillis() - segmentStartTime;
                AudioPlayer.getInstance().togglePlay();
                recordState = 5;
                updateControls();
                resetTimeDisplay = false;
                break;
            case 5:
                // Resume: togglePlay continues the paused player, a new stretch starts now and the
                // progress loop is restarted.
                AudioPlayer.getInstance().togglePlay();
                segmentStartTime = System.currentTimeMillis();
                resetTimeDisplay = true;
                startPlaybackProgress();
                recordState = 4;
                updateControls();
            default:
                break;
        }
    }

    private void playMergedAudio() {
        segmentStartTime = System.currentTimeMillis();
        playedDuration = 0;
        // Loads the merged file with its length, this activity receiving the callbacks, then
        // togglePlay starts it. Progress starts from zero.
        AudioPlayer.getInstance().prepare(mergedSegment.title, mergedSegment.endMs, this);
        AudioPlayer.getInstance().togglePlay();
    }

    private void toggleRecord() {
        switch (recordState) {
            case 1:
            case 3:
                // Without the microphone no take is created. The permission flow runs and the user
                // must tap record again.
                if (!checkRecordPermission()) {
                    break;
                }

                // Takes are refused once the total reaches 60 s. A take that is already running is
                // stopped by the timer instead.
                if (totalDuration >= 60 * 1000) {
                    ToastUtil.show("录音时间最长一分钟");
                    break;
                }
                // Each take gets a new file named by the current time. It is added to segments
                // before recording so delete and merge see it.
                currentSegment = new ClipInfo(System.currentTimeMillis(), 0L, audioDir + System.currentTimeMillis() + ".wav");
                segments.add(currentSegment);
                recorder.start(currentSegment.title, 1.0f, new AudioSource.TimestampProvider() {
                    @Override
                    public long getTimestamp() {
                        return 0L;
                    }
                });
                segmentStartTime = System.currentTimeMillis();
                startRecordTimer();
                recordState = 2;
                // The wave is shown full when recording, since no playback position applies.
                waveView.setProgress(1.0f);
                playedDuration = 0;
                updateControls();
                break;
            case 2:
                // A take's length is measured by wall-clock time from segmentStartTime, not from
                // the file. It is added to totalDuration and the wave gets a boundary mark.
                currentSegment.startMs = (int) (System.currentTimeMillis() - segmentStartTime);
                recorder.stop(0);
                totalDuration += currentSegment.startMs;
                waveView.markCut();
                recordState = 3;
                updateControls();
                break;
            // Recording from paused playback starts a new take in the same way as from states 1
            // and 3.
            case 5:
                if (!checkRecordPermission()) {
                    break;
                }
                if (totalDuration >= 60 * 1000) {
                    ToastUtil.show("录音时间最长一分钟");
                    break;
                }
                currentSegment = new ClipInfo(System.currentTimeMillis(), 0L, audioDir + System.currentTimeMillis() + ".wav");
                segments.add(currentSegment);
                recorder.start(currentSegment.title, 1.0f, new AudioSource.TimestampProvider() {
                    @Override
                    public long getTimestamp() {
                        return 0L;
                    }
                });
                segmentStartTime = System.currentTimeMillis();
                startRecordTimer();
                recordState = 2;
                waveView.setProgress(1.0f);
                playedDuration = 0;
                updateControls();
            default:
                break;
        }
    }

    private boolean checkRecordPermission() {
        // Returns true only when the probe reports the microphone usable. Every other path starts
        // a request or prompt and returns false.
        if (AudioRecordProbe.isMicAvailable()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later the runtime permission is requested through the permission
            // manager. Either result only shows a toast.
            PermissionItem permissionItem = new PermissionItem("android.permission.RECORD_AUDIO").deniedMessage("开启以下权限才能更方便的试用软件").needGotoSetting(true).rationalButton("确定").rationalMessage("录制音频数据需要麦克风权限").runIgnorePermission(true).settingText("前往");
            PermissionManager.with(BaseApplication.getAppContext()).request(permissionItem, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                        /* permission granted */
                    ToastUtil.show("权限通过，点击开始录音");
                }

                @Override
                public void permissionDenied() {
                        /* permission denied */
                    ToastUtil.show("无法录音，请检查权限");
                }
            });
        } else {
            // Older versions cannot request at runtime, so a dialog offers to open the system
            // settings.
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(ActivityPublishAudio.this, "提示", "使用该功能需要\"录制音频\"权限，请前往\"设置 -> 应用程序许可\"界面，选择\"皮皮搞笑\"开启该权限。");
            builder.setConfirmButton("前往开启", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent("android.settings.SETTINGS");
                        startActivity(intent);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            }).setCancelButton("暂不开启", null);
            builder.show();
        }
        return false;
    }

    private void updateControls() {
        switch (recordState) {
            case 1:
                // Entering state 1 discards everything: the takes, the merged clip and the total.
                // The files of the takes are not deleted here.
                if (segments != null) {
                    segments.clear();
                }
                delete.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                record.setImageResource(R.mipmap.icon_voice_record_start);
                waveView.setVisibility(View.INVISIBLE);
                recordTime.setText("0");
                info.setText("点击录音");
                mergedSegment = null;
                totalDuration = 0;
                break;
            case 2:
                delete.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                record.setImageResource(R.mipmap.icon_voice_record_stop);
                waveView.setVisibility(View.VISIBLE);
                info.setText("录音中");
                break;
            // Stopped and paused share one layout, with delete and play shown in their normal
            // icons.
            case 3:
            case 5:
                delete.setVisibility(View.VISIBLE);
                play.setVisibility(View.VISIBLE);
                record.setImageResource(R.mipmap.icon_voice_record_start);
                delete.setImageResource(R.mipmap.icon_voice_delete_n);
                play.setImageResource(R.mipmap.icon_voice_play_start);
                waveView.setVisibility(View.VISIBLE);
                info.setText("继续录音");
                break;
            // While playing, the other controls switch to their playing icons and the info text is
            // empty.
            case 4:
                delete.setVisibility(View.VISIBLE);
                play.setVisibility(View.VISIBLE);
                record.setImageResource(R.mipmap.icon_voice_record_f);
                delete.setImageResource(R.mipmap.icon_voice_delete_f);
                play.setImageResource(R.mipmap.icon_voice_play_pause);
                waveView.setVisibility(View.VISIBLE);
                info.setText("");
                break;
            default:
                break;
        }
    }

    private void publish() {
        if (!canPublish()) {
            return;
        }
        // Publishing also requires a bound phone number, checked after the local rules.
        if (!CertifyChecker.checkPhoneBind(ActivityPublishAudio.this, "post_list", 1)) {
            return;
        }
        if (isMerged && null != mergedSegment) {
            uploadDraftAndPublish();
        } else {
            // Merges first when needed. A failed merge is only logged and no progress HUD has been
            // shown yet.
            mergeSegments().subscribe(new Action1<String>() {
                @Override
                public void call(String path) {
                    mergedSegment = new ClipInfo(System.currentTimeMillis(), totalDuration, path);
                    uploadDraftAndPublish();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger.e(throwable.getMessage());
                }
            });
        }
    }

    /**
     * Checked in order: at least one take, not recording, not playing, and at least 5000 ms in
     * total.
     */
    private boolean canPublish() {
        if (segments == null || segments.isEmpty()) {
            ToastUtil.show("没有录音");
            return false;
        }
        if (recordState == 2) {
            ToastUtil.show("正在录音");
            return false;
        }
        if (recordState == 4) {
            ToastUtil.show("正在播放");
            return false;
        }
        if (totalDuration < 5 * 1000L) {
            ToastUtil.show("录音时间要大于5秒");
            return false;
        }
        return true;
    }

    private void uploadDraftAndPublish() {
        // The progress HUD stays up through upload and posting. Each end path dismisses it.
        ProgressHud.show(ActivityPublishAudio.this);
        final LocalMedia media = new LocalMedia();
        media.path = mergedSegment.title;
        // Length in whole seconds, for example 23800 ms gives 23.
        media.duration = (int) (mergedSegment.startMs / 1000L);
        media.type = 3;
        DraftUploader uploader = new DraftUploader(media.path, "wav", new DraftUploader.UploadListener() {
            @Override
            public void onUploadFinished(boolean success, String strValue, String errMsg) {
                if (success) {
                    // The upload's returned value is stored as the media uri before posting.
                    media.uri = strValue;
                    publishPost(media);
                } else {
                    ToastUtil.show("文件上传失败");
                    ProgressHud.dismiss(ActivityPublishAudio.this);
                }
            }
        });
        uploader.upload();
    }

    private void publishPost(LocalMedia media) {
        String text = editText.getText().toString();
        // The post request runs on the io scheduler and its result is handled on the main thread.
        new PublishPostApi().publishAudioPost(text, media).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PublishPostJson>() {
            @Override
            public void call(PublishPostJson publishPostJson) {
                if (publishPostJson != null && publishPostJson.postDataBean != null) {
                    // A successful post is broadcast so other screens can show it, then this
                    // screen closes.
                    LiveEventBus.get().with("publish_new_post").post(new EventPublishNewPost(publishPostJson.postDataBean));
                    ToastUtil.show("发布成功");
                    finish();
                } else {
                    ToastUtil.show("发布失败");
                }
                ProgressHud.dismiss(ActivityPublishAudio.this);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are reported and the HUD is closed, but the screen stays open for another
                // try.
                ErrorReporter.report(throwable);
                ProgressHud.dismiss(ActivityPublishAudio.this);
            }
        });
    }

    /** Concatenates all recorded segments into one file off the main thread. */
    private Observable<String> mergeSegments() {
        // The file list is built from the takes at call time, in recording order.
        final ArrayList<String> list = new ArrayList<>(segments.size());
        for (ClipInfo info : segments) {
            list.add(info.title);
        }
        // The concat call runs on the io scheduler and the result is handled on the main thread,
        // where the filter and subscribers touch activity state.
        return Observable.unsafeCreate(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Joins the listed files into the fixed playback path, using muxListPath for the
                // file list. Each merge overwrites the previous merged file.
                FFmpegMainCaller.concatMedia(list, tryPlayPath, muxListPath);
                subscriber.onNext(tryPlayPath);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String path) {
                // The result is dropped when the takes changed while merging.
                if (!sameTakes(list)) {
                    return false;
                }
                // Only a merge that still matches the takes marks the cache valid.
                isMerged = true;
                return true;
            }
        });
    }

    /**
     * Takes match only when count and paths are the same and in the same order, so a delete and a
     * new recording during the merge are both caught.
     */
    private boolean sameTakes(ArrayList<String> list) {
        if (segments == null || segments.size() != list.size()) {
            return false;
        }
        int i = 0;
        for (ClipInfo info : segments) {
            if (!TextUtils.equals(info.title, list.get(i++))) {
                return false;
            }
        }
        return true;
    }
}
