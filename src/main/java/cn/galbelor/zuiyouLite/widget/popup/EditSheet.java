/*
 * Shows a full-screen overlay with an optional title and a column of tappable rows over an
 * activity's content view. The sheet is added to the content view only when show finds no view
 * with its id there, and hide removes it again. The visibility listener hears true on every show
 * and false on every hide. A tap outside the row container hides the sheet, and a tap on a row
 * hides it and also reports the row's int tag.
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

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;

public class EditSheet extends FrameLayout implements View.OnClickListener {

    private Activity activity;
    private ItemClickListener itemClickListener;
    private LinearLayout actionContainer;
    private TextView titleView;
    private View blueLine;
    private String title;
    private VisibleChangeListener visibleListener;

    public EditSheet(Activity context, ItemClickListener listener, String title) {
        super(context);
        this.activity = context;
        // title must be assigned before getViews, which reads it to decide whether the title views
        // stay visible.
        this.title = title;
        this.itemClickListener = listener;
        LayoutInflater.from(context).inflate(R.layout.dialog_sheet, this);
        getViews();
        bindTitle();
        setId(R.id.sd_edit_sheet);
    }

    public void setTitle(String editTitle) {
        this.title = editTitle;
        // Only the text changes here. If the constructor got a blank title, the title and the line
        // stay GONE and the new text is not seen.
        titleView.setText(this.title);
    }

    private void getViews() {
        actionContainer = findViewById(R.id.vgActionContainer);
        blueLine = findViewById(R.id.viewBlueLine);
        titleView = findViewById(R.id.tvTitle);
        // A null, empty or whitespace-only title hides both the title text and the line; for
        // example, "  " trims to "".
        if (title == null || title.trim().equals("")) {
            blueLine.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    private void attach() {
        ViewGroup parent = getContentView(activity);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this);
    }

    private void bindTitle() {
        titleView.setText(title);
    }

    private static EditSheet findSheet(Activity activity) {
        View contentView = getContentView(activity);
        if (contentView == null) {
            return null;
        }
        // The match is by the id set in the constructor, so this also finds a different EditSheet
        // instance already attached to the same activity.
        return (EditSheet) contentView.findViewById(R.id.sd_edit_sheet);
    }

    private static ViewGroup getContentView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public static boolean dismissIfShowing(Activity activity) {
        EditSheet sheet = findSheet(activity);
        if (sheet != null && sheet.isShowing()) {
            sheet.hide();
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        // This class never changes the sheet's visibility, so an attached sheet counts as showing
        // while its own flag is VISIBLE.
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        EditSheet sheet = findSheet(activity);
        // If any sheet with this id is already attached, this instance is not added, yet the
        // listener still hears true.
        if (sheet == null) {
            attach();
        }
        if (visibleListener != null) {
            visibleListener.onVisibleChanged(true);
        }
    }

    public void hide() {
        // The content view comes from the activity that DimenUtil.resolveActivity returns for the
        // stored one, not from the stored activity directly.
        getContentView(DimenUtil.resolveActivity(activity)).removeView(EditSheet.this);
        if (visibleListener != null) {
            visibleListener.onVisibleChanged(false);
        }
    }

    public void setOnVisibleChangeListener(VisibleChangeListener listener) {
        this.visibleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All events are consumed. Only an ACTION_DOWN outside the row container's global visible
        // rect hides the sheet.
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
        // The sheet is hidden before reporting, so the click listener runs after it is removed and
        // after the visibility listener has heard false.
        hide();
        int type = (int) v.getTag();
        itemClickListener.onItemClick(type);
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
