/*
 * Builds a toolbar with left and right icons, a centered or left-aligned title, an optional right
 * text and a feedback icon, and reports taps on them as integer codes to one listener. init
 * inflates the layout, finds the children and registers this class as their shared click handler.
 * onClick then maps the tapped view's id to a code. The setters decide each child's visibility
 * from their input: an empty text hides its view, and so does an icon resource id of 0.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;

public class CommonToolbar extends LinearLayout implements View.OnClickListener {
    private ImageView rightIcon, leftIcon, feedbackIcon;
    private TextView middleTitle, leftTitle, rightText;
    /**
     * Changed only by setRightText with non-empty text; tap code 3 is sent only while this is
     * true.
     */
    private boolean rightTextClickable;
    private OnToolbarClickListener clickListener;
    private ImageView dotIcon;

    /**
     * These are resolved from SkinManager once, when the instance is constructed, so a later skin
     * change does not update them.
     */
    private final int defaultTitleColor = SkinManager.getInstance().getColor(R.color.common_tool_default_title_color);
    private final int defaultFunColor = SkinManager.getInstance().getColor(R.color.common_tool_default_fun_color);
    private final int clickableColor = SkinManager.getInstance().getColor(R.color.common_tool_clickable_color);

    public CommonToolbar(Context context) {
        super(context);
        init();
    }

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_detail_toolbar, this);
        rightIcon = findViewById(R.id.toolbar_icon_right);
        leftIcon = findViewById(R.id.toolbar_icon_left);
        middleTitle = findViewById(R.id.toolbar_title_middle);
        leftTitle = findViewById(R.id.toolbar_title_left);
        rightText = findViewById(R.id.toolbar_text_right);
        feedbackIcon = findViewById(R.id.nav_feedback);
        dotIcon = findViewById(R.id.nav_dot);

        rightIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
        feedbackIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set. Codes: left icon 1, right icon 2, right text
        // 3 (only when clickable), feedback 4.
        if (clickListener == null) return;
        switch (v.getId()) {
            case R.id.toolbar_icon_left:
                clickListener.onToolbarClick(1);
                break;
            case R.id.toolbar_icon_right:
                clickListener.onToolbarClick(2);
                break;
            case R.id.toolbar_text_right:
                if (rightTextClickable) {
                    clickListener.onToolbarClick(3);
                }
                break;
            case R.id.nav_feedback:
                clickListener.onToolbarClick(4);
                break;
        }
    }

    public void setTitle(String title, int titleColor, int gravity) {
        // Forwards to setupToolbar with the default title color, centered gravity and no right
        // text, and puts titleColor and gravity in the left and right icon slots.
        setupToolbar(title, defaultTitleColor, 0, null,0, titleColor, gravity);
    }

    public void setupToolbar(String midText, int midColor, int midGravity, String rightText, int rightColor, int leftIcon, int rightIcon) {
        setTitleText(midText, midColor, midGravity);
        // Right text set through this path is never clickable.
        setRightText(rightText, rightColor, false);
        setIcons(leftIcon, rightIcon);
    }

    public void showFeedback() {
        feedbackIcon.setVisibility(VISIBLE);
    }

    public void setLeftIcon(int leftIcon) {
        this.leftIcon.setVisibility(VISIBLE);
        this.leftIcon.setImageResource(leftIcon);
    }

    public void hideLeftIcon() {
        this.leftIcon.setVisibility(GONE);
    }

    // gravity：0 居中标题，-1 左侧标题
    private void setTitleText(String text, int color, int gravity) {
        // Starts as middleTitle, so any gravity other than 0 or -1 also uses the centered title.
        TextView textView = middleTitle;
        switch (gravity) {
            case 0:
                textView = middleTitle;
                break;
            case -1:
                textView = leftTitle;
                break;
        }
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
            return;
        }
        textView.setVisibility(VISIBLE);
        // A color of 0 selects the skin default; any other value is used as the color itself.
        textView.setTextColor(color == 0 ? defaultTitleColor : color);
        textView.setText(text);
    }

    private void setIcons(int leftIcon, int rightIcon) {
        // A resource id of 0 means no icon and hides the view.
        if (leftIcon == 0) {
            this.leftIcon.setVisibility(GONE);
        } else {
            this.leftIcon.setVisibility(VISIBLE);
            this.leftIcon.setImageResource(leftIcon);
        }
        if (rightIcon == 0) {
            this.rightIcon.setVisibility(GONE);
        } else {
            this.rightIcon.setVisibility(VISIBLE);
            this.rightIcon.setImageResource(rightIcon);
        }
    }

    public void setRightText(String text, int color, boolean clickable) {
        // For empty text the view is hidden and rightTextClickable keeps whatever value it had
        // before.
        if (TextUtils.isEmpty(text)) {
            rightText.setVisibility(GONE);
            return;
        }
        rightText.setVisibility(VISIBLE);
        rightText.setTextColor(color == 0 ? defaultFunColor : color);
        rightText.setText(text);
        rightTextClickable = clickable;
    }

    public void setTitleVisible(String title, boolean visible, int gravity) {
        // Unlike setTitleText, an empty title leaves the view unchanged, and so does an unknown
        // gravity.
        if (TextUtils.isEmpty(title)) return;
        TextView textView;
        switch (gravity) {
            case 0:
                textView = middleTitle;
                break;
            case -1:
                textView = leftTitle;
                break;
            default:
                return;
        }
        textView.setVisibility(visible ? VISIBLE : GONE);
        textView.setText(title);
    }

    public void setToolbarClickListener(OnToolbarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnToolbarClickListener {
        void onToolbarClick(int what);
    }

}
