/*
 * A FrameLayout with four TextViews placed by layout gravity: back at the start, title centered,
 * and an action and a menu both at the end, the menu hidden at first. Every view shares this class
 * as click listener, and onClick maps the tapped view to the matching Listener method.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A top bar: back at the left, the title in the middle, an action and a menu at the right.
 */
public class NavigationBar extends FrameLayout implements View.OnClickListener {

    public interface Listener {
        void onBackClick();

        void onTitleClick();

        void onRightClick();

        void onMenuClick();
    }

    private final TextView backView;
    private final TextView titleView;
    private final TextView rightView;
    private final TextView menuView;
    private Listener listener;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp of horizontal padding per item, in pixels.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        backView = addText("返回", Gravity.START | Gravity.CENTER_VERTICAL, padding);
        titleView = addText(null, Gravity.CENTER, padding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        rightView = addText(null, Gravity.END | Gravity.CENTER_VERTICAL, padding);
        menuView = addText(null, Gravity.END | Gravity.CENTER_VERTICAL, padding);
        menuView.setVisibility(GONE);
    }

    /**
     * Each item spans the bar's full height and wraps its width, with its text centered inside;
     * the gravity argument only places it within the frame.
     */
    private TextView addText(String text, int gravity, int padding) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are dropped.
        if (listener == null) {
            return;
        }
        // Views are compared by identity; a view not in this chain does nothing.
        if (v == backView) {
            listener.onBackClick();
        } else if (v == titleView) {
            listener.onTitleClick();
        } else if (v == rightView) {
            listener.onRightClick();
        } else if (v == menuView) {
            listener.onMenuClick();
        }
    }
}
