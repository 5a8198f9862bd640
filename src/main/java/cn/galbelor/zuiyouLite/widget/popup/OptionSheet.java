/*
 * Bottom sheet overlay with two option rows, a title area and a cancel button, found in an
 * activity's content view by a fixed id. Closing always goes through hide. In the animated path,
 * the same hide animation runs on the dim layer and on the sheet panel, and its end callback
 * removes the overlay, tells the dismiss listener and then forwards to any extra listener. An
 * option tap reads the tapped view's int tag first and delivers it to the item listener only after
 * the hide animation ends. Every touch is consumed, and a down-touch outside the first option row
 * closes the sheet.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class OptionSheet extends FrameLayout implements View.OnClickListener {

    /**
     * These sizes are converted from dp to pixels once, when the class loads.
     */
    private static final int ITEM_HEIGHT = DimenUtil.dpToPx(43);
    private static final int PADDING = DimenUtil.dpToPx(15);
    private static final int NO_PADDING = DimenUtil.dpToPx(0);

    private View dimView;
    private View sheetLayout;
    private View firstScrollView;
    private View firstLine;
    private View titleLayout;
    private TextView titleLabel;
    private TextView descLabel;
    private LinearLayout firstOptionContainer;
    private LinearLayout secondOptionContainer;
    private TextView cancelButton;
    private Activity activity;
    private ItemClickListener itemClickListener;
    private DismissListener dismissListener;

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * This flag is true between the start and end of the hide animation, and onTouchEvent ignores
     * down-touches while it is set.
     */
    private boolean animating;

    protected OptionSheet() {
        super(null);
    }

    public void setSheetItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void getViews() {
        dimView = findViewById(R.id.dim_view);
        sheetLayout = findViewById(R.id.layout_sheet_dialog);
        titleLayout = findViewById(R.id.layout_title);
        titleLabel = (TextView) findViewById(R.id.label_title);
        descLabel = (TextView) findViewById(R.id.label_desc);
        firstOptionContainer = (LinearLayout) findViewById(R.id.first_option_container);
        secondOptionContainer = (LinearLayout) findViewById(R.id.second_option_container);
        firstScrollView = findViewById(R.id.hsv_first);
        firstLine = findViewById(R.id.line_first);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
    }

    private static OptionSheet findSheet(Activity activity) {
        View contentView = getContentView(activity);
        if (contentView == null) {
            return null;
        }
        return (OptionSheet) contentView.findViewById(R.id.sd_bottom_sheet);
    }

    private static ViewGroup getContentView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Returns true only when a visible sheet was found and an animated hide started; the overlay
     * itself is removed later, when the animation ends.
     */
    public static boolean dismiss(Activity activity) {
        OptionSheet sheet = findSheet(activity);
        if (sheet != null && sheet.isShowing()) {
            sheet.hide(true, null);
            return true;
        }
        return false;
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Both paths end in removeSelf. The animated path waits for the animation to end, while the
     * other removes the sheet at once. In both cases the swipe-back step below runs right away,
     * before any animation finishes.
     */
    private void hide(boolean animation, final Animation.AnimationListener listener) {
        if (animation) {
            // The end callback sits on hideAnimation, which both dimView and sheetLayout run, so
            // its end decides when removal happens.
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // removeSelf runs before the caller's end callback, so the dismiss listener is
                    // told before, for example, onClick reports to the item listener.
                    removeSelf();
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                }
            });
            dimView.startAnimation(hideAnimation);
            sheetLayout.startAnimation(hideAnimation);
        } else {
            removeSelf();
        }
        try {
            // When the context is a BaseActivity that uses swipe-back, swipe-back for its current
            // page is turned back on. Any exception here is printed and does not stop the hide.
            if (getContext() instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) getContext();
                if (activity.useSwipeBack()) {
                    com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(activity).setSwipeBackEnable(true);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void removeSelf() {
        // The dismiss listener is called after the view is removed and receives this sheet.
        getContentView(activity).removeView(OptionSheet.this);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 防止上次动画未结束
                if (animating) {
                    return true;
                }

                Rect outRect = new Rect();
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // Only the first option row's on-screen rectangle counts as inside; a down-touch
                // anywhere else starts an animated hide.
                firstOptionContainer.getGlobalVisibleRect(outRect);
                if (!outRect.contains(x, y)) {
                    hide(true, null);
                }
                break;
        }
        return true;
    }

    private void setContainerPadding(int padding) {
        // Half the padding goes on each side, so 30 px gives 15 left and 15 right, and 31 also
        // gives 15 each because integer division drops the remainder. The second row is padded
        // only while it is VISIBLE.
        int halfPadding = padding / 2;
        firstOptionContainer.setPadding(halfPadding, 0, halfPadding, 0);
        if (secondOptionContainer.getVisibility() == VISIBLE) {
            secondOptionContainer.setPadding(halfPadding, 0, halfPadding, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is read before hiding and kept final so the end callback can report it. The
        // tapped view needs an Integer tag for this cast.
        final int tag = (int) v.getTag();
        hide(true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(tag);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // 窗体item点击监听
    public interface ItemClickListener {
        void onItemClick(int itemTag);
    }

    // 窗体消失时的监听
    public interface DismissListener {
        void onDismiss(OptionSheet builder);
    }
}
