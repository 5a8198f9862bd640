/*
 * Shows one option row with a tinted icon, a label and a hidden sign view, and slides the row up
 * into place on demand. setOption must run before startAnimation, because setOption creates the
 * animator that startAnimation starts.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;

/**
 * Option Item View.
 */
public class OptionItemView extends LinearLayout {

    private ImageView iconView;
    private TextView textView;
    private View signView;

    private ObjectAnimator animator;

    public OptionItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_option_item_view, this);
        iconView = findViewById(R.id.option_icon);
        textView = findViewById(R.id.option_text);
        signView = findViewById(R.id.option_sign);
    }

    public void setOption(String text, int drawableId, int index) {
        iconView.setImageResource(drawableId);
        iconView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));
        textView.setText(text);
        // Moves from 300 px below to 60 px above its place, then settles at 0. Each index adds 40
        // ms, so index 0 takes 640 ms and index 3 takes 760 ms, which staggers a list of rows.
        animator = ObjectAnimator.ofFloat(this, "translationY", 300, -60, 0);
        animator.setDuration(640 + index * 40);
    }

    public void showSign() {
        if (signView != null) {
            signView.setVisibility(VISIBLE);
        }
    }

    public void startAnimation() {
        animator.start();
    }
}
