/*
 * Shows a full-width, non-focusable popup that points at an anchor view with a tinted top image,
 * an arrow and a text bubble, then removes itself after a three-second bounce. show() turns the
 * anchor's screen position into coordinates and opens the popup, positionViews() places the
 * children at them and posts the bubble placement until its width is known, and startAnimation()
 * bounces everything and on end dismisses the popup, calls the DismissCallback and clears the
 * popup field. dismiss() closes it early, and the popup is reused between shows until one of these
 * paths sets it to null.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import skin.base.res.core.SkinManager;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import com.solvevio.components.log.Logger;

public class GuideClickLikeView extends LinearLayout {
    /**
     * 8 dp in pixels, used to nudge the anchor coordinates; the screen width is read once when the
     * class loads.
     */
    private static final int offsetPx = DimenUtil.dpToPx(8.0f);
    private static final int screenWidth = DimenUtil.getScreenWidth();
    private ImageView arrowImage;
    private View guideLayout;
    private TextView infoText;
    private PopupWindow popup;
    private ImageView topImage;

    public interface DismissCallback {
        void onDismiss();
    }

    public GuideClickLikeView(Context context) {
        this(context, null);
    }

    public GuideClickLikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideClickLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_click_like_view, this);
        this.guideLayout = findViewById(R.id.index_guide_layout);
        this.arrowImage = (ImageView) findViewById(R.id.index_guide_arrow);
        this.infoText = (TextView) findViewById(R.id.index_guide_info);
        this.topImage = (ImageView) findViewById(R.id.index_guide_top);
        ImageView guideBg = (ImageView) findViewById(R.id.index_guide_bg);
        // All three images get the same skin cover colour as a colour filter, taken when the view
        // is built.
        this.arrowImage.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        this.topImage.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        guideBg.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    public void show(View anchorView, String channelName, final DismissCallback dismissCallback) {
        // Nothing is shown for an empty channel name or a missing child view, and the callback is
        // not called in that case either.
        if (anchorView == null || TextUtils.isEmpty(channelName) || this.arrowImage == null || this.guideLayout == null || this.topImage == null) {
            return;
        }
        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Shifts left by half the offset (4 dp) and up by the anchor height minus 8 dp; e.g. an
        // anchor at y=1000 px, 100 px tall, with 8 dp = 24 px gives y=924.
        location[0] = location[0] - (offsetPx / 2);
        location[1] = (location[1] + offsetPx) - anchorView.getHeight();
        if (this.infoText != null) {
            this.infoText.setText(String.format("点击进入%s频道，可以解锁更多内容哦～", channelName));
        }
        if (this.popup == null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; clipping is disabled so
            // children can be placed at raw screen coordinates.
            this.popup = new PopupWindow(this, -1, -2, false);
            this.popup.setClippingEnabled(false);
        }
        // 48 is Gravity.TOP, so the popup's origin is the top-left of the screen and the
        // children's X/Y values act as screen positions.
        this.popup.showAtLocation(anchorView, 48, 0, 0);
        positionViews(location, dismissCallback);
    }

    private void positionViews(final int[] offsets, final DismissCallback callback) {
        if (this.topImage != null) {
            this.topImage.setX(offsets[0]);
            this.topImage.setY(offsets[1] + DimenUtil.dpToPx(4.0f));
        }
        if (this.arrowImage != null) {
            // The arrow sits 14 dp right of and 34 dp below the corrected anchor point, and the
            // top image sits 4 dp below it.
            this.arrowImage.setX(offsets[0] + DimenUtil.dpToPx(14.0f));
            this.arrowImage.setY(offsets[1] + DimenUtil.dpToPx(34.0f));
        }
        if (this.guideLayout != null) {
            // Width is only known after layout; align the bubble to the left, right or center third of the screen
            this.guideLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (GuideClickLikeView.this.guideLayout == null) {
                        return;
                    }
                    // With a 1080 px screen: x=200 (under 360) pins the bubble to the left edge,
                    // x=800 (over 720) pins its right side to the screen edge, and x=500 centres
                    // it at 540 minus half its width.
                    if (offsets[0] < GuideClickLikeView.screenWidth / 3) {
                        GuideClickLikeView.this.guideLayout.setX(0.0f);
                    } else if (offsets[0] > (GuideClickLikeView.screenWidth / 3) * 2) {
                        GuideClickLikeView.this.guideLayout.setX(GuideClickLikeView.screenWidth - GuideClickLikeView.this.guideLayout.getWidth());
                    } else {
                        GuideClickLikeView.this.guideLayout.setX((GuideClickLikeView.screenWidth >> 1) - (GuideClickLikeView.this.guideLayout.getWidth() >> 1));
                    }
                    GuideClickLikeView.this.guideLayout.setY(offsets[1] + DimenUtil.dpToPx(34.0f));
                    GuideClickLikeView.this.guideLayout.setVisibility(View.VISIBLE);
                    // The animation starts only here, after the bubble is placed, so a missing
                    // guideLayout means no animation and no dismiss callback.
                    GuideClickLikeView.this.startAnimation(offsets[1] + DimenUtil.dpToPx(24.0f), callback);
                }
            });
        }
    }

    private void startAnimation(int baseY, final DismissCallback callback) {
        if (this.arrowImage == null || this.guideLayout == null || this.topImage == null) {
            return;
        }
        // These animators write translationY directly, replacing what setY stored; arrow and
        // bubble move between baseY+16 px and baseY three times, ending at baseY, while the top
        // image pulses between scale 1 and 1.2.
        ObjectAnimator arrow = ObjectAnimator.ofFloat(this.arrowImage, "translationY", 16 + baseY, baseY, 16 + baseY, baseY, 16 + baseY, baseY);
        ObjectAnimator guide = ObjectAnimator.ofFloat(this.guideLayout, "translationY", 16 + baseY, baseY, 16 + baseY, baseY, 16 + baseY, baseY);
        ObjectAnimator topX = ObjectAnimator.ofFloat(this.topImage, "scaleX", 1.0f, 1.2f, 1.0f, 1.2f, 1.0f, 1.2f);
        ObjectAnimator topY = ObjectAnimator.ofFloat(this.topImage, "scaleY", 1.0f, 1.2f, 1.0f, 1.2f, 1.0f, 1.2f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(arrow, guide, topX, topY);
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(3000L);
        set.start();
        // On end the popup is closed before the callback runs, and the field is cleared in finally
        // even if either throws, so the next show() builds a new popup.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    if (GuideClickLikeView.this.popup != null) {
                        GuideClickLikeView.this.popup.dismiss();
                    }
                    if (callback != null) {
                        callback.onDismiss();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                } finally {
                    GuideClickLikeView.this.popup = null;
                }
            }
        });
    }

    public void dismiss() {
        // Does nothing when no popup is open; an animation still running later finds the field
        // null and only calls its callback.
        if (this.popup == null) {
            return;
        }
        try {
            this.popup.dismiss();
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            this.popup = null;
        }
    }
}
