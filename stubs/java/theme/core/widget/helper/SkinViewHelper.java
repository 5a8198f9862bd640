/*
 * Stand-in for the maker's skin/theme library (not served by any registry). Remembers the
 * background, text colour, hint colour and image resources a view was inflated with and sets
 * them again in the current skin on applySkin().
 */
package theme.core.widget.helper;

import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import skin.base.res.core.SkinManager;

public class SkinViewHelper {
    private static int sCursorDrawableId = 0;

    private final View view;
    private int backgroundId;
    private int textColorId;
    private int textColorHintId;
    private int srcId;

    public SkinViewHelper(View view) {
        this.view = view;
    }

    /**
     * The cursor drawable of EditTexts set up from now on.
     */
    public static void setCursorDrawable(int resId) {
        sCursorDrawableId = resId;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        backgroundId = resourceOf(attrs, defStyleAttr, android.R.attr.background);
        if (view instanceof TextView) {
            textColorId = resourceOf(attrs, defStyleAttr, android.R.attr.textColor);
            textColorHintId = resourceOf(attrs, defStyleAttr, android.R.attr.textColorHint);
        }
        if (view instanceof ImageView) {
            srcId = resourceOf(attrs, defStyleAttr, android.R.attr.src);
        }
        applySkin();
    }

    private int resourceOf(AttributeSet attrs, int defStyleAttr, int attr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[]{attr}, defStyleAttr, 0);
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    public void applySkin() {
        SkinManager skin = SkinManager.getInstance();
        if (backgroundId != 0) {
            int left = view.getPaddingLeft();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int bottom = view.getPaddingBottom();
            view.setBackground(skin.getDrawable(backgroundId));
            view.setPadding(left, top, right, bottom);
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textColorId != 0) {
                textView.setTextColor(ContextCompat.getColorStateList(view.getContext(), skin.getSkinResId(textColorId)));
            }
            if (textColorHintId != 0) {
                textView.setHintTextColor(ContextCompat.getColorStateList(view.getContext(), skin.getSkinResId(textColorHintId)));
            }
            if (view instanceof EditText && sCursorDrawableId != 0 && Build.VERSION.SDK_INT >= 29) {
                textView.setTextCursorDrawable(skin.getSkinResId(sCursorDrawableId));
            }
        }
        if (view instanceof ImageView && srcId != 0) {
            ((ImageView) view).setImageDrawable(skin.getDrawable(srcId));
        }
    }
}
