/*
 * Extends JZVideoPlayer with a standard control overlay. init binds the layout's views, and the
 * state callbacks from the parent then pick a visibility set for each screen mode through
 * setViewVisibilities and updateStartButton. onTouch and onClick handle taps on the surface, seek
 * bar, clarity label, retry and share buttons, and they start or cancel one static 2.5-second
 * Timer whose task hides the controls on the UI thread. Seek, volume and brightness gestures from
 * the parent show three dialogs that are built on first use and let touches pass through. A skin
 * hook re-tints covers and icons, and setVideoInfo loads the thumbnail plus an optional blurred
 * backdrop.
 */
package cn.jzvd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import skin.core.ThemeManager;
import skin.base.res.core.SkinManager;
import skin.core.view.SkinAware;

import cn.melsania.image.loader.ImageLoader;
import cn.galbelor.base.util.DimenUtil;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solvevio.components.log.Logger;

import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class JZVideoPlayerStandard extends JZVideoPlayer implements SkinAware {

    /**
     * Percentage of battery left. It starts at 70 until the battery receiver writes a value, and
     * it is static, so every player instance shares it.
     */
    public static int batteryLevel = 70; //电池剩余电量
    public static long recordedTime;
    /**
     * Static, so all player instances share one hide timer: calling startHideTimer or
     * cancelHideTimer on any instance cancels the timer that another instance scheduled.
     */
    protected static Timer hideTimer;

    public ImageView backTinyButton;
    public ImageView batteryLevelImage;
    protected ImageView progressTipImage;
    protected ImageView volumeTipImage;
    public ProgressBar loadingBar;
    protected ProgressBar volumeBar;
    protected TextView volumeText;

    protected LinearLayout videoInfoLayout;
    protected TextView durationText;
    protected TextView playCountText;
    protected View replayShareLayout;
    protected View shareLayout;

    protected FrameLayout tinyReplayLayout;
    protected View tinyReplayView;
    protected SimpleDraweeView tinyWindowBg;

    protected FrameLayout surfaceContainer;
    protected FrameLayout thumbContainer;
    protected SimpleDraweeView thumbImage;
    protected SimpleDraweeView thumbBackImage;
    protected ImageView saveImage;
    protected ImageView muteImage;

    protected View shareWeChatView;
    protected View shareCircleView;
    protected View shareZoneView;
    protected View shareQqView;
    protected View replayView;

    public ProgressBar bottomProgressBar;
    public ImageView backButton;
    public TextView titleText;
    public LinearLayout batteryTimeLayout;
    public TextView currentTimeText;

    public LinearLayout retryLayout;
    public TextView retryButton;

    private DurationListener durationListener;
    public TextView clarityText;
    public PopupWindow clarityPopup;
    /**
     * The task most recently scheduled on hideTimer. It is kept so cancelHideTimer can cancel it
     * on its own as well as through the timer.
     */
    protected HideControlsTask hideTask;
    /**
     * Set when a seek-bar drag ends in state 3 with the improved UI. The next setPlayingLayout for
     * screens 0, 1 or 2 uses it up, showing the controls for a short time and then clearing it.
     */
    private boolean pendingHide = false;
    /**
     * Guards showControlsTemporarily. While its 3-second reveal is running, further calls return
     * at once, so delayed hide runnables do not pile up.
     */
    private boolean controlsAutoHiding = false;

    protected Dialog progressDialog;
    protected ProgressBar progressDialogBar;
    protected TextView progressCurrentText;
    protected TextView progressDurationText;
    protected Dialog volumeDialog;
    protected Dialog brightnessDialog;
    protected TextView brightnessText;
    protected ProgressBar brightnessBar;

    /**
     * Handles a single battery broadcast: it converts level and scale into a percentage and then
     * unregisters itself from LocalBroadcastManager, so it processes at most one matching intent
     * per registration.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer percentage, for example level 45 with scale 50 gives 45 * 100 / 50 = 90.
                // The scale defaults to 100 when the extra is absent.
                batteryLevel = level * 100 / scale;
                hideBatteryLevel();
                // Unregistering inside onReceive means a later battery change is not seen unless
                // the receiver is registered again.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(batteryReceiver);
            }
        }
    };

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // needImproveUI selects between two layout resources. Both must contain every id that init
        // looks up, because init dereferences the results without null checks.
        if (needImproveUI) {
            return R.layout.jz_layout_standard;
        } else {
            return R.layout.jz_layout_standard_o;
        }
    }

    @Override
    public void init(Context context) {
        // super.init must run first: it inflates the layout from getLayoutId and sets up fields
        // such as fullscreenButton, which applySkin uses below.
        super.init(context);
        batteryTimeLayout = (LinearLayout) findViewById(R.id.battery_time_layout);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progress);
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        thumbImage = (SimpleDraweeView) findViewById(R.id.thumb);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        backTinyButton = (ImageView) findViewById(R.id.back_tiny);
        batteryLevelImage = (ImageView) findViewById(R.id.battery_level);
        currentTimeText = (TextView) findViewById(R.id.video_current_time);
        clarityText = findViewById(R.id.clarity);
        retryButton = findViewById(R.id.retry_btn);
        retryLayout = findViewById(R.id.retry_layout);
        videoInfoLayout = findViewById(R.id.layout_videoInfo);
        playCountText = findViewById(R.id.post_holder_play_count);
        durationText = findViewById(R.id.post_holder_video_duration);
        thumbBackImage = findViewById(R.id.thumb_back);
        saveImage = findViewById(R.id.iv_save);
        replayShareLayout = findViewById(R.id.replay_and_share_layout);
        shareWeChatView = findViewById(R.id.share_we_chat);
        shareCircleView = findViewById(R.id.share_circle);
        shareZoneView = findViewById(R.id.share_zone);
        shareQqView = findViewById(R.id.share_qq);
        replayView = findViewById(R.id.replay);
        muteImage = findViewById(R.id.iv_mute);
        thumbContainer = findViewById(R.id.thumb_container);
        surfaceContainer = findViewById(R.id.surface_container);
        shareLayout = findViewById(R.id.share_layout);

        tinyReplayView = findViewById(R.id.tiny_replay);
        tinyWindowBg = findViewById(R.id.tiny_window_bg);
        tinyReplayLayout = findViewById(R.id.tiny_replay_layout);

        thumbImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backTinyButton.setOnClickListener(this);
        clarityText.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        // The replay-and-share container becomes clickable only in the improved layout. The inner
        // replay and share views are wired in both layouts.
        if (needImproveUI) {
            replayShareLayout.setOnClickListener(this);
        }
        shareWeChatView.setOnClickListener(this);
        shareCircleView.setOnClickListener(this);
        shareZoneView.setOnClickListener(this);
        shareQqView.setOnClickListener(this);
        replayView.setOnClickListener(this);
        muteImage.setOnClickListener(this);
        thumbContainer.setOnClickListener(this);
        surfaceContainer.setOnClickListener(this);
        tinyReplayView.setOnClickListener(this);

        // Tints are applied once after all views are bound. onSkinChanged calls applySkin again
        // when the skin switches.
        applySkin();
    }

    /**
     * Puts the skin's cover color as a foreground over the three frame containers and tints the
     * play, restart and share icons plus the save and fullscreen buttons with the skin's icon
     * color. Every findViewById here assumes the view exists in the current layout.
     */
    private void applySkin() {
        tinyReplayLayout.setForeground(SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model));
        thumbContainer.setForeground(SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model));
        surfaceContainer.setForeground(SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model));
        saveImage.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        fullscreenButton.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));

        ImageView startIcon = findViewById(R.id.start);
        startIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));

        ImageView restartIcon = findViewById(R.id.image_restart);
        restartIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));

        ImageView shareQqIcon = findViewById(R.id.image_share_qq);
        shareQqIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));

        ImageView shareCircleIcon = findViewById(R.id.image_share_quan);
        shareCircleIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));

        ImageView shareZoneIcon = findViewById(R.id.image_share_qzone);
        shareZoneIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));

        ImageView shareWechatIcon = findViewById(R.id.image_share_wechat);
        shareWechatIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
    }

    /**
     * Fills the list-item overlay (play count, duration text, thumbnail, optional blurred
     * backdrop) and stores the cover URL, id, duration and list position for later use.
     * commentCount is accepted but not read.
     */
    public void setVideoInfo(int playCount, int commentCount, long duration, String coverUrl, boolean isNeedCover, long videoId, int pos) {
        videoCover = coverUrl;
        setVideoId(videoId);
        // The incoming duration is scaled by 1000 before it is formatted and stored, so 90 becomes
        // 90000. Both the duration label and videoDuration use the scaled value.
        duration = duration * 1000L;
        String time = DimenUtil.formatDuration(duration);
        String playCountStr = DimenUtil.formatCount(playCount);
        playCountText.setText(playCountStr + " 次播放");
        // A play count of 0 or less hides the label instead of showing zero. The duration label
        // below is hidden in the same way when the scaled duration is not positive.
        playCountText.setVisibility(playCount > 0 ? VISIBLE : GONE);
        durationText.setText(time);
        durationText.setVisibility(duration > 0 ? VISIBLE : GONE);
        // totalTimeTextView from the parent is filled in early, so the full length shows before
        // playback reports a duration.
        totalTimeTextView.setText(time);
        if (needImproveUI) {
            // 设置默认底色
            ColorDrawable placeholder;
            // A random entry from the night or day color array is picked for each call, so the
            // placeholder color can differ every time the same item is bound.
            if (ThemeManager.getInstance().isNightMode()) {
                placeholder = new ColorDrawable(THUMB_COLOR_NIGHT[new Random().nextInt(THUMB_COLOR_NIGHT.length)]);
            } else {
                placeholder = new ColorDrawable(THUMB_COLOR[new Random().nextInt(THUMB_COLOR.length)]);
            }
            ImageLoader.with(getContext())
                    .placeholder(placeholder)
                    .placeholderScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER)
                    .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER)
                    .load(Uri.parse(coverUrl))
                    .into(thumbImage);
        } else {
            thumbImage.setImageURI(coverUrl);
        }
        if (isNeedCover) {
            thumbBackImage.setVisibility(VISIBLE);
            // The backdrop is decoded at 30x30 and then box-blurred in place with one iteration of
            // radius 30. The small decode size keeps the blur cheap and gives a heavily smeared
            // image behind the thumbnail.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(coverUrl))
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(30, 30))
                    .setPostprocessor(new com.facebook.imagepipeline.request.BasePostprocessor() {
                        @Override
                        public void process(android.graphics.Bitmap bitmap) {
                            // box blur: 1 iteration, radius 30
                            com.facebook.imagepipeline.filter.IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, 1, 30);
                        }
                    })
                    .build();
            com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
            thumbBackImage.setController(controller);
        } else {
            // INVISIBLE rather than GONE keeps the backdrop's space in the layout when no cover is
            // wanted.
            thumbBackImage.setVisibility(INVISIBLE);
        }
        videoDuration = duration;
        positionInList = pos;
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int urlMapIndex, int screen, Object... objects) {
        // The parent's setUp runs first, so currentScreen and the data source are set before the
        // screen-specific visibility below is chosen.
        super.setUp(dataSourceObjects, urlMapIndex, screen, objects);
        // The first extra argument, if any, becomes the title through toString(). A null there
        // would throw.
        if (objects.length != 0) {
            titleText.setText(objects[0].toString());
        }
        if (currentScreen == 2) {
            fullscreenButton.setImageResource(R.drawable.jz_shrink);
            backButton.setVisibility(VISIBLE);
            backTinyButton.setVisibility(INVISIBLE);
            batteryTimeLayout.setVisibility(VISIBLE);
            // dataSourceObjects[0] is cast to a LinkedHashMap of clarity entries. With exactly one
            // entry there is nothing to switch between, so the clarity label is hidden.
            if (((LinkedHashMap) dataSourceObjects[0]).size() == 1) {
                clarityText.setVisibility(GONE);
            }
            setButtonSize((int) getResources().getDimension(R.dimen.jz_start_button_w_h_fullscreen));
        } else if (currentScreen == 0 ||
                currentScreen == 1) {
            fullscreenButton.setImageResource(R.drawable.jz_enlarge);
            backButton.setVisibility(GONE);
            backTinyButton.setVisibility(INVISIBLE);
            setButtonSize((int) getResources().getDimension(R.dimen.jz_start_button_w_h_normal));
            batteryTimeLayout.setVisibility(GONE);
            clarityText.setVisibility(GONE);
        } else if (currentScreen == 3) {
            backTinyButton.setVisibility(VISIBLE);
            setViewVisibilities(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
            batteryTimeLayout.setVisibility(GONE);
            clarityText.setVisibility(GONE);
        }

        resetLayout();

        // One-shot flag: it is cleared before use, this player is registered as the first-floor
        // player, and backPress runs right away during setUp.
        if (tmp_test_back) {
            tmp_test_back = false;
            JZVideoPlayerManager.setFirstFloor(this);
            backPress();
        }
    }

    /**
     * Makes the start button and loading spinner square at the given pixel size by writing into
     * their existing LayoutParams objects. The parameters are not set again on the views.
     */
    public void setButtonSize(int size) {
        ViewGroup.LayoutParams lp = startButton.getLayoutParams();
        lp.height = size;
        lp.width = size;

        lp = loadingBar.getLayoutParams();
        lp.height = size;
        lp.width = size;
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        setNormalLayout();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        setPreparingLayout();
    }

    @Override
    public void onStatePreparingChangingUrl(long position) {
        super.onStatePreparingChangingUrl(position);
        loadingBar.setVisibility(VISIBLE);
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        setPlayingLayout();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        setPausedLayout();
        // A pause cancels any pending auto-hide, so the paused controls stay on screen.
        cancelHideTimer();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        setErrorLayout();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        setCompletedLayout();
        cancelHideTimer();
        // The thin bottom bar is forced to full at completion, because setProgressAndText ignores
        // a progress of 0 and may have stopped short of 100.
        bottomProgressBar.setProgress(100);
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // start(true) is called after every completed seek, whatever the state was before the
        // seek.
        start(true);
    }

    @Override
    public void onFirstFrameRendered() {
        super.onFirstFrameRendered();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only surface taps and seek-bar touches are handled here. Every event, handled or not, is
        // still passed to super.onTouch on return.
        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP://手势抬起
                    // Any finger lift on the surface restarts the 2.5-second hide countdown.
                    startHideTimer();
                    if (mChangePosition) {
                        long duration = getDuration();
                        // After a horizontal drag the thin bar jumps to the seek target in
                        // percent. For example 30000 of 120000 ms gives 25, and a zero duration is
                        // replaced by 1 to avoid dividing by zero.
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        bottomProgressBar.setProgress(progress);
                    }
                    // A lift that followed neither a position drag nor a volume drag counts as a
                    // plain tap: it reports event 102 and toggles the controls.
                    if (!mChangePosition && !mChangeVolume) {
                        onEvent(102);
                        toggleControls();
                    }
                    break;
            }
        } else if (id == R.id.bottom_seek_progress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://seekbar点击按下
                    // Pressing the seek bar stops the auto-hide, so the controls stay while
                    // dragging. Lifting the finger starts the countdown again.
                    cancelHideTimer();
                    break;
                case MotionEvent.ACTION_UP://seekbar点击抬起
                    startHideTimer();
                    break;
            }
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own ids first. The branches below add behavior for ids that this
        // layout defines.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.thumb || id == R.id.thumb_container || id == R.id.surface_container) {
            // Counts as active playback when the media manager is playing, or the surface holds
            // more than one child, and this instance is the current player. Screen 3 then pauses
            // on tap, and other screens only restart the hide timer.
            if ((JZMediaManager.isPlaying() || surfaceContainer.getChildCount() > 1) && this.equals(JZVideoPlayerManager.getCurrentJzvd())) {
                if (currentScreen == 3) {
                    JZMediaManager.pause();
                    onStatePause();
                } else {
                    startHideTimer();
                }
            } else {
                if (dataSourceObjects == null) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only state 0 can start playback from a tap. State 6 toggles the overlay instead,
                // and other states fall through with no action.
                if (currentState == 0) {
                    try {
                        // The network prompt is skipped for sources beginning with "file" or "/",
                        // when JZUtils.isWifiConnected(getContext()) is true, or once the user has accepted it.
                        // Returning here leaves startVideo to the dialog's confirm button.
                        if (!JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") &&
                                !JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") &&
                                !JZUtils.isWifiConnected(getContext()) &&
                                !WIFI_TIP_DIALOG_SHOWED) {
                            showWifiDialog();
                            return;
                        }
                        // Reached when no network prompt is needed. Looping is turned off before
                        // startVideo, and any exception here is only printed, so a failed start
                        // leaves the state unchanged.
                        onEvent(101);
                        JZMediaManager.setLooping(false);
                        startVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentState == 6) {
                    toggleControls();
                }
            }
        } else if (id == R.id.back) {
            backPress();
        } else if (id == R.id.back_tiny) {
            quitFullscreenOrTinyWindow();
        } else if (id == R.id.clarity) {
            // Builds a fresh popup each time the clarity label is tapped. It holds one TextView
            // per entry in the clarity map, and each item's tag stores its index.
            final LinearLayout clarityLayout = (LinearLayout) ((LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.jz_layout_clarity, null);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in the loop below gives the chosen index. Storing it in
                    // currentUrlMapIndex before onStatePreparingChangingUrl makes the parent
                    // reload that entry from the current playback position.
                    final int index = ((Integer) v.getTag());
                    currentUrlMapIndex = index;
                    onStatePreparingChangingUrl(getCurrentPositionWhenPlaying());
                    clarityText.setText(JZUtils.getKeyFromDataSource(dataSourceObjects, currentUrlMapIndex));

                    // Recolors every item so that only the chosen index is highlighted. This
                    // relies on child order matching map index, which holds because items are
                    // added at position i.
                    for (int j = 0; j < clarityLayout.getChildCount(); j++) {//设置点击之后的颜色
                        if (j == currentUrlMapIndex) {
                            ((TextView) clarityLayout.getChildAt(j)).setTextColor(Color.parseColor("#fff85959"));
                        } else {
                            ((TextView) clarityLayout.getChildAt(j)).setTextColor(Color.parseColor("#ffffff"));
                        }
                    }
                    if (clarityPopup != null) {
                        clarityPopup.dismiss();
                    }
                }
            };
            // Iterates the map's entries in insertion order, so index i matches the key that
            // JZUtils.getKeyFromDataSource returns for i.
            for (int i = 0; i < ((LinkedHashMap) dataSourceObjects[0]).size(); i++) {
                String key = JZUtils.getKeyFromDataSource(dataSourceObjects, i);
                TextView clarityItem = (TextView) View.inflate(getContext(), R.layout.jz_layout_clarity_item, null);
                clarityItem.setText(key);
                clarityItem.setTag(i);
                clarityLayout.addView(clarityItem, i);
                clarityItem.setOnClickListener(listener);
                if (i == currentUrlMapIndex) {
                    clarityItem.setTextColor(Color.parseColor("#fff85959"));
                }
            }

            // The popup is focusable so a touch outside dismisses it.
            clarityPopup = new PopupWindow(clarityLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            clarityPopup.setContentView(clarityLayout);
            clarityPopup.showAsDropDown(clarityText);
            // The content is measured with unspecified specs after it is shown, and then the popup
            // is moved 40 px left and 46 px down from the label and given twice the measured width
            // at the measured height.
            clarityLayout.measure(0, 0);
            clarityPopup.update(clarityText, -40, 46, Math.round(clarityLayout.getMeasuredWidth() * 2), clarityLayout.getMeasuredHeight());
        } else if (id == R.id.retry_btn) {
            // Retry needs a data source. Without one it shows the same no-URL toast as a tap on
            // the thumbnail.
            if (dataSourceObjects == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }

            // Rebuilds the texture view and hands the full source list and the current entry back
            // to JZMediaManager before the preparing state is shown, so a retry reloads from
            // scratch rather than resuming the failed surface.
            initTextureView();
            addTextureView();
            JZMediaManager.setDataSource(dataSourceObjects);
            JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));

            onStatePreparing();
            onEvent(JZUserAction.ON_CLICK_START_ERROR);
        } else if (id == R.id.iv_save) {
        } else if (id == R.id.replay_and_share_layout) {
            // In the improved layout a tap anywhere on the replay-and-share container starts
            // playback again, like the inner replay button.
            start(true);
        } else if (id == R.id.replay) {
            start(true);
        } else if (id == R.id.share_we_chat) {
            // Each share target passes its own fixed code to the external click listener. Nothing
            // happens if no listener is set.
            if (clickListener != null) {
                clickListener.onShareClick(2);
            }
        } else if (id == R.id.share_circle) {
            if (clickListener != null) {
                clickListener.onShareClick(4);
            }
        } else if (id == R.id.share_zone) {
            if (clickListener != null) {
                clickListener.onShareClick(5);
            }
        } else if (id == R.id.share_qq) {
            if (clickListener != null) {
                clickListener.onShareClick(1);
            }
        } else if (id == R.id.tiny_replay) {
            // The replay button shown over a finished tiny window starts playback again inside the
            // tiny window.
            startInTinyWindow();
        }
    }

    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        // Confirming reports event 103, starts the video and sets the shared flag, so later taps
        // in onClick skip the prompt. Cancelling or dismissing only closes the dialog.
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onEvent(103);
                startVideo();
                WIFI_TIP_DIALOG_SHOWED = true;
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        // The dialog is shown only when the context is an Activity that is not finishing. In any
        // other context the prompt silently does not appear, and the tap that triggered it does
        // nothing.
        if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // Dragging the seek bar must not let the overlay hide under the finger, so the pending
        // hide is cancelled when tracking starts.
        cancelHideTimer();
        if (needImproveUI && seekBar != null) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.jz_seek_thumb_pressed_n));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        // In state 3 the legacy layout hides the controls at once. The improved layout instead
        // sets pendingHide, which the next setPlayingLayout turns into a 3-second temporary
        // reveal. Any other state restarts the normal 2.5-second countdown.
        if (currentState == 3) {
            if (needImproveUI) {
                pendingHide = true;
            } else {
                hideControls();
            }
        } else {
            startHideTimer();
        }
        // Restores the normal thumb drawable that onStartTrackingTouch swapped for the pressed
        // one. Both swaps happen only in the improved layout.
        if (needImproveUI && seekBar != null) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.jz_seek_thumb_normal_n));
        }
    }

    @Override
    public void onSkinChanged() {
        applySkin();
    }

    /**
     * Flips the overlay between shown and hidden for states 1, 3 and 5. The current visibility of
     * bottomContainer decides the direction: visible means hide, and otherwise show. Other states
     * leave the layout unchanged apart from the local-file rule at the end.
     */
    public void toggleControls() {
        if (bottomContainer != null && bottomContainer.getVisibility() != VISIBLE) {
            resetLayout();
        }
        if (currentState == 1) {
            setPreparingLayout();
            if (bottomContainer.getVisibility() != VISIBLE) {
                resetLayout();
            }
        } else if (currentState == 3) {
            // For state 3, a visible bottom bar means the controls are up, so setPlayingLayout
            // hides them. Otherwise setShowControlsLayout brings them back.
            if (bottomContainer.getVisibility() == VISIBLE) {
                setPlayingLayout();
            } else {
                setShowControlsLayout();
            }
        } else if (currentState == 5) {
            // For state 5 the two branches run the other way round: visible controls switch to the
            // seeking layout, and hidden ones bring back the paused layout.
            if (bottomContainer.getVisibility() == VISIBLE) {
                setSeekingLayout();
            } else {
                setPausedLayout();
            }
        }

        // Local files never show the back or fullscreen buttons after a toggle, whatever layout
        // was just applied.
        if (isLocalFile) {
            backButton.setVisibility(INVISIBLE);
            fullscreenButton.setVisibility(INVISIBLE);
        }
    }

    public void hideBatteryLevel() {
        batteryLevelImage.setVisibility(GONE);
    }

    /**
     * Re-applies the layout for the current state only if the bottom controls are already visible,
     * so gesture dialogs can refresh the overlay without revealing hidden controls.
     */
    public void updateControlsVisibility() {
        if (currentState == 1) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                setPreparingLayout();
            }
        } else if (currentState == 3) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                setPlayingLayout();
            }
        } else if (currentState == 5) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                setSeekingLayout();
            }
        } else if (currentState == 6) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                setCompletedLayout();
            }
        }
    }

    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        super.setProgressAndText(progress, position, duration);
        // A progress of 0 is ignored, so a zero update neither resets the thin bar nor calls the
        // duration listener. An explicit reset goes through resetProgressAndTime instead.
        if (progress != 0) {
            bottomProgressBar.setProgress(progress);
            if (durationListener != null) {
                durationListener.onDurationUpdate(duration, position);
            }
        }
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        // The buffered amount is mirrored as the thin bar's secondary progress. A value of 0 is
        // ignored, as in setProgressAndText.
        if (bufferProgress != 0) bottomProgressBar.setSecondaryProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setSecondaryProgress(0);
    }

    /**
     * Estimates the position from the stored progress percentage and not from the player. For
     * example 40% of 200000 ms gives 80000, so the result is only accurate to 1% of the duration.
     */
    @Override
    public long getCurrentPosition() {
        int progress = bottomProgressBar.getProgress();
        // Falls back to the parent's seek bar when the thin bar reads 0.
        progress = progress > 0 ? progress : progressBar.getProgress();
        long totalDuration = getDuration();
        long position = (long) (progress * 0.01f * totalDuration);
        // When the estimate is zero or negative, the live position is read instead. If that call
        // throws, the exception is swallowed and the estimate is returned unchanged.
        if (position <= 0) {
            try {
                position = getCurrentPositionWhenPlaying();
            } catch (Exception e) {

            }
        }
        return position;
    }

    /**
     * Callback for progress updates. setProgressAndText calls it with the duration and current
     * position whenever the reported progress is non-zero.
     */
    public interface DurationListener {
        void onDurationUpdate(long duration, long currentPosition);
    }

    public void setOnDurationListener(DurationListener durationListener) {
        this.durationListener = durationListener;
    }

    /**
     * Each set*Layout method maps currentScreen to visibilities. Screens 0 and 1 always share a
     * branch, screen 2 may differ, and screen 3 mostly just hides the video info row. A screen
     * value outside 0 to 3 changes nothing.
     */
    public void setNormalLayout() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();
                break;
            case 2:
                setViewVisibilities(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();
                break;
            case 3://画中画
                videoInfoLayout.setVisibility(GONE);
                break;
        }
    }

    public void setPreparingLayout() {
        switch (currentScreen) {
            case 0:
            case 1:
                // The loading view is requested as VISIBLE here. setViewVisibilities delays it by
                // one second and shows it only if the state is still 1 by then.
                setViewVisibilities(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();
                break;
            case 2:
                setViewVisibilities(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();
                break;
            case 3:
                videoInfoLayout.setVisibility(GONE);
                break;
        }
    }

    public void setShowControlsLayout() {
        switch (currentScreen) {
            case 0:
            case 1:
                // Shows the top and bottom bars plus the start button, and hides the thumbnail and
                // thin progress bar. setPausedLayout uses the same visibility set.
                setViewVisibilities(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();
                break;
            case 2:
                setViewVisibilities(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();
                break;
            case 3:
                // For screen 3 only the thin progress bar and the start button are refreshed. The
                // overlay bars are left as they were.
                bottomProgressBar.setVisibility(VISIBLE);
                updateStartButton();
                break;
        }
    }


    public void setPlayingLayout() {
        switch (currentScreen) {
            case 0:
            case 1:
                // Screens 0 and 1 hide everything but the thumbnail and the thin progress bar, and
                // also hide the info row, save icon and replay panel.
                setViewVisibilities(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE);
                videoInfoLayout.setVisibility(GONE);
                saveImage.setVisibility(GONE);
                replayShareLayout.setVisibility(GONE);

                // A pending hide from a seek-bar release replaces the plain hidden state with a
                // 3-second reveal of the controls, and the flag is cleared so this happens only
                // once.
                if (pendingHide) {
                    showControlsTemporarily();
                    pendingHide = false;
                }
                break;
            case 2:
                // Unlike screens 0 and 1, screen 2 also hides the thumbnail while playing.
                setViewVisibilities(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
                videoInfoLayout.setVisibility(GONE);

                if (pendingHide) {
                    showControlsTemporarily();
                    pendingHide = false;
                }
                break;
            case 3:
                videoInfoLayout.setVisibility(GONE);
                // The tiny-window replay overlay from an earlier completion is removed once
                // playback runs again.
                tinyReplayLayout.setVisibility(GONE);
                startButton.setVisibility(INVISIBLE);
                bottomProgressBar.setVisibility(VISIBLE);
                break;
        }
    }

    public void setPausedLayout() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();

                videoInfoLayout.setVisibility(GONE);
                break;
            case 2:
                setViewVisibilities(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();

                videoInfoLayout.setVisibility(GONE);
                break;
            case 3:
                updateStartButton();
                // updateStartButton does not change the button's visibility outside states 3, 6
                // and 7, so screen 3 forces it visible here.
                startButton.setVisibility(VISIBLE);
                videoInfoLayout.setVisibility(GONE);
                break;
        }
    }

    public void setSeekingLayout() {
        switch (currentScreen) {
            case 0:
            case 1:
                setViewVisibilities(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
                // Only screens 0 and 1 show the video info row in this layout. Screen 2 hides it.
                videoInfoLayout.setVisibility(VISIBLE);
                updateStartButton();
                break;
            case 2:
                setViewVisibilities(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
                videoInfoLayout.setVisibility(GONE);
                updateStartButton();
                break;
            case 3:
                videoInfoLayout.setVisibility(GONE);
                break;
        }
    }


    public void setCompletedLayout() {
        switch (currentScreen) {
            case 0:
            case 1:
                // The completed layout uses the same visibility set as the normal layout, and the
                // replay panel is chosen inside updateStartButton for state 6.
                setViewVisibilities(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();
                break;
            case 2:
                setViewVisibilities(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                updateStartButton();
                break;
            case 3:
                videoInfoLayout.setVisibility(GONE);
                updateStartButton();
                break;
        }
    }

    public void setErrorLayout() {
        switch (currentScreen) {
            case 0:
            case 1:
                // Error shows the retry layout. Screens 0 and 1 hide the top bar, while screen 2
                // keeps it visible.
                setViewVisibilities(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
                updateStartButton();
                break;
            case 2:
                setViewVisibilities(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
                updateStartButton();
                break;
            case 3:
                videoInfoLayout.setVisibility(GONE);
                break;
        }
    }

    /**
     * Parameter order is top bar, bottom bar, start button, loading spinner, thumbnail, thin
     * progress bar, retry layout. Every call site above passes all seven in that order.
     */
    public void setViewVisibilities(int topContainerVS, int bottomContainerVS, int startButtonVS, final int loadingViewVS, int thumbImageVS, int bottomProgressBarVS, int retryLayoutVS) {
        topContainer.setVisibility(topContainerVS);
        bottomContainer.setVisibility(bottomContainerVS);
        startButton.setVisibility(startButtonVS);
        // A loading view requested as VISIBLE appears only if the state is still 1 one second
        // later, so fast preparation never shows the spinner. loadingViewVS must be final so the
        // runnable can capture it.
        if (loadingViewVS == VISIBLE) {
            // show the loading view only if still preparing after a short delay
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentState == 1) {
                        loadingBar.setVisibility(loadingViewVS);
                    }
                }
            }, 1000);
        } else {
            loadingBar.setVisibility(loadingViewVS);
        }
        thumbImage.setVisibility(thumbImageVS);
        bottomProgressBar.setVisibility(bottomProgressBarVS);
        retryLayout.setVisibility(retryLayoutVS);
        if (topContainerVS == VISIBLE && currentScreen == 2) {
            saveImage.setVisibility(GONE);
        } else {
            saveImage.setVisibility(GONE);
        }
    }

    /**
     * Shows the pause icon and the bottom controls for 3000 ms, then reverts to the play icon and
     * the thin progress bar. The delayed runnable restores these views whatever the state is by
     * then.
     */
    private void showControlsTemporarily() {
        if (controlsAutoHiding) {
            return;
        }
        controlsAutoHiding = true;
        startButton.setImageResource(R.drawable.icon_jz_btn_pause);
        bottomProgressBar.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startButton.setImageResource(R.drawable.icon_jz_btn_play);
                bottomProgressBar.setVisibility(VISIBLE);
                bottomContainer.setVisibility(INVISIBLE);
                startButton.setVisibility(INVISIBLE);
                controlsAutoHiding = false;
            }
        }, 3000);
    }

    /**
     * Chooses the start button's icon and visibility, and the replay overlays, from currentState.
     * needImproveUI picks the icon set, and screen 2 gets the larger legacy icons.
     */
    public void updateStartButton() {
        if (currentState == 3) {
            startButton.setVisibility(VISIBLE);
            if (currentScreen == 2) {
                startButton.setImageResource(needImproveUI ? R.drawable.icon_jz_btn_pause : R.drawable.icon_video_pause_xl);
            } else {
                startButton.setImageResource(needImproveUI ? R.drawable.icon_jz_btn_pause : R.drawable.jz_click_pause_selector);
            }
            replayShareLayout.setVisibility(GONE);
        } else if (currentState == 7) {
            startButton.setVisibility(INVISIBLE);
            replayShareLayout.setVisibility(GONE);
        } else if (currentState == 6) {
            startButton.setVisibility(GONE);
            if (currentScreen == 3) {
                replayShareLayout.setVisibility(GONE);
                tinyReplayLayout.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(videoCover)) {
                    tinyWindowBg.setImageURI(videoCover);
                }
            } else {
                replayShareLayout.setVisibility(VISIBLE);
                tinyReplayLayout.setVisibility(GONE);
            }
        } else if (currentState == 5) {
            if (currentScreen == 2) {
                startButton.setImageResource(needImproveUI ? R.drawable.icon_jz_btn_play : R.drawable.icon_video_play_xl);
            } else {
                startButton.setImageResource(needImproveUI ? R.drawable.icon_jz_btn_play : R.drawable.jz_play_normal);
            }
            replayShareLayout.setVisibility(GONE);
        } else {
            if (currentScreen == 2) {
                startButton.setImageResource(needImproveUI ? R.drawable.icon_jz_btn_play : R.drawable.icon_video_play_xl);
            } else {
                startButton.setImageResource(needImproveUI ? R.drawable.icon_jz_btn_play : R.drawable.jz_play_normal);
            }
            replayShareLayout.setVisibility(GONE);
        }
        if (currentState != 3) {
        }
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);

        // The dialog is inflated once and reused. Its child views are cached in fields, so later
        // calls only update the text and progress.
        if (progressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jz_dialog_progress, null);
            progressDialogBar = (ProgressBar) localView.findViewById(R.id.duration_progressbar);
            progressCurrentText = (TextView) localView.findViewById(R.id.tv_current);
            progressDurationText = (TextView) localView.findViewById(R.id.tv_duration);
            progressTipImage = (ImageView) localView.findViewById(R.id.duration_image_tip);
            progressDialog = createDialog(localView);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressCurrentText.setText(seekTime);
        progressDurationText.setText(" / " + totalTime);
        // The target is converted to a percentage with a guard for a non-positive total. For
        // example 45000 of 180000 gives 25.
        progressDialogBar.setProgress(totalTimeDuration <= 0 ? 0 : (int) (seekTimePosition * 100 / totalTimeDuration));
        // The icon follows the drag direction: a positive deltaX shows forward, and zero or
        // negative shows backward.
        if (deltaX > 0) {
            progressTipImage.setBackgroundResource(R.drawable.jz_forward_icon);
        } else {
            progressTipImage.setBackgroundResource(R.drawable.jz_backward_icon);
        }
        // Refreshes the overlay only if it is already visible, so a gesture does not pop up hidden
        // controls.
        updateControlsVisibility();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        // Dismissal is wrapped in a try block and any exception is logged.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void showVolumeDialog(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);

        if (volumeDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jz_dialog_volume, null);
            volumeTipImage = (ImageView) localView.findViewById(R.id.volume_image_tip);
            volumeText = (TextView) localView.findViewById(R.id.tv_volume);
            volumeBar = (ProgressBar) localView.findViewById(R.id.volume_progressbar);
            volumeDialog = createDialog(localView);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        // The icon is picked before clamping, so -5 shows the muted icon and reads 0%. The
        // percentage is then clamped to 0 to 100, so 130 reads 100%.
        if (volumePercent <= 0) {
            volumeTipImage.setBackgroundResource(R.drawable.jz_close_volume);
        } else {
            volumeTipImage.setBackgroundResource(R.drawable.jz_add_volume);
        }
        if (volumePercent > 100) {
            volumePercent = 100;
        } else if (volumePercent < 0) {
            volumePercent = 0;
        }
        volumeText.setText(volumePercent + "%");
        volumeBar.setProgress(volumePercent);

        updateControlsVisibility();
    }

    @Override
    public void dismissVolumeDialog() {
        super.dismissVolumeDialog();
        if (volumeDialog != null) {
            volumeDialog.dismiss();
        }
    }

    @Override
    public void showBrightnessDialog(int brightnessPercent) {
        super.showBrightnessDialog(brightnessPercent);
        if (brightnessDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jz_dialog_brightness, null);
            brightnessText = (TextView) localView.findViewById(R.id.tv_brightness);
            brightnessBar = (ProgressBar) localView.findViewById(R.id.brightness_progressbar);
            brightnessDialog = createDialog(localView);
        }
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
        // Brightness is clamped to 0 to 100 before it is displayed. Unlike the volume dialog, it
        // has no icon that depends on the value.
        if (brightnessPercent > 100) {
            brightnessPercent = 100;
        } else if (brightnessPercent < 0) {
            brightnessPercent = 0;
        }
        brightnessText.setText(brightnessPercent + "%");
        brightnessBar.setProgress(brightnessPercent);

        updateControlsVisibility();
    }

    @Override
    public void dismissBrightnessDialog() {
        super.dismissBrightnessDialog();
        if (brightnessDialog != null) {
            brightnessDialog.dismiss();
        }
    }

    /**
     * Builds a centered, wrap-content overlay dialog. The not-focusable, not-touch-modal and
     * not-touchable flags let touches go through to the player underneath, so the drag gesture
     * that opened the dialog keeps reaching the player.
     */
    public Dialog createDialog(View localView) {
        Dialog dialog = new Dialog(getContext(), R.style.jz_style_dialog_progress);
        dialog.setContentView(localView);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attributesParams = window.getAttributes();
        attributesParams.gravity = Gravity.CENTER;
        window.setAttributes(attributesParams);
        return dialog;
    }

    public void resetLayout() {
    }

    /**
     * Cancels any earlier countdown and then creates a new Timer, because a cancelled
     * java.util.Timer cannot schedule again. The task fires after 2500 ms on the timer's own
     * thread.
     */
    public void startHideTimer() {
        cancelHideTimer();
        hideTimer = new Timer();
        hideTask = new HideControlsTask();
        hideTimer.schedule(hideTask, 2500L);
    }

    public void cancelHideTimer() {
        // Both the timer and the task are cancelled, and each null check covers the case where no
        // countdown has started yet.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (hideTask != null) {
            hideTask.cancel();
        }
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Completion stops any pending auto-hide and makes the info row invisible while keeping
        // its space.
        cancelHideTimer();
        videoInfoLayout.setVisibility(INVISIBLE);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        cancelHideTimer();
        // The clarity popup is closed at completion. The info row is then shown again everywhere
        // except screen 3.
        if (clarityPopup != null) {
            clarityPopup.dismiss();
        }
        if (currentScreen == 3) {
            videoInfoLayout.setVisibility(GONE);
        } else {
            videoInfoLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * Runs on the Timer thread. It only calls hideControls, which moves the actual view changes
     * onto the UI thread.
     */
    public class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            hideControls();
        }
    }

    public void hideControls() {
        // Hiding is skipped in states 0, 7 and 6, so those overlays stay even if a countdown
        // fires.
        if (currentState == 0 ||
                currentState == 7 ||
                currentState == 6) {
            return;
        }
        // View changes are posted to the view's thread, because this method is reached from the
        // Timer thread through HideControlsTask.
        post(new Runnable() {
            @Override
            public void run() {
                bottomContainer.setVisibility(INVISIBLE);
                topContainer.setVisibility(INVISIBLE);
                startButton.setVisibility(INVISIBLE);
                if (clarityPopup != null) {
                    clarityPopup.dismiss();
                }
                // Screen 3 does not get the thin progress bar back when the controls hide, and
                // every other screen shows it in their place.
                if (currentScreen != 3) {
                    bottomProgressBar.setVisibility(VISIBLE);
                }
            }
        });
    }
}
