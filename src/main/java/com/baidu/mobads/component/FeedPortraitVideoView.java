/*
 * Shows a feed ad inside a RelativeLayout, either as one full-size image or as a video player,
 * depending on the material type given to setAdData. For video ads it builds an AdVideoView, asks
 * it to prepare the ad's video URL, and forwards play, pause, resume, stop, mute and position
 * queries to it; each of these does nothing, or returns false or 0, while no player exists.
 * showEndFrame lays a translucent overlay holding an action button and a replay button over the
 * content, and play hides that overlay again before restarting. Taps on the player go to the ad
 * response only after setCanClickVideo(true).
 */
package com.baidu.mobads.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.FeedAdResponse;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.image.ImageLoader;
import com.baidu.mobads.video.AdVideoListener;
import com.baidu.mobads.video.AdVideoView;
import com.baidu.mobads.interfaces.utils.IXAdLogger;
import com.baidu.mobads.utils.AdStatsUtils;
import com.baidu.mobads.utils.XAdSDKFoundationFacade;

public class FeedPortraitVideoView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "FeedPortraitVideoView";
    public IXAdLogger mAdLogger = XAdSDKFoundationFacade.getInstance().getAdLogger();
    Context mContext;

    FeedAdResponse mAdResponse;
    AdVideoView mAdVideoView;
    boolean mSendShowLog;
    boolean mHandleFrontEnd = true;  // 是否处理 onResume,onPause 等时机

    /**
     * Built once per view and attached to every AdVideoView that initAdVideoView creates.
     */
    private AdVideoListener mAdVideoListener = new VideoListenerAdapter(this);
    IFeedPortraitListener mFeedVideoListener;

    private ImageView mBigPic;

    private LinearLayout mFloatView;
    private TextView mAdActionBtn;
    private TextView mReplayBtn;

    public void setFeedPortraitListener(IFeedPortraitListener listener) {
        this.mFeedVideoListener = listener;
    }

    public FeedPortraitVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public FeedPortraitVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FeedPortraitVideoView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * A null response is still stored, which makes play and onClick do nothing afterwards.
     * Material types other than NORMAL and VIDEO add no child view. Each VIDEO call creates and
     * adds a new player and replaces the mAdVideoView reference.
     */
    public void setAdData(FeedAdResponse adResponse) {
        this.mAdResponse = adResponse;
        if (mAdResponse == null) {
            mAdLogger.i(TAG, "广告响应内容为空，无法播放");
            return;
        }

        NativeResponse.MaterialType materialType = mAdResponse.getMaterialType();
        if (materialType == NativeResponse.MaterialType.NORMAL) {
            showNormalPic(mAdResponse);
        } else if (materialType == NativeResponse.MaterialType.VIDEO) {
            initAdVideoView();
            mAdVideoView.setOnClickListener(this);
            if (mAdVideoView != null) {
                mAdVideoView.prepare(mAdResponse.getVideoUrl());
                // Sends a stats log with the ad info as soon as preparation is requested.
                AdStatsUtils.sendLog(mContext, "play_start\u00f8", mAdResponse.getAdInfo());
            }
        }
    }

    public void play() {
        // Does nothing for image ads, because no player exists for them.
        if (mAdVideoView != null && mAdResponse != null) {
            // The end-frame overlay sits above the player, so it is hidden before playback
            // restarts.
            hideEndFrame();
            mAdVideoView.play(mAdResponse.getVideoUrl());
        }

    }

    @Override
    public void onClick(View v) {
        // The flag is false until setCanClickVideo(true) is called, so taps are ignored by
        // default.
        if (!mCanClickVideo) {
            return;
        }

        if (mAdResponse != null) {
            mAdResponse.handleClick(v);
        }
    }

    public void pause() {
        // Both pause and resume are skipped when mHandleFrontEnd is false, and the foreground flag
        // is set together with the playback call.
        if (mAdVideoView != null && mHandleFrontEnd) {
            mAdVideoView.setInForeground(false);
            mAdVideoView.pause();
        }
    }

    public void resume() {
        mAdLogger.i(TAG, "resume");
        if (mAdVideoView != null && mHandleFrontEnd) {
            mAdVideoView.setInForeground(true);
            mAdVideoView.resume();
        }
    }

    public void stop() {
        if (mAdVideoView != null) {
            mAdVideoView.stop();
        }
    }

    public void setVideoMute(boolean isVideoMute) {
        if (mAdVideoView != null) {
            mAdVideoView.setMute(isVideoMute);
        }
    }

    /**
     * Returns false for image ads or before a video ad is set.
     */
    public boolean isPlaying() {
        if (mAdVideoView != null) {
            return mAdVideoView.isPlaying();
        }
        return false;
    }

    /**
     * Gives 0 while no player exists, so callers cannot tell that case from a position of zero.
     */
    public long getCurrentPosition() {
        if (mAdVideoView != null) {
            return mAdVideoView.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (mAdVideoView != null) {
            return mAdVideoView.getDuration();
        }
        return 0;
    }

    private boolean mCanClickVideo;

    public void setCanClickVideo(boolean enable) {
        this.mCanClickVideo = enable;
    }

    /**
     * True only between a showEndFrame call and the following hideEndFrame call.
     */
    public boolean isShowEndFrame() {
        return mFloatView != null && mFloatView.getVisibility() == VISIBLE;
    }

    /**
     * The player fills the parent. stop and reset run after the listener is attached, so the new
     * player starts clean before setAdData calls prepare.
     */
    private void initAdVideoView() {
        mAdVideoView = new AdVideoView(mContext);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(mAdVideoView, lp);
        mAdVideoView.setVideoListener(mAdVideoListener);
        mAdVideoView.stop();
        mAdVideoView.reset();
    }

    /**
     * The image view is created and its image loaded only on the first call. Later calls only make
     * it visible again and do not load the image of a different ad.
     */
    public void showNormalPic(FeedAdResponse ad) {

        if (ad == null) {
            return;
        }

        if (mBigPic == null) {
            mBigPic = new ImageView(getContext());
            mBigPic.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mBigPic, lp);

            ImageLoader.getInstance().displayImage(this.mBigPic, ad.getImageUrl());
        } else {
            if (mBigPic.getVisibility() != View.VISIBLE) {
                mBigPic.setVisibility(View.VISIBLE);
            }
        }
    }

    final void showEndFrame() {
        mAdLogger.i(TAG, "showEndFrame,,");
        // show gray cover
        if (mFloatView == null) {
            mFloatView = new LinearLayout(mContext);
            mFloatView.setOrientation(LinearLayout.VERTICAL);
            mFloatView.setBackgroundColor(Color.parseColor("#73000000"));
            int width = this.getWidth();
            int height = this.getHeight();
            addView(mFloatView, new LayoutParams(width, height));
        } else {
            mFloatView.setVisibility(View.VISIBLE);
        }

        // A new touch listener replaces the previous one on every call.
        mFloatView.setOnTouchListener(new EndFrameTouchListener(this));

        // Example for a 400 by 800 px view at density 2: side margins 100, action button top
        // margin 320, height 0.15 times 800 is 120, capped at 35dp, which is 70, and text size is
        // 0.43 times 70, or 30 px.
        int marginLeftRight = (int) (0.25 * this.getWidth());
        int actionButtonTop = (int) (0.4 * this.getHeight());

        int radius = dp2px(mContext, 21);

        int height = (int) (0.15 * getHeight());
        if (height > dp2px(mContext, 35)) {
            height = dp2px(mContext, 35);
        }
        int textSize = (int) (0.43 * height);

        // Both buttons are built only on the first call, so their size, margins and text come from
        // the view size at that moment. On later calls the values computed above go unused.
        if (mAdActionBtn == null) {
            mAdActionBtn = new TextView(this.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.leftMargin = marginLeftRight;
            layoutParams.rightMargin = marginLeftRight;
            layoutParams.topMargin = actionButtonTop;
            mAdActionBtn.setLayoutParams(layoutParams);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(radius);
            gd.setColor(Color.parseColor("#3897F0"));
            // setBackground exists only from API 16 on, so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                mAdActionBtn.setBackgroundDrawable(gd);
            } else {
                mAdActionBtn.setBackground(gd);
            }
            // The label depends on the ad type, and mAdResponse must be non-null when the button
            // is first built.
            if (mAdResponse.isDownloadApp()) {
                mAdActionBtn.setText("立即下载");
            } else {
                mAdActionBtn.setText("查看详情");
            }

            mAdActionBtn.setTextColor(Color.WHITE);
            mAdActionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mAdActionBtn.setGravity(Gravity.CENTER);
            mAdActionBtn.setOnClickListener(new ActionButtonClickListener(this));
            mFloatView.addView(mAdActionBtn, layoutParams);

        } else {
            mAdActionBtn.setVisibility(View.VISIBLE);
        }

        if (mReplayBtn == null) {
            mReplayBtn = new TextView(this.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.leftMargin = marginLeftRight;
            layoutParams.rightMargin = marginLeftRight;

            // Places the replay button 3 percent of the view height below the action button.
            int replayButtonTop = (int) (0.03 * getHeight());
            layoutParams.topMargin = replayButtonTop;
            mReplayBtn.setLayoutParams(layoutParams);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(radius);
            // Outline only: a 0.25dp white stroke with no fill colour.
            gd.setStroke(dp2px(mContext, 0.25f), Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT < 16) {
                mReplayBtn.setBackgroundDrawable(gd);
            } else {
                mReplayBtn.setBackground(gd);
            }
            mReplayBtn.setText("点击重播");
            mReplayBtn.setTextColor(Color.WHITE);
            mReplayBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mReplayBtn.setGravity(Gravity.CENTER);
            mReplayBtn.setOnClickListener(new ReplayButtonClickListener(this));
            mFloatView.addView(mReplayBtn, layoutParams);
        } else {
            mReplayBtn.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The buttons are hidden on their own as well, so showEndFrame has to make each one visible
     * again when it reuses them.
     */
    final void hideEndFrame() {
        mAdLogger.i(TAG, "hideEndFrame" + mFloatView);
        if (mFloatView != null) {
            mFloatView.setVisibility(GONE);
        }
        if (mAdActionBtn != null) {
            mAdActionBtn.setVisibility(GONE);
        }
        if (mReplayBtn != null) {
            mReplayBtn.setVisibility(GONE);
        }
    }


    /**
     * Rounds to the nearest pixel: 35dp at density 2.75 is 96.25, plus 0.5 is 96.75, truncated to
     * 96.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
