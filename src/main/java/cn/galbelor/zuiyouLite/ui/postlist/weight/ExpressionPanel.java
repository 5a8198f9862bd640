/*
 * Shows three animated reaction icons (energy, laugh, up) in a full-screen PopupWindow placed next
 * to a target view, then flies the chosen emoji to that target. showPopup records the target's
 * position and places the icon strip below it when it is near the top, or above it otherwise. A
 * tap from a guest opens login and closes the panel. Any other tap records the icon's position,
 * reports the type and emoji resource to the listener, and animates the emoji along a quadratic
 * Bézier curve from the icon to the target while shrinking, then dismisses. touchLocation and
 * targetLocation are shared by these steps, so showPopup must run before a tap, and the animating
 * flag holds off outside-press dismissal during the flight.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import skin.core.ThemeManager;

import skin.base.res.core.SkinManager;

import cn.melsania.image.loader.ImageLoader;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.widget.guide.GuideManager;
import cn.galbelor.zuiyouLite.widget.listener.PressListenerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvevio.components.log.Logger;

public class ExpressionPanel extends FrameLayout implements View.OnClickListener {

    /**
     * Targets whose adjusted y is under 200dp get the strip below them (bgDown) and a Bézier
     * control point below the start; all others get them above.
     */
    private final static int TOP_THRESHOLD = DimenUtil.dpToPx(200.0F);
    /**
     * Vertical offset of the Bézier control point, in raw pixels, not converted by dpToPx.
     */
    private final static int POP_MARGIN_TOP = 320;

    private SimpleDraweeView energyIcon;
    private SimpleDraweeView laughIcon;
    private SimpleDraweeView upIcon;

    private View expressionLayout;      //弹窗容器
    private ImageView expressionAnim;   //动画表情
    private PopupWindow popupWindow;

    /**
     * Screen position of the tapped icon, with y reduced by the status bar height; filled in
     * onClick and used as the flight's start.
     */
    private int[] touchLocation;        // 点击的表情的位置
    /**
     * Filled by showPopup and used both to place the strip and as the flight's end point.
     */
    private int[] targetLocation;       // 目标容器的位置

    /**
     * Chosen once by night mode at init; detail mode later replaces bgUp with the skin's detail
     * drawable.
     */
    private Drawable bgUp;              //背景图
    private Drawable bgDown;

    private boolean isDetail;           //是不是详情页面

    /**
     * True from the start of the flight until its end listener runs.
     */
    boolean animating;

    private OnExpressionClickListener clickListener;

    public ExpressionPanel(Context context) {
        this(context, null);
    }

    /**
     * Detail styling runs only after the chained constructor has inflated the layout, because it
     * resizes expressionLayout and the icons found there.
     */
    public ExpressionPanel(Context context, boolean isDetail) {
        this(context, null);
        this.isDetail = isDetail;
        applyDetailStyle();
    }

    public ExpressionPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Must run before any findViewById below, since every child comes from this layout.
        inflate(getContext(), R.layout.layout_up_expression, this);
        bindIcons();

        findViewById(R.id.like_icon_energy).setOnClickListener(this);
        findViewById(R.id.like_icon_laugh).setOnClickListener(this);
        findViewById(R.id.like_icon_up).setOnClickListener(this);

        expressionLayout = findViewById(R.id.up_expression_layout);
        expressionAnim = (ImageView) findViewById(R.id.up_expression_anim);
        // Picked by the theme at construction time, so a later night-mode switch does not change
        // them.
        bgDown = ThemeManager.getInstance().isNightMode() ? getResources().getDrawable(R.drawable.img_bg_like_down_night) : getResources().getDrawable(R.drawable.img_bg_like_down);
        bgUp = ThemeManager.getInstance().isNightMode() ? getResources().getDrawable(R.drawable.img_bg_like_up_night) : getResources().getDrawable(R.drawable.img_bg_like_up);

        ((PressListenerView) findViewById(R.id.up_expression_listener)).setOnPressListener(new PressListenerView.OnPressListener() {
            @Override
            public boolean onPressRelease() {
                return false;
            }

            // Returns true only when it actually dismisses; during the flight it returns false and
            // leaves dismissal to the animation's end listener.
            @Override
            public boolean onPressDismiss() {
                try {
                    if (animating) {
                        return false;
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        return true;
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                return false;
            }
        });

        // Two-element arrays, as getLocationOnScreen requires; they are reused for every show and
        // tap.
        targetLocation = new int[2];
        touchLocation = new int[2];

        animating = false;
    }

    private void bindIcons(){
        energyIcon = (SimpleDraweeView) findViewById(R.id.like_icon_energy);
        laughIcon = (SimpleDraweeView) findViewById(R.id.like_icon_laugh);
        upIcon = (SimpleDraweeView) findViewById(R.id.like_icon_up);

        // Each icon gets a Fresco controller for an app resource URI with animation autoplay; the
        // ImageLoader call sets FIT_CENTER scaling on the view before the controller is attached.
        com.facebook.drawee.controller.AbstractDraweeController draweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(Uri.parse("android.resource://" + getContext().getPackageName() + "/2131623936")).setAutoPlayAnimations(true).build();
        ImageLoader.with(getContext()).scaleType(ScalingUtils.ScaleType.FIT_CENTER).into(energyIcon);
        energyIcon.setController(draweeController);

        draweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(Uri.parse("android.resource://" + getContext().getPackageName() + "/2131623937")).setAutoPlayAnimations(true).build();
        ImageLoader.with(getContext()).scaleType(ScalingUtils.ScaleType.FIT_CENTER).into(laughIcon);
        laughIcon.setController(draweeController);

        draweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(Uri.parse("android.resource://" + getContext().getPackageName() + "/2131623938")).setAutoPlayAnimations(true).build();
        ImageLoader.with(getContext()).scaleType(ScalingUtils.ScaleType.FIT_CENTER).into(upIcon);
        upIcon.setController(draweeController);

        // All three icons are tinted with the skin overlay color so they follow the current skin.
        energyIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        laughIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        upIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    @Override
    public void onClick(View view) {
        // Guests get a prompt and the login screen, the panel is reset exactly as at the end of
        // the flight, and the listener is never called.
        if (CacheConfig.getAccountHelper().isGuest()) {
            ToastUtil.show("请先登录");
            ActivityLogin.start(getContext());
            try {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (expressionAnim != null) {
                    expressionAnim.setVisibility(INVISIBLE);
                }
                if (expressionLayout != null) {
                    expressionLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
            return;
        }

        // Records the tapped icon's position as the flight's start point.
        computeLocation(view, touchLocation);

        //图标类型
        int type = 4;
        // Energy maps to 3 and laugh to 2; the up icon, or any other id, keeps the default 4.
        switch (view.getId()) {
            case R.id.like_icon_energy:
                type = 3;
                break;
            case R.id.like_icon_laugh:
                type = 2;
                break;
        }

        if (clickListener != null) {
            // The listener receives the same resource id that is then animated.
            clickListener.onExpressionClick(type,getEmojiResId(type));
        }
        playExpressionAnimation(getEmojiResId(type));
    }

    /**
     * Maps 4, 3 and 2 to the like, energy and laugh emoji, using night variants when night mode is
     * on; any other type returns 0.
     */
    public static int getEmojiResId(int type){
        switch (type) {
            case 4:
                return ThemeManager.getInstance().isNightMode() ? R.mipmap.icon_emoji_like_night : R.mipmap.icon_emoji_like;
            case 3:
                return ThemeManager.getInstance().isNightMode() ? R.mipmap.icon_emoji_energy_night : R.mipmap.icon_emoji_energy;
            case 2:
                return ThemeManager.getInstance().isNightMode() ? R.mipmap.icon_emoji_laugh_night : R.mipmap.icon_emoji_laugh;
            default:
                return 0;
        }
    }

    /**
     * Text for types 4, 3 and 2; any other type yields an empty string.
     */
    public static String getExpressionText(int type){
        switch (type) {
            default:
                return "";
            case 4:
                return "这个帖子太精彩了";
            case 3:
                return "这个帖子太正能量了";
            case 2:
                return "这个帖子太搞笑了";
        }
    }

    /**
     * 执行动画
     */
    private void playExpressionAnimation(int resId) {

        // The flight is a quadratic Bézier from the tapped icon (P0) through a control point (P1)
        // to the target (P2), evaluated per frame.
        Point startPoint;
        Point endPoint;
        Point bezierPoint;

        // Lifts both y values 15px, in place in the shared arrays.
        touchLocation[1] -= 15;
        targetLocation[1] -= 15;

        //起点
        startPoint = new Point(touchLocation[0], touchLocation[1]);

        //终点
        endPoint = new Point(targetLocation[0], targetLocation[1]);

        //控制点
        int offsetX = (touchLocation[0] - targetLocation[0]) / 3;
        // Control x is one third of the way from the target toward the touch. For example, touch
        // (600,1200) and target (150,800) give offsetX=150 and x=300. With a 600px threshold,
        // y=800 is not near the top, so y=1200-320=880.
        bezierPoint = new Point(targetLocation[0] + offsetX,
                targetLocation[1] < TOP_THRESHOLD ? touchLocation[1] + POP_MARGIN_TOP : touchLocation[1] - POP_MARGIN_TOP);

        // Drives the curve parameter t from 0 to 1. Its target is a dummy, since only the update
        // listener uses the value.
        ObjectAnimator valueAnim = new ObjectAnimator();
        valueAnim.setFloatValues(0f, 1f);
        valueAnim.setTarget(1.0f);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                if (expressionAnim == null){
                    return;
                }

                // The emoji is hidden until the first frame, so it never shows at a stale
                // position.
                if (expressionAnim.getVisibility() != VISIBLE) {
                    expressionAnim.setVisibility(VISIBLE);
                }

                float time = (float) animation.getAnimatedValue();
                // B(t)=(1-t)²P0+2t(1-t)P1+t²P2; with the numbers above, t=0.5 gives
                // x=0.25*600+0.5*300+0.25*150=337.5.
                float x = ((1 - time) * (1 - time) * startPoint.x) + (2 * time * (1 - time) * bezierPoint.x) + (time * time * endPoint.x);
                float y = ((1 - time) * (1 - time) * startPoint.y) + (2 * time * (1 - time) * bezierPoint.y) + (time * time * endPoint.y);
                expressionAnim.setX(x);
                expressionAnim.setY(y);
            }
        });

        // Shrinks the emoji to half size in step with the flight.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(expressionAnim, "scaleX", 1.0f, 0.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(expressionAnim, "scaleY", 1.0f, 0.5f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnim, scaleX, scaleY);
        animatorSet.setInterpolator(new LinearInterpolator());
        // All three animators share this 400ms linear timing, so the emoji reaches half size
        // exactly at the target.
        animatorSet.setDuration(400);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Ends the flight by dismissing the popup, hiding the emoji, restoring the strip
                // for the next show, and clearing the flag that blocks press dismissal.
                super.onAnimationEnd(animator);
                try {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    if (expressionAnim != null) {
                        expressionAnim.setVisibility(INVISIBLE);
                    }
                    if (expressionLayout != null) {
                        expressionLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                animating = false;
            }
        });
        // The strip is hidden before starting, so only the flying emoji stays visible.
        expressionAnim.setImageResource(resId);
        expressionLayout.setVisibility(INVISIBLE);
        animatorSet.start();

        animating = true;
    }

    /**
     * 弹出表情view
     */
    public void showPopup(View target) {
        // Does nothing without a target or an inflated strip.
        if (target == null || expressionLayout == null) {
            return;
        }

        computeLocation(target, targetLocation);

        // The window is created once and reused; it is full-screen and focusable, and this panel
        // is its content.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        // Near the top, the strip goes 26dp below the target; otherwise it goes 76dp above it.
        // Detail mode also shifts it 68dp left.
        if (targetLocation[1] < TOP_THRESHOLD) {
            expressionLayout.setBackground(bgDown);
            expressionLayout.setX(targetLocation[0] - (isDetail ? DimenUtil.dpToPx(68.0F) : 0));
            expressionLayout.setY(targetLocation[1] + DimenUtil.dpToPx(26.0F));
        } else {
            expressionLayout.setBackground(bgUp);
            expressionLayout.setX(targetLocation[0] - (isDetail ? DimenUtil.dpToPx(68.0F) : 0));
            expressionLayout.setY(targetLocation[1] - DimenUtil.dpToPx(76.0F));
        }

        popupWindow.showAtLocation(target, Gravity.TOP, 0, 0);

        // Showing the panel turns off the attitude guide.
        GuideManager.getInstance().disableAttitudeGuide();
    }

    /**
     * 计算坐标位置
     */
    private void computeLocation(View target, int[] locations) {
        // A null view leaves the array holding its previous coordinates.
        if (target == null) {
            return;
        }
        target.getLocationOnScreen(locations);
        // Subtracts the status-bar-height dimension, so y is measured from below the status bar
        // and is consistent for both the touch and the target.
        locations[1] = locations[1] - (int) getResources().getDimension(R.dimen.status_bar_height);
    }

    /** 更新详情页面样式 */
    private void applyDetailStyle(){
        // Only detail mode changes anything: it sets the up background from the skin, an 85dp
        // strip height and 38dp icons. bgDown stays as chosen at init.
        if (isDetail) {
            bgUp = SkinManager.getInstance().getDrawable(R.drawable.img_bg_detail_like_up);

            LayoutParams layoutParams = (LayoutParams) expressionLayout.getLayoutParams();
            layoutParams.height = DimenUtil.dpToPx(85.0F);
            expressionLayout.setLayoutParams(layoutParams);

            resizeIcon(energyIcon);
            resizeIcon(laughIcon);
            resizeIcon(upIcon);
        }
    }

    private void resizeIcon(View view){
        // Casts to LinearLayout params, so the icons must sit directly in a LinearLayout; it sets
        // a 38dp square.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = DimenUtil.dpToPx(38.0F);
        layoutParams.height = layoutParams.width;
        view.setLayoutParams(layoutParams);
    }

    public void setExpressionClickListener(OnExpressionClickListener l){
        this.clickListener = l;
    }
    /**
     * Receives the chosen type (2, 3 or 4) and the emoji resource id for the current theme.
     */
    public interface OnExpressionClickListener{

        void onExpressionClick(int type,int resId);

    }

}
