/*
 * A selectable tag chip: a FrameLayout that inflates a layout holding one TextView and switches
 * that text's color and background between selected and normal states. The backgrounds are taken
 * from SkinManager when each view is built. The selected text color is fixed once for the whole
 * class.
 */
package cn.galbelor.zuiyouLite.ui.browse.template;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import skin.core.ThemeManager;
import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;

public class TagView extends FrameLayout {

    /**
     * Computed once when the class loads. The selected color is opaque white, or 0x99/0xFF, about
     * 60% alpha, depending on ThemeManager.getInstance().isDayMode().
     */
    private static final int selectedTextColor;

    static {
        int opaqueWhite = 0xFFFFFFFF;
        int translucentWhite = 0x99FFFFFF;
        // The choice is made in a static initializer, so a later day/night switch does not change
        // it while the class stays loaded.
        selectedTextColor = ThemeManager.getInstance().isDayMode() ? opaqueWhite : translucentWhite;
    }

    private TextView textView;
    private Drawable selectedBackground;
    private Drawable normalBackground;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tag_view, this);
        this.textView = findViewById(R.id.tag_text);
        // Both drawables are fetched once per view and reused on every call to setTagSelected.
        this.selectedBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_template_title_s);
        this.normalBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_template_title_n);
    }

    public void setTagSelected(boolean selected) {
        // findViewById returns null if the inflated layout has no tag_text, and then state changes
        // are ignored.
        if (textView == null) {
            return;
        }
        // The unselected text color is a fixed value that does not depend on the theme mode.
        textView.setTextColor(selected ? selectedTextColor : 0xFF921433);
        textView.setBackground(selected ? selectedBackground : normalBackground);
    }

    public void setTagValue(String value) {
        // A null or empty value leaves the current text as it is.
        if (textView == null || TextUtils.isEmpty(value)) {
            return;
        }
        textView.setText(value);
    }
}
