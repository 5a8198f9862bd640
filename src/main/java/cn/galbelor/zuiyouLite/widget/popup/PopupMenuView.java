/*
 * A full-screen FrameLayout overlay hosts a popup menu inside the activity's content view and
 * removes itself when dismissed. A tap outside the menu container or on a menu item ends in
 * dismiss. Dismiss either removes the view at once or plays exitAnimation on menuAnimLayout and
 * removes the view when that animation finishes. removeSelf detaches the view first and only then
 * notifies the dismiss listener, so item-click callbacks run after the view is gone. The static
 * dismissIfShowing finds the overlay by its sd_popup_menu id under the content view.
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

import cn.galbelor.zuiyouLite.R;

public class PopupMenuView extends FrameLayout implements View.OnClickListener
{
    private Activity activity;

    private View menuLayout;
    private View menuAnimLayout;
    private LinearLayout menuContainer;

    /**
     * Rects in screen coordinates that onTouchEvent tests together with the menu container's
     * bounds to choose between an animated and an instant dismiss.
     */
    private Rect anchorRect;
    private Rect excludeRect;

    private Animation exitAnimation;

    private OnDismissListener dismissListener;
    private OnMenuItemClickListener itemClickListener;

    /**
     * Caches the inflated children: menuAnimLayout is the view the exit animation runs on, and
     * menuContainer's bounds decide what counts as an outside touch.
     */
    private void getViews()
    {
        menuLayout = findViewById(R.id.menu_layout);
        menuAnimLayout = findViewById(R.id.menu_anim_layout);
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
    }

    /**
     * Returns null when the activity has no content view yet, so dismissIfShowing then reports
     * false.
     */
    private static PopupMenuView findPopupMenu(Activity activity)
    {
        View contentView = getContentView(activity);

        if (contentView == null)
            return null;

        return (PopupMenuView) contentView.findViewById(R.id.sd_popup_menu);
    }

    private static ViewGroup getContentView(Activity activity)
    {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Returns true only when a visible overlay was found and an animated dismiss was started; the
     * view is actually removed later, when the exit animation ends.
     */
    public static boolean dismissIfShowing(Activity activity)
    {
        PopupMenuView popupMenu = findPopupMenu(activity);
        if (popupMenu != null && popupMenu.isShowing())
        {
            popupMenu.dismiss(true, null);
            return true;
        }

        return false;
    }

    public void setOnDismissListener(OnDismissListener listener)
    {
        dismissListener = listener;
    }

    /**
     * Only VISIBLE counts as showing; an attached overlay that is INVISIBLE or GONE reports false.
     */
    public boolean isShowing()
    {
        return getVisibility() == VISIBLE;
    }

    /**
     * Without animation the view is removed synchronously. Otherwise the caller's listener is
     * wrapped so that at animation end removeSelf runs first and the caller's onAnimationEnd
     * second; a null listener just skips the forwarding.
     */
    public void dismiss(boolean animated, final Animation.AnimationListener listener)
    {
        if (!animated)
        {
            removeSelf();
            return;
        }

        // Setting the listener on the shared exitAnimation replaces whatever listener an earlier
        // dismiss installed.
        exitAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                if (listener != null)
                    listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

                if (listener != null)
                    listener.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                removeSelf();

                if (listener != null)
                    listener.onAnimationEnd(animation);
            }
        });

        menuAnimLayout.startAnimation(exitAnimation);
    }

    /**
     * Detach comes before the dismiss callback, so the listener always sees the overlay already
     * removed from the content view.
     */
    private void removeSelf()
    {
        ViewGroup contentView = getContentView(activity);
        contentView.removeView(PopupMenuView.this);

        if (dismissListener != null)
            dismissListener.onDismiss(PopupMenuView.this);
    }

    protected PopupMenuView()
    {
        super(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean animated = true;

        // Only ACTION_DOWN is inspected, using raw screen coordinates against the container's
        // global visible rect; for example, a down at (500, 900) with the container at
        // (100,200)-(400,600) lies outside and triggers a dismiss.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            menuContainer.getGlobalVisibleRect(rect);

            // A touch outside the menu closes it; the touch is only consumed and
            // animated when the exclude rect is empty or one of the rects was hit
            if (!rect.contains(x, y))
            {
                if (!excludeRect.isEmpty() && !excludeRect.contains(x, y) && !anchorRect.contains(x, y))
                    animated = false;
                dismiss(animated, null);
            }
        }

        // True for downs inside the menu, for other event types and for animated outside
        // dismisses, so the overlay keeps consuming them; false only after an instant dismiss.
        return animated;
    }

    @Override
    public void onClick(View v)
    {
        // Each item view must carry an Integer tag holding its position, otherwise this cast
        // fails.
        final int position = (Integer) v.getTag();

        // The item callback fires from onAnimationEnd, after removeSelf, so the menu is already
        // detached when onMenuItemClick runs.
        dismiss(true, new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (itemClickListener != null)
                    itemClickListener.onMenuItemClick(position);
            }
        });
    }

    public interface OnMenuItemClickListener
    {
        void onMenuItemClick(int position);
    }

    public interface OnDismissListener
    {
        void onDismiss(PopupMenuView sdPopupMenuView);
    }
}
