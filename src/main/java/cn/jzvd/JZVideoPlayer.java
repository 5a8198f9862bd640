/*
 * Abstract player view whose subclass supplies the layout and the dialog hooks. It drives playback
 * through the static JZMediaManager, while JZVideoPlayerManager tracks the inline first-floor view
 * and the full-screen or tiny second-floor copy. setUp stores the source, startVideo attaches a
 * new shared texture view and requests prepare, and media callbacks such as onPrepared,
 * onAutoCompletion, onError and onCompletion move the state. Full-screen and tiny windows are new
 * instances of the same class added to the activity content; playOnThisJzvd hands the video back.
 * Played time is summed across playing spells and reported to JZUserAction.
 */
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base video player view. State: 0 normal, 1 preparing, 2 preparing with a changed url, 3 playing,
 * 5 paused, 6 complete, 7 error. Screen: 0 normal, 1 list, 2 full screen, 3 tiny window. The
 * current player is kept in JZVideoPlayerManager; the media in JZMediaManager.
 */
public abstract class JZVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * Finger travel in pixels needed before a full-screen drag is classified as a seek, brightness
     * or volume gesture.
     */
    public static final int THRESHOLD = 80;
    /**
     * Milliseconds after CLICK_QUIT_FULLSCREEN_TIME during which backPress and releaseAllVideos do
     * nothing, so one press is not handled twice.
     */
    public static final int FULL_SCREEN_NORMAL_DELAY = 300;

    /**
     * Static for all players; once true, onClick no longer calls showWifiDialog on a mobile
     * network.
     */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;
    // the improved layouts; set from the server's config
    public static boolean needImproveUI = true;
    public static int[] THUMB_COLOR = {0xFFE8E8E8, 0xFFDCE3EA, 0xFFEAE4DC, 0xFFE2EADC};
    public static int[] THUMB_COLOR_NIGHT = {0xFF2A2A2A, 0xFF252B31, 0xFF312B25, 0xFF28302A};
    /**
     * Time of the last full-screen entry or back press. Its starting value of 0 lets the first
     * call pass the delay check.
     */
    public static long CLICK_QUIT_FULLSCREEN_TIME = 0;
    /**
     * Orientation requested by startWindowFullscreen; NORMAL_ORIENTATION below is requested again
     * by clearFloatScreen.
     */
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    public static int NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Listeners are static, so one listener serves every player view; when null, events are
     * dropped.
     */
    protected static JZUserAction JZ_USER_EVENT;
    protected static JZVideoAction JZ_VIDEO_ACTION;
    /**
     * One timer thread is shared by all players. startProgressTimer creates it lazily, and it is
     * never cancelled here, only purged.
     */
    protected static Timer UPDATE_PROGRESS_TIMER;

    /**
     * Stays -1 until setUp runs onStateNormal; the codes are the ones in the class comment.
     */
    public int currentState = -1;
    public int currentScreen = -1;
    /**
     * Extra arguments from setUp, passed unchanged to JZUserAction.onEvent.
     */
    public Object[] objects = null;
    /**
     * Position in ms to seek to once the media is prepared; onStatePrepared applies it and sets it
     * back to 0, and 0 means no seek.
     */
    public long seekToInAdvance = 0;
    public ImageView startButton;
    public SeekBar progressBar;
    public ImageView fullscreenButton;
    public TextView currentTimeTextView, totalTimeTextView;
    public ViewGroup textureViewContainer;
    public ViewGroup topContainer, bottomContainer;
    public float widthRatio = 0;
    public int heightRatio = 0;
    public Object[] dataSourceObjects;
    /**
     * Selects the entry of the map in dataSourceObjects[0] that is played and reported.
     */
    public int currentUrlMapIndex = 0;
    /**
     * Copied into JZMediaManager.positionInList by startVideo and into the tiny copy; -1 means not
     * in a list.
     */
    public int positionInList = -1;
    /**
     * Degrees applied to the shared texture view in onVideoSizeChanged; 0 leaves its rotation
     * untouched.
     */
    public int videoRotation = 0;
    /**
     * Set by setUp when this view is given the video that a tiny window is currently playing.
     */
    public boolean tmp_test_back = false;

    public long videoId;
    public String videoCover;
    public long videoDuration;
    public boolean isLocalFile;
    public OnPlayClickListener clickListener;
    /**
     * Source size used only to give the tiny window the same ratio; 0 falls back to 16:9.
     */
    protected int originVideoWidth;
    protected int originVideoHeight;

    /**
     * Read once in init; gesture deltas are scaled against these sizes.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected AudioManager mAudioManager;
    protected Handler mHandler;
    protected ProgressTimerTask mProgressTimerTask;
    /**
     * True while a finger is on the surface; setProgressAndText leaves the seek bar alone
     * meanwhile.
     */
    protected boolean mTouchingProgressBar;
    protected float mDownX;
    protected float mDownY;
    protected boolean mChangeVolume;
    protected boolean mChangePosition;
    protected boolean mChangeBrightness;
    /**
     * The gesture start values below are captured once per drag, and each move event adds its
     * delta to them.
     */
    protected long mGestureDownPosition;
    protected int mGestureDownVolume;
    protected float mGestureDownBrightness;
    protected long mSeekTimePosition;

    // played time of the current session, for JZUserAction.onPlayDuration
    private long playStartTime;
    /**
     * Played ms summed by countPlayed, set to 0 in startVideo and after each report in
     * onCompletion.
     */
    private long playedTime;
    /**
     * Incremented in each onAutoCompletion and sent with event 6 when the view stops.
     */
    private int loopCount;

    /**
     * Play and share clicks of the player, implemented by the list holders.
     */
    public interface OnPlayClickListener {
        void onPlayClick();

        void onPlayStop();

        void onShareClick(int platform);
    }

    public JZVideoPlayer(Context context) {
        super(context);
        // init calls the abstract getLayoutId while the superclass is being constructed. Subclass
        // fields are not yet initialised at that point, so getLayoutId must not rely on them.
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public static void releaseAllVideos() {
        // Within the 300 ms debounce the call is ignored entirely. Otherwise the second floor is
        // completed before the first, both are cleared from the manager, and the media is
        // released.
        if ((System.currentTimeMillis() - CLICK_QUIT_FULLSCREEN_TIME) > FULL_SCREEN_NORMAL_DELAY) {
            if (JZVideoPlayerManager.getSecondFloor() != null) {
                JZVideoPlayerManager.getSecondFloor().onCompletion();
                JZVideoPlayerManager.setSecondFloor(null);
            }
            if (JZVideoPlayerManager.getFirstFloor() != null) {
                JZVideoPlayerManager.getFirstFloor().onCompletion();
                JZVideoPlayerManager.setFirstFloor(null);
            }
            JZMediaManager.instance().positionInList = -1;
            JZMediaManager.instance().releaseMediaPlayer();
        }
    }

    /**
     * Leaves full screen or the tiny window; true when there was one to leave.
     */
    public static boolean backPress() {
        // Returning false inside the debounce window leaves the back press unconsumed.
        if ((System.currentTimeMillis() - CLICK_QUIT_FULLSCREEN_TIME) < FULL_SCREEN_NORMAL_DELAY)
            return false;

        if (JZVideoPlayerManager.getSecondFloor() != null) {
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
            // If the inline view still holds the playing url, the copy's state and texture are
            // handed back to it through playOnThisJzvd. Otherwise everything is torn down through
            // quitFullscreenOrTinyWindow.
            if (JZVideoPlayerManager.getFirstFloor() != null && JZUtils.dataSourceObjectsContainsUri(JZVideoPlayerManager.getFirstFloor().dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                JZVideoPlayer jzVideoPlayer = JZVideoPlayerManager.getSecondFloor();
                jzVideoPlayer.onEvent(jzVideoPlayer.currentScreen == 2 ? JZUserAction.ON_QUIT_FULLSCREEN : JZUserAction.ON_QUIT_TINYSCREEN);
                JZVideoPlayerManager.getFirstFloor().playOnThisJzvd();
            } else {
                quitFullscreenOrTinyWindow();
            }
            return true;
        } else if (JZVideoPlayerManager.getFirstFloor() != null &&
                (JZVideoPlayerManager.getFirstFloor().currentScreen == 2 ||
                        JZVideoPlayerManager.getFirstFloor().currentScreen == 3)) {
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
            quitFullscreenOrTinyWindow();
            return true;
        }
        return false;
    }

    /**
     * Requires a first floor, since getFirstFloor is dereferenced at once; both branches of
     * backPress only reach this with a first floor present.
     */
    public static void quitFullscreenOrTinyWindow() {
        // the first floor must be cleared first, or completeAll would stop it
        JZVideoPlayerManager.getFirstFloor().clearFloatScreen();
        JZMediaManager.instance().releaseMediaPlayer();
        JZVideoPlayerManager.completeAll();
    }

    public static void setJzUserAction(JZUserAction jzUserEvent) {
        JZ_USER_EVENT = jzUserEvent;
    }

    public static void setJzVideoAction(JZVideoAction jzVideoAction) {
        JZ_VIDEO_ACTION = jzVideoAction;
    }

    /**
     * The layout is looked up by the ids used in init; a missing id leaves its field null, and the
     * null checks throughout skip it.
     */
    public abstract int getLayoutId();

    public void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        startButton = findViewById(R.id.start);
        fullscreenButton = findViewById(R.id.fullscreen);
        progressBar = findViewById(R.id.bottom_seek_progress);
        currentTimeTextView = findViewById(R.id.current);
        totalTimeTextView = findViewById(R.id.total);
        bottomContainer = findViewById(R.id.layout_bottom);
        textureViewContainer = findViewById(R.id.surface_container);
        topContainer = findViewById(R.id.layout_top);

        if (startButton != null) startButton.setOnClickListener(this);
        if (fullscreenButton != null) fullscreenButton.setOnClickListener(this);
        if (progressBar != null) progressBar.setOnSeekBarChangeListener(this);
        if (bottomContainer != null) bottomContainer.setOnClickListener(this);
        if (textureViewContainer != null) {
            textureViewContainer.setOnClickListener(this);
            textureViewContainer.setOnTouchListener(this);
        }

        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Bound to the main looper so ProgressTimerTask, which runs on the timer thread, can post
        // its view updates to the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.clickListener = listener;
    }

    public void setOriginVideoSize(int width, int height) {
        this.originVideoWidth = width;
        this.originVideoHeight = height;
    }

    /**
     * Wraps one url in a map under the key "URL_KEY_DEFAULT" at index 0.
     */
    public void setUp(String url, int screen, Object... objects) {
        LinkedHashMap map = new LinkedHashMap();
        map.put("URL_KEY_DEFAULT", url);
        Object[] dataSourceObjects = new Object[1];
        dataSourceObjects[0] = map;
        setUp(dataSourceObjects, 0, screen, objects);
    }

    public void setUp(LinkedHashMap urlMap, int screen, Object... objects) {
        Object[] dataSourceObjects = new Object[1];
        dataSourceObjects[0] = urlMap;
        setUp(dataSourceObjects, 0, screen, objects);
    }

    public void setUp(Object[] dataSourceObjects, int urlMapIndex, int screen, Object... objects) {
        // If the new source's entry at the current index equals the one already set, nothing
        // changes at all: screen, extras and state are kept. Both lookups use currentUrlMapIndex,
        // not urlMapIndex.
        if (this.dataSourceObjects != null && JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex) != null &&
                JZUtils.getCurrentFromDataSource(this.dataSourceObjects, currentUrlMapIndex).equals(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex))) {
            return;
        }
        // Three cases are decided by whether this view is the current player and whether the new
        // source contains the url now playing.
        if (isCurrentJZVD() && JZUtils.dataSourceObjectsContainsUri(dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
            // the same video is set again while it plays: keep it playing here
            long position = getCurrentPositionWhenPlaying();
            // A position of 0, which is returned outside the playing or paused state, is not
            // treated as a resume point.
            if (position != 0) {
                seekToInAdvance = position;
            }
            JZMediaManager.instance().releaseMediaPlayer();
        } else if (isCurrentJZVD() && !JZUtils.dataSourceObjectsContainsUri(dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
            // This view is playing something else, so the old video is moved into a tiny window
            // before the new source replaces it. startWindowTinyOffset returns early in the
            // normal, error or complete state.
            startWindowTiny();
        } else if (!isCurrentJZVD() && JZUtils.dataSourceObjectsContainsUri(dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
            if (JZVideoPlayerManager.getCurrentJzvd() != null &&
                    JZVideoPlayerManager.getCurrentJzvd().currentScreen == 3) {
                // the tiny window plays this video: the view coming back takes it over
                tmp_test_back = true;
            }
        }
        this.dataSourceObjects = dataSourceObjects;
        this.currentUrlMapIndex = urlMapIndex;
        this.currentScreen = screen;
        this.objects = objects;
        Object current = JZUtils.getCurrentFromDataSource(dataSourceObjects, urlMapIndex);
        this.isLocalFile = current != null && (current.toString().startsWith("file") || current.toString().startsWith("/"));
        onStateNormal();
    }

    /**
     * Starts playback: from the start when asked or when nothing plays here, else resumes.
     */
    public void start(boolean fromStart) {
        if (dataSourceObjects == null) {
            return;
        }
        // -1, normal, complete and error restart from scratch, and paused resumes. Preparing or
        // playing states (1, 2, 3) only notify the click listener.
        if (fromStart || currentState == -1 || currentState == 0 || currentState == 6 || currentState == 7) {
            startVideo();
        } else if (currentState == 5) {
            JZMediaManager.start();
            onStatePlaying();
        }
        if (clickListener != null) {
            clickListener.onPlayClick();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The start button moves through the states: normal starts, playing pauses, paused
        // resumes, and complete or error restarts, each reporting its own user event.
        if (i == R.id.start) {
            if (dataSourceObjects == null || JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex) == null) {
                return;
            }
            if (currentState == 0) {
                // The Wi-Fi prompt appears only for a remote url, without Wi-Fi, and before the
                // flag is set; playback then waits until it is started again.
                if (!JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") &&
                        !JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") &&
                        !JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog();
                    return;
                }
                startVideo();
                onEvent(JZUserAction.ON_CLICK_START_ICON);
                if (clickListener != null) {
                    clickListener.onPlayClick();
                }
            } else if (currentState == 3) {
                onEvent(JZUserAction.ON_CLICK_PAUSE);
                JZMediaManager.pause();
                onStatePause();
            } else if (currentState == 5) {
                onEvent(JZUserAction.ON_CLICK_RESUME);
                JZMediaManager.start();
                onStatePlaying();
            } else if (currentState == 6) {
                onEvent(JZUserAction.ON_CLICK_START_AUTO_COMPLETE);
                startVideo();
            } else if (currentState == 7) {
                onEvent(JZUserAction.ON_CLICK_START_ERROR);
                startVideo();
            }
        } else if (i == R.id.fullscreen) {
            // In the complete state the fullscreen button does nothing; while in full screen it
            // acts as a back press.
            if (currentState == 6) return;
            if (currentScreen == 2) {
                backPress();
            } else {
                onEvent(JZUserAction.ON_ENTER_FULLSCREEN);
                startWindowFullscreen();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int id = v.getId();
        if (id == R.id.surface_container) {
            // Returning false at the end lets the container's click listener still receive taps.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchingProgressBar = true;
                    mDownX = x;
                    mDownY = y;
                    mChangeVolume = false;
                    mChangePosition = false;
                    mChangeBrightness = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - mDownX;
                    float deltaY = y - mDownY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // gestures only in full screen
                    if (currentScreen == 2) {
                        // The gesture type is chosen once per drag, when either axis first passes
                        // 80 px. Horizontal wins when absDeltaX reaches 80 even if vertical also
                        // does; otherwise the left half of the screen means brightness and the
                        // right half means volume.
                        if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                            if (absDeltaX > THRESHOLD || absDeltaY > THRESHOLD) {
                                cancelProgressTimer();
                                if (absDeltaX >= THRESHOLD) {
                                    // No position gesture in the error state; the drag then
                                    // changes nothing.
                                    if (currentState != 7) {
                                        mChangePosition = true;
                                        mGestureDownPosition = getCurrentPositionWhenPlaying();
                                    }
                                } else if (mDownX < mScreenWidth * 0.5f) {
                                    mChangeBrightness = true;
                                    WindowManager.LayoutParams lp = windowAttributes();
                                    // A negative window brightness means the window follows the
                                    // system. The system setting, on a 0..255 scale, is then read;
                                    // otherwise the 0..1 window value is scaled to 0..255. If the
                                    // setting is missing, the value stays negative.
                                    mGestureDownBrightness = lp == null ? -1 : lp.screenBrightness;
                                    if (mGestureDownBrightness < 0) {
                                        try {
                                            mGestureDownBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                        } catch (Settings.SettingNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        mGestureDownBrightness = mGestureDownBrightness * 255;
                                    }
                                } else {
                                    mChangeVolume = true;
                                    mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                }
                            }
                        }
                    }
                    if (mChangePosition) {
                        long totalTimeDuration = getDuration();
                        // One full screen width of horizontal travel spans the whole duration.
                        // Example: with duration 60000 ms, width 1080 and deltaX 540, the seek
                        // lands 30000 ms past the start point, clamped to between 0 and the
                        // duration.
                        mSeekTimePosition = (int) (mGestureDownPosition + deltaX * totalTimeDuration / mScreenWidth);
                        if (mSeekTimePosition > totalTimeDuration)
                            mSeekTimePosition = totalTimeDuration;
                        if (mSeekTimePosition < 0) mSeekTimePosition = 0;
                        String seekTime = JZUtils.stringForTime(mSeekTimePosition);
                        String totalTime = JZUtils.stringForTime(totalTimeDuration);
                        showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, totalTimeDuration);
                    }
                    if (mChangeVolume) {
                        deltaY = -deltaY;
                        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Upward travel over a third of the screen height spans the full volume
                        // range. Example: with max 15, height 1920 and 640 px up, deltaV =
                        // 15*640*3/1920 = 15.
                        int deltaV = (int) (max * deltaY * 3 / mScreenHeight);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
                        int volumePercent = (int) (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight);
                        showVolumeDialog(-deltaY, volumePercent);
                    }
                    if (mChangeBrightness) {
                        deltaY = -deltaY;
                        // The same scale applies to brightness, 255 levels per third of the
                        // height. The window value is then kept between 0.01 and 1.
                        int deltaV = (int) (255 * deltaY * 3 / mScreenHeight);
                        WindowManager.LayoutParams params = windowAttributes();
                        if (params != null) {
                            if (((mGestureDownBrightness + deltaV) / 255) >= 1) {
                                params.screenBrightness = 1;
                            } else if (((mGestureDownBrightness + deltaV) / 255) <= 0) {
                                params.screenBrightness = 0.01f;
                            } else {
                                params.screenBrightness = (mGestureDownBrightness + deltaV) / 255;
                            }
                            JZUtils.getWindow(getContext()).setAttributes(params);
                        }
                        int brightnessPercent = (int) (mGestureDownBrightness * 100 / 255 + deltaY * 3 * 100 / mScreenHeight);
                        showBrightnessDialog(brightnessPercent);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mTouchingProgressBar = false;
                    dismissProgressDialog();
                    dismissVolumeDialog();
                    dismissBrightnessDialog();
                    // The seek is only applied on release, and the bar is set at once. A duration
                    // of 0 divides by 1 so the division cannot fail.
                    if (mChangePosition) {
                        onEvent(JZUserAction.ON_TOUCH_SCREEN_SEEK_POSITION);
                        JZMediaManager.seekTo(mSeekTimePosition);
                        onVideoEvent(3);
                        long duration = getDuration();
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        if (progressBar != null) progressBar.setProgress(progress);
                    }
                    if (mChangeVolume) {
                        onEvent(JZUserAction.ON_TOUCH_SCREEN_SEEK_VOLUME);
                    }
                    // The timer, cancelled when the gesture began, restarts on every release,
                    // including plain taps.
                    startProgressTimer();
                    break;
            }
        }
        return false;
    }

    /**
     * Null when the context chain holds no activity.
     */
    private WindowManager.LayoutParams windowAttributes() {
        Window window = JZUtils.getWindow(getContext());
        return window == null ? null : window.getAttributes();
    }

    /**
     * Order: any other player is completed first, then a new shared texture view replaces the old
     * one, audio focus and keep-screen-on are taken, and the media manager gets the source. The
     * counters are then reset, and this view becomes first floor before prepare is requested.
     */
    public void startVideo() {
        JZVideoPlayerManager.completeAll();
        initTextureView();
        addTextureView();
        if (mAudioManager != null) {
            // Transient focus is requested with the static listener below, which handles losses
            // for whichever player is current.
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        Activity activity = JZUtils.scanForActivity(getContext());
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        JZMediaManager.setDataSource(dataSourceObjects);
        JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
        JZMediaManager.instance().positionInList = positionInList;
        playedTime = 0;
        loopCount = 0;
        onStatePreparing();
        JZVideoPlayerManager.setFirstFloor(this);
        JZMediaManager.instance().prepare();
    }

    /**
     * The pending seek runs before the playing state is entered and event 0 is sent.
     */
    public void onPrepared() {
        onStatePrepared();
        onStatePlaying();
        onVideoEvent(0);
    }

    public void onStatePrepared() {
        if (seekToInAdvance != 0) {
            JZMediaManager.seekTo(seekToInAdvance);
            seekToInAdvance = 0;
        }
    }

    /**
     * Only codes 0, 1, 3, 5, 6 and 7 have handlers. 2, -1 or any other value does nothing, so a
     * copy made while preparing a changed url keeps the normal state from its setUp.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                onStateNormal();
                break;
            case 1:
                onStatePreparing();
                break;
            case 3:
                onStatePlaying();
                break;
            case 5:
                onStatePause();
                break;
            case 6:
                onStateAutoComplete();
                break;
            case 7:
                onStateError();
                break;
        }
    }

    public void onStateNormal() {
        // countPlayed runs before currentState changes, because it only adds time while the state
        // is still 3.
        countPlayed();
        currentState = 0;
        cancelProgressTimer();
    }

    public void onStatePreparing() {
        currentState = 1;
        resetProgressAndTime();
    }

    /**
     * Re-prepares the same source at currentUrlMapIndex and resumes at position. Switching clarity
     * therefore means updating that index before calling.
     */
    public void onStatePreparingChangingUrl(long position) {
        currentState = 2;
        onVideoEvent(7, JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
        JZMediaManager.instance().releaseMediaPlayer();
        seekToInAdvance = position;
        JZMediaManager.setDataSource(dataSourceObjects);
        JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
        JZMediaManager.instance().prepare();
    }

    public void onStatePlaying() {
        // The clock restarts only when entering playing from another state, or after countPlayed
        // zeroed it. A repeated call while already playing keeps the earlier start.
        if (currentState != 3 || playStartTime == 0) {
            playStartTime = SystemClock.elapsedRealtime();
        }
        currentState = 3;
        startProgressTimer();
    }

    public void onStatePause() {
        countPlayed();
        currentState = 5;
        // The timer keeps running while paused, because ProgressTimerTask also refreshes in state
        // 5.
        startProgressTimer();
    }

    public void onStateError() {
        countPlayed();
        currentState = 7;
        cancelProgressTimer();
    }

    public void onStateAutoComplete() {
        countPlayed();
        currentState = 6;
        cancelProgressTimer();
        if (progressBar != null) progressBar.setProgress(100);
        if (currentTimeTextView != null && totalTimeTextView != null) {
            currentTimeTextView.setText(totalTimeTextView.getText());
        }
    }

    public void onInfo(int what, int extra) {
    }

    public void onError(int what, int extra) {
        // Errors whose what or extra is 38 or -38, or whose extra is -19, are ignored and change
        // no state.
        if (what != 38 && extra != -38 && what != -38 && extra != 38 && extra != -19) {
            onStateError();
            onVideoEvent(9, what, extra);
            // The media is released only when this view is current and owns the playing url.
            if (isCurrentPlay()) {
                JZMediaManager.instance().releaseMediaPlayer();
            }
        }
    }

    public void onError(ExoPlaybackException error) {
        onStateError();
        onVideoEvent(9, error);
        if (isCurrentPlay()) {
            JZMediaManager.instance().releaseMediaPlayer();
        }
    }

    /**
     * One loop or the whole video ended.
     */
    public void onAutoCompletion() {
        Runtime.getRuntime().gc();
        onEvent(JZUserAction.ON_AUTO_COMPLETE);
        dismissVolumeDialog();
        dismissProgressDialog();
        dismissBrightnessDialog();
        // The loop count is sent later with event 6, when onCompletion ends the session.
        loopCount++;
        onVideoEvent(5);
        // The complete state is set before backPress, so a full-screen or tiny copy hands state 6
        // back to the inline view through playOnThisJzvd.
        onStateAutoComplete();
        if (currentScreen == 2 || currentScreen == 3) {
            backPress();
        }
        // The media is released after every completion, so replay goes back through startVideo.
        JZMediaManager.instance().releaseMediaPlayer();
        Activity activity = JZUtils.scanForActivity(getContext());
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * This view stops being the player: reports the session and returns to the normal state.
     */
    public void onCompletion() {
        // Preparing, changed-url preparing, playing and paused count as active. Events 6 and 1 are
        // only sent for an active view.
        boolean wasActive = currentState == 3 || currentState == 5 || currentState == 1 || currentState == 2;
        // Position and duration are read before onStateNormal, because
        // getCurrentPositionWhenPlaying returns 0 outside the playing and paused states.
        long position = getCurrentPositionWhenPlaying();
        long duration = getDuration();
        if (wasActive) {
            onVideoEvent(6, (long) loopCount);
            onVideoEvent(1);
        }
        if (currentState == 3 || currentState == 5) {
            // The last position is kept in the media manager.
            JZMediaManager.instance().currentPosition = position;
        }
        onStateNormal();
        if (textureViewContainer != null) {
            textureViewContainer.removeAllViews();
        }
        JZMediaManager.instance().currentVideoWidth = 0;
        JZMediaManager.instance().currentVideoHeight = 0;
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
        Activity activity = JZUtils.scanForActivity(getContext());
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        clearFullscreenLayout();
        // The shared surface and saved texture are released and the texture view reference is
        // dropped, so the next startVideo builds new ones.
        if (JZMediaManager.surface != null) JZMediaManager.surface.release();
        if (JZMediaManager.savedSurfaceTexture != null) JZMediaManager.savedSurfaceTexture.release();
        JZMediaManager.textureView = null;
        JZMediaManager.savedSurfaceTexture = null;
        // A session is also reported when the view had already left the active states but had
        // collected play time. realPlayTime is whole seconds: 83500 ms gives 83.
        if (wasActive || playedTime > 0) {
            if (JZ_USER_EVENT != null) {
                JZ_USER_EVENT.onPlayDuration(position, duration, playedTime, playedTime / 1000);
            }
            playedTime = 0;
            if (clickListener != null) {
                clickListener.onPlayStop();
            }
        }
    }

    /**
     * Adds the running spell only while playing, and always zeros the start. A second call in a
     * row therefore adds nothing: play from 10000 to 14000 adds 4000 once.
     */
    private void countPlayed() {
        if (currentState == 3 && playStartTime > 0) {
            playedTime += SystemClock.elapsedRealtime() - playStartTime;
        }
        playStartTime = 0;
    }

    public void onSeekComplete() {
    }

    /**
     * setRotation and setVideoSize each request a layout only when their value changes.
     */
    public void onVideoSizeChanged() {
        if (JZMediaManager.textureView != null) {
            if (videoRotation != 0) {
                JZMediaManager.textureView.setRotation(videoRotation);
            }
            JZMediaManager.textureView.setVideoSize(JZMediaManager.instance().currentVideoWidth, JZMediaManager.instance().currentVideoHeight);
        }
    }

    public void onFirstFrameRendered() {
    }

    public void onRenderingStart() {
        onVideoEvent(4);
    }

    /**
     * Playback event for the JZVideoAction (0 ready, 1 release, 2 url, 3 seek, 4 first frame,
     * 5 loop end, 6 stop, 7 url switched, 8 rebuffer, 9 error).
     */
    public void onVideoEvent(int event, Object... args) {
        if (JZ_VIDEO_ACTION != null) {
            JZ_VIDEO_ACTION.onAction(event, videoId, args);
        }
    }

    /**
     * Detaches the old shared view, then creates a new one whose surface events go to the media
     * manager instance.
     */
    public void initTextureView() {
        removeTextureView();
        JZMediaManager.textureView = new JZResizeTextureView(getContext());
        JZMediaManager.textureView.setSurfaceTextureListener(JZMediaManager.instance());
    }

    public void addTextureView() {
        if (textureViewContainer == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
        textureViewContainer.addView(JZMediaManager.textureView, layoutParams);
    }

    public void removeTextureView() {
        // The saved texture is cleared along with detaching the old view from whatever parent
        // holds it.
        JZMediaManager.savedSurfaceTexture = null;
        if (JZMediaManager.textureView != null && JZMediaManager.textureView.getParent() != null) {
            ((ViewGroup) JZMediaManager.textureView.getParent()).removeView(JZMediaManager.textureView);
        }
    }

    /**
     * Removes the full-screen and tiny copies by id and restores the bars. Unlike
     * clearFloatScreen, it leaves the orientation and the second floor untouched.
     */
    public void clearFullscreenLayout() {
        ViewGroup vp = rootContent();
        if (vp == null) return;
        View oldF = vp.findViewById(R.id.jz_fullscreen_id);
        View oldT = vp.findViewById(R.id.jz_tiny_id);
        if (oldF != null) {
            vp.removeView(oldF);
        }
        if (oldT != null) {
            vp.removeView(oldT);
        }
        showSupportActionBar(getContext());
    }

    /**
     * Restores the normal orientation and bars, removes both copies along with the shared texture
     * inside them, and clears the second floor. Re-attaching the texture is left to the caller, as
     * playOnThisJzvd does.
     */
    public void clearFloatScreen() {
        Activity activity = JZUtils.scanForActivity(getContext());
        if (activity != null) {
            activity.setRequestedOrientation(NORMAL_ORIENTATION);
        }
        showSupportActionBar(getContext());
        ViewGroup vp = rootContent();
        // The views carrying these ids are cast to JZVideoPlayer, so only player copies may use
        // them.
        JZVideoPlayer fullJzvd = vp == null ? null : (JZVideoPlayer) vp.findViewById(R.id.jz_fullscreen_id);
        JZVideoPlayer tinyJzvd = vp == null ? null : (JZVideoPlayer) vp.findViewById(R.id.jz_tiny_id);
        if (fullJzvd != null) {
            vp.removeView(fullJzvd);
            if (fullJzvd.textureViewContainer != null)
                fullJzvd.textureViewContainer.removeView(JZMediaManager.textureView);
        }
        if (tinyJzvd != null) {
            vp.removeView(tinyJzvd);
            if (tinyJzvd.textureViewContainer != null)
                tinyJzvd.textureViewContainer.removeView(JZMediaManager.textureView);
        }
        JZVideoPlayerManager.setSecondFloor(null);
    }

    private ViewGroup rootContent() {
        Activity activity = JZUtils.scanForActivity(getContext());
        if (activity == null) return null;
        return (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
    }

    /**
     * Detaches the shared texture from this view, adds a new instance of the same class over the
     * whole content, and sets it up for screen 2 with this view's state. It then gives it the
     * texture, makes it the second floor, and rotates the activity.
     */
    public void startWindowFullscreen() {
        hideSupportActionBar(getContext());
        ViewGroup vp = rootContent();
        if (vp == null) return;
        View old = vp.findViewById(R.id.jz_fullscreen_id);
        if (old != null) {
            vp.removeView(old);
        }
        if (textureViewContainer != null) textureViewContainer.removeView(JZMediaManager.textureView);
        try {
            // Any failure from here on is only printed, and the texture stays detached from this
            // view.
            JZVideoPlayer jzVideoPlayer = newInstance(getContext());
            jzVideoPlayer.setId(R.id.jz_fullscreen_id);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vp.addView(jzVideoPlayer, lp);
            jzVideoPlayer.videoId = videoId;
            jzVideoPlayer.videoCover = videoCover;
            jzVideoPlayer.videoDuration = videoDuration;
            jzVideoPlayer.setUp(dataSourceObjects, currentUrlMapIndex, 2, objects);
            jzVideoPlayer.setState(currentState);
            jzVideoPlayer.addTextureView();
            JZVideoPlayerManager.setSecondFloor(jzVideoPlayer);
            Activity activity = JZUtils.scanForActivity(getContext());
            if (activity != null) activity.setRequestedOrientation(FULLSCREEN_ORIENTATION);
            // This view returns to normal after the copy takes over, which counts its played time
            // so far and stops its timer.
            onStateNormal();
            // Both progress bars must exist; a missing one throws, and the exception is caught
            // below.
            jzVideoPlayer.progressBar.setSecondaryProgress(progressBar.getSecondaryProgress());
            jzVideoPlayer.startProgressTimer();
            // The time is recorded so a back press within 300 ms is ignored.
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startWindowTiny() {
        startWindowTinyOffset(0);
    }

    /**
     * Moves the playing video into a tiny window at the bottom right, yOffset px from the top
     * of the content when given.
     */
    public void startWindowTinyOffset(int yOffset) {
        onEvent(JZUserAction.ON_ENTER_TINYSCREEN);
        // The ON_ENTER_TINYSCREEN event is sent even when the state check then refuses the tiny
        // window.
        if (currentState == 0 || currentState == 7 || currentState == 6)
            return;
        ViewGroup vp = rootContent();
        if (vp == null) return;
        View old = vp.findViewById(R.id.jz_tiny_id);
        if (old != null) {
            vp.removeView(old);
        }
        if (textureViewContainer != null) textureViewContainer.removeView(JZMediaManager.textureView);
        try {
            JZVideoPlayer jzVideoPlayer = newInstance(getContext());
            jzVideoPlayer.setId(R.id.jz_tiny_id);
            // The tiny window is 2/5 of the screen width, with the height taken from the source
            // ratio. Example: on a 1080 px screen a 1280x720 video gives 432x243, and an unknown
            // size uses 16:9 for the same 243.
            int width = mScreenWidth * 2 / 5;
            int height = originVideoWidth > 0 && originVideoHeight > 0 ? width * originVideoHeight / originVideoWidth : width * 9 / 16;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            // A positive yOffset pins the window top right below that margin; otherwise it sits
            // bottom right.
            if (yOffset > 0) {
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.topMargin = yOffset;
            } else {
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            }
            vp.addView(jzVideoPlayer, lp);
            jzVideoPlayer.videoId = videoId;
            jzVideoPlayer.videoCover = videoCover;
            jzVideoPlayer.videoDuration = videoDuration;
            // Unlike the full-screen copy, the tiny copy also carries the list position.
            jzVideoPlayer.positionInList = positionInList;
            jzVideoPlayer.setUp(dataSourceObjects, currentUrlMapIndex, 3, objects);
            jzVideoPlayer.setState(currentState);
            jzVideoPlayer.addTextureView();
            JZVideoPlayerManager.setSecondFloor(jzVideoPlayer);
            onStateNormal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startInTinyWindow() {
        startWindowTinyOffset(0);
    }

    /**
     * Moves this player (with its video) into the detail page's container.
     */
    public void startDetailPlay(ViewGroup container, Context context) {
        // Moves this view itself, with its texture container, into the given container and makes
        // it the first floor. The context argument is not used.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        JZVideoPlayerManager.setFirstFloor(this);
    }

    private JZVideoPlayer newInstance(Context context) throws Exception {
        // getClass builds the same subclass, which needs a public constructor taking a Context.
        // Without one, NoSuchMethodException is thrown and caught by the caller.
        Constructor<? extends JZVideoPlayer> constructor = getClass().getConstructor(Context.class);
        return constructor.newInstance(context);
    }

    /**
     * True only when this view is the current player and its source contains the url now playing.
     */
    public boolean isCurrentPlay() {
        return isCurrentJZVD()
                && JZUtils.dataSourceObjectsContainsUri(dataSourceObjects, JZMediaManager.getCurrentDataSource());
    }

    public boolean isCurrentJZVD() {
        return JZVideoPlayerManager.getCurrentJzvd() != null
                && JZVideoPlayerManager.getCurrentJzvd() == this;
    }

    /**
     * The tiny or full-screen copy hands its video and its played time back to this view.
     */
    public void playOnThisJzvd() {
        // countPlayed on the copy runs first so its running spell is included before its time is
        // added here.
        JZVideoPlayerManager.getSecondFloor().countPlayed();
        playedTime += JZVideoPlayerManager.getSecondFloor().playedTime;
        // State and index are copied before clearFloatScreen drops the second floor. setState then
        // re-enters the handler so this view's timer restarts, and addTextureView re-attaches the
        // texture detached from the copy.
        currentState = JZVideoPlayerManager.getSecondFloor().currentState;
        currentUrlMapIndex = JZVideoPlayerManager.getSecondFloor().currentUrlMapIndex;
        clearFloatScreen();
        setState(currentState);
        addTextureView();
    }

    public void onEvent(int type) {
        // User events are sent only by the view that currently plays its url, so calls from other
        // views are dropped.
        if (JZ_USER_EVENT != null && isCurrentPlay() && dataSourceObjects != null) {
            JZ_USER_EVENT.onEvent(type, JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex), currentScreen, objects);
        }
    }

    public void startProgressTimer() {
        // Any earlier task is cancelled first, so each view has at most one ticking task, run at
        // once and then every 300 ms.
        cancelProgressTimer();
        if (UPDATE_PROGRESS_TIMER == null) {
            UPDATE_PROGRESS_TIMER = new Timer();
        }
        mProgressTimerTask = new ProgressTimerTask();
        UPDATE_PROGRESS_TIMER.schedule(mProgressTimerTask, 0, 300);
    }

    public void cancelProgressTimer() {
        if (UPDATE_PROGRESS_TIMER != null) {
            // purge removes cancelled tasks from the shared queue; the timer thread keeps running
            // for other views.
            UPDATE_PROGRESS_TIMER.purge();
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
        }
    }

    public void setProgressAndText(int progress, long position, long duration) {
        if (!mTouchingProgressBar && progressBar != null) {
            // A progress of 0 leaves the bar as it is, and a position of 0 leaves the current-time
            // text as it is.
            if (progress != 0) progressBar.setProgress(progress);
        }
        if (position != 0 && currentTimeTextView != null) currentTimeTextView.setText(JZUtils.stringForTime(position));
        if (totalTimeTextView != null) totalTimeTextView.setText(JZUtils.stringForTime(duration));
    }

    public void setBufferProgress(int bufferProgress) {
        // A buffer value of 0 leaves the secondary progress as it is.
        if (bufferProgress != 0 && progressBar != null) progressBar.setSecondaryProgress(bufferProgress);
    }

    public void resetProgressAndTime() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        if (currentTimeTextView != null) currentTimeTextView.setText(JZUtils.stringForTime(0));
        if (totalTimeTextView != null) totalTimeTextView.setText(JZUtils.stringForTime(0));
    }

    public long getCurrentPositionWhenPlaying() {
        long position = 0;
        // The position is only read while playing or paused; any other state, or an
        // IllegalStateException, gives 0.
        if (currentState == 3 || currentState == 5) {
            try {
                position = JZMediaManager.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return position;
            }
        }
        return position;
    }

    public long getCurrentPosition() {
        return getCurrentPositionWhenPlaying();
    }

    public long getDuration() {
        long duration = 0;
        try {
            // An IllegalStateException gives 0, so callers that divide by the duration swap 0 for
            // 1.
            duration = JZMediaManager.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return duration;
        }
        return duration;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelProgressTimer();
        ViewParent vpdown = getParent();
        // Every ancestor is told not to intercept touches, so a scrolling parent cannot take over
        // the drag; onStopTrackingTouch lifts this again.
        while (vpdown != null) {
            vpdown.requestDisallowInterceptTouchEvent(true);
            vpdown = vpdown.getParent();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onEvent(JZUserAction.ON_SEEK_POSITION);
        startProgressTimer();
        ViewParent vpup = getParent();
        while (vpup != null) {
            vpup.requestDisallowInterceptTouchEvent(false);
            vpup = vpup.getParent();
        }
        // Seeking only happens while playing or paused, and the bar value is a percent of the
        // duration. Example: progress 25 of 200000 ms seeks to 50000 ms.
        if (currentState != 3 && currentState != 5) return;
        long time = seekBar.getProgress() * getDuration() / 100;
        JZMediaManager.seekTo(time);
        onVideoEvent(3);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long duration = getDuration();
            // Only the time label previews the target while dragging; the seek itself waits for
            // release.
            if (currentTimeTextView != null) currentTimeTextView.setText(JZUtils.stringForTime(progress * duration / 100));
        }
    }

    /**
     * The dialog hooks here are empty for subclasses to fill; the touch and click code calls them
     * in pairs.
     */
    public void showWifiDialog() {
    }

    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
    }

    public void dismissProgressDialog() {
    }

    public void showVolumeDialog(float deltaY, int volumePercent) {
    }

    public void dismissVolumeDialog() {
    }

    public void showBrightnessDialog(int brightnessPercent) {
    }

    public void dismissBrightnessDialog() {
    }

    /**
     * Hides the status bar through FLAG_FULLSCREEN and, for an AppCompatActivity, the support
     * action bar; showSupportActionBar undoes both.
     */
    public static void hideSupportActionBar(Context context) {
        Window window = JZUtils.getWindow(context);
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (JZUtils.getAppCompActivity(context) != null && JZUtils.getAppCompActivity(context).getSupportActionBar() != null) {
            JZUtils.getAppCompActivity(context).getSupportActionBar().hide();
        }
    }

    public static void showSupportActionBar(Context context) {
        Window window = JZUtils.getWindow(context);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (JZUtils.getAppCompActivity(context) != null && JZUtils.getAppCompActivity(context).getSupportActionBar() != null) {
            JZUtils.getAppCompActivity(context).getSupportActionBar().show();
        }
    }

    /**
     * A single static listener serves every player. A full loss releases all videos, and a
     * transient loss pauses the current player if it is playing. Other focus changes, including a
     * regain, leave playback as it is.
     */
    public static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    releaseAllVideos();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
                        if (player != null && player.currentState == 3) {
                            JZMediaManager.pause();
                            player.onStatePause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the timer thread, so only the state check happens here, and the view
            // work is posted to the main handler.
            if (currentState == 3 || currentState == 5) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long position = getCurrentPositionWhenPlaying();
                        long duration = getDuration();
                        // For example, position 30000 of 120000 ms gives 25; a duration of 0
                        // divides by 1.
                        int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));
                        setProgressAndText(progress, position, duration);
                    }
                });
            }
        }
    }
}
