/*
 * Shows a full-screen overlay of tappable rows on top of an activity's content view. The
 * constructor inflates the layout, adds the sheet to the content view at once with visibility
 * GONE, and gives it a fixed id so the static helpers can find it. show makes it visible. hide, a
 * tap outside the row container, or a tap on a row removes it from the content view, and the
 * visibility listener hears each change. A row tap reports that row's int tag to the click
 * listener.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

public class CheckSheet extends FrameLayout implements View.OnClickListener {

    private Activity activity;
    private ItemClickListener clickListener;
    private LinearLayout actionContainer;
    private VisibleChangeListener visibleListener;

    public CheckSheet(Activity context, ItemClickListener listener) {
        super(context);
        this.activity = context;
        this.clickListener = listener;
        // Inflating with this as the root puts the layout's views inside the sheet, so the next
        // line can find the container.
        LayoutInflater.from(context).inflate(R.layout.dialog_check_sheet, this);
        actionContainer = findViewById(R.id.vgActionContainer);
        attach();
        setId(R.id.sd_check_sheet);
    }

    private void attach() {
        ViewGroup parent = getContentView(activity);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        // Only the constructor attaches the sheet, and hide detaches it, so each instance is
        // attached once.
        parent.addView(this);
    }

    private static CheckSheet findSheet(Activity activity) {
        View contentView = getContentView(activity);
        if (contentView == null) {
            return null;
        }
        // The lookup uses the id set in the constructor; if more than one sheet is attached,
        // findViewById returns whichever it reaches first.
        return (CheckSheet) contentView.findViewById(R.id.sd_check_sheet);
    }

    private static ViewGroup getContentView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public static boolean dismissIfShowing(Activity activity) {
        CheckSheet sheet = findSheet(activity);
        // Returns true only when a sheet was found and visible, after hiding it; otherwise nothing
        // changes.
        if (sheet != null && sheet.isShowing()) {
            sheet.hide();
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (visibleListener != null) {
            visibleListener.onVisibleChanged(true);
        }
    }

    public void hide() {
        getContentView(activity).removeView(CheckSheet.this);
        if (visibleListener != null) {
            visibleListener.onVisibleChanged(false);
        }
    }

    public void setOnVisibleChangeListener(VisibleChangeListener listener) {
        this.visibleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true, so touches never reach views under the overlay. Only an
        // ACTION_DOWN whose raw coordinates fall outside the container's global visible rect
        // closes the sheet.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Rect outRect = new Rect();
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                actionContainer.getGlobalVisibleRect(outRect);
                if (!outRect.contains(x, y)) {
                    hide();
                }
                break;
        }
        return true;
    }

    public void addItem(String name, int type, boolean isLast) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_textview_sheet, null);
        TextView tvItem = view.findViewById(R.id.tvItem);
        View viewDiv = view.findViewById(R.id.dividerLine);
        if (isLast) {
            viewDiv.setVisibility(GONE);
        }
        tvItem.setText(name);
        LinearLayout tvLinear = view.findViewById(R.id.linearItem);
        tvLinear.setOnClickListener(this);
        tvLinear.setTag(type);
        actionContainer.addView(view);
    }

    @Override
    public void onClick(View v) {
        // Hiding comes first, so the visibility listener hears false before the click listener
        // runs.
        hide();
        int type = (int) v.getTag();
        clickListener.onItemClick(type);
    }

    // 窗体显示状态变化的监听
    public interface VisibleChangeListener {
        void onVisibleChanged(boolean isShowing);
    }

    // 窗体item点击监听
    public interface ItemClickListener {
        void onItemClick(int type);
    }
}
