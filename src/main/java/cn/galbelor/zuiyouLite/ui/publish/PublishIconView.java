/*
 * Shows a row of publish icons (picture, video, link), a hot button and a tip that plays once.
 * Each constructor inflates the layout into this view, finds the children, registers this view as
 * their click listener and may start the tip animation. Clicks on the picture, video and link
 * icons reach the listener set through setIconViewClickListener as an IconType. The hot button
 * opens a HotTipView popup. Whether the tip has already played is stored in shared preferences.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import skin.core.view.SkinAware;
import theme.core.widget.helper.SkinViewHelper;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class PublishIconView extends LinearLayout implements View.OnClickListener, SkinAware {

    /**
     * Each value matches one icon view, and setIconType and onClick translate between them.
     */
    public enum IconType {VIDEO, PICTURE, LINK}

    private SkinViewHelper styleHelper;

    /**
     * Created in findViews for every instance and driven by showHotPopup and hideHotPopup.
     */
    private HotTipView hotTipController;

    private IconClickListener iconClickListener; //图标点击监听

    /**
     * hotTipView is the animated tip. contentView holds the icons and is hidden when setIconType
     * receives no types.
     */
    private View hotTipView, contentView;

    private View pictureView; //发布图片图标

    private View videoView; //发布视频图标

    private View linkView;  //发布链接图标

    public interface IconClickListener {

        //点击图标后的处理
        void onIconClick(IconType type);

    }

    public PublishIconView(Context context) {
        // This constructor builds no styleHelper, so onSkinChanged() does nothing for views made this way.
        super(context);
        initViews();
    }

    public PublishIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styleHelper loads skin attributes from the XML so that onSkinChanged can apply them
        // again later.
        styleHelper = new SkinViewHelper(this);
        styleHelper.loadFromAttributes(attrs, 0);
        initViews();
    }

    public PublishIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        styleHelper = new SkinViewHelper(this);
        styleHelper.loadFromAttributes(attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void onSkinChanged() {
        if (styleHelper != null) {
            styleHelper.applySkin();
        }
    }

    private void initViews() {
        // The layout is inflated into this view, so the findViewById calls that follow search its
        // own children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_publish_icon_view_t, this);
        findViews();
        // Listeners must be attached after findViews, because they use the views it found.
        bindClicks();
        showHotTipAnimation();
    }

    private void findViews() {
        pictureView = findViewById(R.id.publish_icon_picture);
        videoView = findViewById(R.id.publish_icon_video);
        linkView = findViewById(R.id.publish_icon_link);
        contentView = findViewById(R.id.publish_icon_content);
        hotTipView = findViewById(R.id.publish_icon_tip);
        hotTipController = new HotTipView(getContext());
    }

    private void bindClicks() {
        pictureView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        linkView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        findViewById(R.id.publish_icon_hot).setOnClickListener(this);
    }

    private void showHotTipAnimation() {
        // A true flag means the tip has already played, so it is not shown again.
        if (CacheConfig.getCommonPrefs().getBoolean("key_show_hot_tip", false)) {
            return;
        }

        // The tip rises from 64 px below its place and bounces three times between -44 and 0.
        // Seven values give six segments over 4000 ms, about 667 ms each, and the fade-in covers
        // the first 400 ms.
        final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(hotTipView, "translationY", 64, -44, 0, -44, 0, -44, 0);
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.setDuration(4000);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(hotTipView, "alpha", 0, 1);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(400);

        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideHotTip();
            }
        });

        Scheduler scheduler = AndroidSchedulers.mainThread();
        Scheduler.Worker worker = scheduler.createWorker();
        // The animation waits 1000 ms on the main thread, then makes the tip visible and starts
        // both animators.
        worker.schedule(new Action0() {
            @Override
            public void call() {
                if (hotTipView != null) {
                    hotTipView.setVisibility(VISIBLE);
                }
                alphaAnimator.start();
                translationAnimator.start();
            }
        }, 1000, TimeUnit.MILLISECONDS);

        // The flag is written as soon as the tip is scheduled, not when it ends, so a view torn
        // down during the delay still counts the tip as shown.
        CacheConfig.getCommonPrefs().edit().putBoolean("key_show_hot_tip", true).apply();
    }

    private void hideHotTip() {
        // The tip fades out over 600 ms and is set to GONE once the fade ends, so it no longer
        // takes up layout space.
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hotTipView, "alpha", 1, 0);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.setDuration(600);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (hotTipView != null) {
                    hotTipView.setVisibility(GONE);
                }
            }
        });
        hideAnimator.start();
    }

    /**
     * Null or no arguments hides the whole icon group. Otherwise all three icons are hidden first
     * and each listed type is shown again, so duplicates do no harm. For example,
     * setIconType(VIDEO, LINK) shows video and link and hides picture.
     */
    public void setIconType(IconType... types) {
        if (types == null || types.length == 0) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            pictureView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            linkView.setVisibility(View.GONE);
            for (IconType type : types) {
                switch (type) {
                    case PICTURE:
                        pictureView.setVisibility(View.VISIBLE);
                        break;
                    case VIDEO:
                        videoView.setVisibility(View.VISIBLE);
                        break;
                    case LINK:
                        linkView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    public void showHotPopup() {
        // Checked for null, though findViews creates it for every constructor.
        if (hotTipController == null) {
            return;
        }
        hotTipController.show();
    }

    public void hideHotPopup() {
        if (hotTipController == null) {
            return;
        }
        hotTipController.hide();
    }

    @Override
    public void onClick(View v) {
        // The hot button works without a listener; every other click is ignored without one.
        if (v.getId() == R.id.publish_icon_hot) {
            showHotPopup();
            return;
        }
        if (iconClickListener == null) {
            return;
        }
        // An id is turned into an IconType here. A click on contentView matches no case and is
        // used up with no action.
        switch (v.getId()) {
            case R.id.publish_icon_hot:
                showHotPopup();
                break;
            case R.id.publish_icon_link:
                iconClickListener.onIconClick(IconType.LINK);
                break;
            case R.id.publish_icon_picture:
                iconClickListener.onIconClick(IconType.PICTURE);
                break;
            case R.id.publish_icon_video:
                iconClickListener.onIconClick(IconType.VIDEO);
                break;
        }
    }

    //设置图标点击监听
    public void setIconViewClickListener(IconClickListener listener) {
        iconClickListener = listener;
    }

}
