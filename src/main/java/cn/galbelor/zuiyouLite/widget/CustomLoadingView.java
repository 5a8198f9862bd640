/*
 * Full-size loading cover that fills its parent with the skin's CB colour. show and hide each pass
 * the activity to ProgressHud, so the cover's visibility and the HUD change together.
 */
package cn.galbelor.zuiyouLite.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.popup.ProgressHud;

public class CustomLoadingView extends FrameLayout {
    public CustomLoadingView(Context context) {
        super(context);
        initLayout();
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public CustomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }


    private void initLayout() {
        // The params are set in code, so a view built without XML still matches its parent, though
        // addView with explicit params replaces them.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(SkinManager.getInstance().getColor(R.color.CB));
    }


    public void show(Activity activity) {
        setVisibility(VISIBLE);
        ProgressHud.show(activity);
    }

    public void hide(Activity activity) {
        setVisibility(GONE);
        ProgressHud.dismiss(activity);
    }
}
