/*
 * A bottom sheet of career choices is shown through a BottomDialog builder, sliding in with
 * bottom_in and out with bottom_out. Callers add items from an ordered map, then call show.
 * Tapping close or the empty area starts the hide animation, and the builder is dismissed only
 * when that animation ends. Tapping a career item reports its map key to the listener and leaves
 * the sheet open.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.galbelor.zuiyouLite.R;

import java.util.LinkedHashMap;

public class SelectCareerSheet implements View.OnClickListener {

    private View sheetView;
    private BottomDialog.BottomDialogBuilder sheetWindow;
    private Animation showAnimation;
    private Animation hideAnimation;

    private OnCareerSelectListener selectListener;

    @SuppressLint("InflateParams")
    public SelectCareerSheet(Context context) {
        sheetWindow = new BottomDialog.BottomDialogBuilder(context);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
        // The dialog is dismissed from onAnimationEnd rather than in hide, so the slide-out plays
        // before the window goes away.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (sheetWindow != null) {
                    sheetWindow.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        sheetView = LayoutInflater.from(context).inflate(R.layout.layout_select_career_sheet, null);
        sheetView.findViewById(R.id.select_career_close).setOnClickListener(this);
        sheetView.findViewById(R.id.select_career_empty).setOnClickListener(this);
    }

    /**
     * Each entry becomes one CareerItemView, in map iteration order, showing the value and tagged
     * with the key; onCareerSelect later receives that key. Calling this again appends rows rather
     * than replacing them.
     */
    public void addCareerItems(LinkedHashMap<String, String> careerMap) {
        LinearLayout layout = (LinearLayout) sheetView.findViewById(R.id.select_career_layout);
        for (String career : careerMap.keySet()) {
            String careerName = careerMap.get(career);
            CareerItemView itemView = new CareerItemView(sheetView.getContext(), careerName);
            itemView.setTag(career);
            itemView.setOnClickListener(this);
            layout.addView(itemView);
        }
    }

    public void show() {
        sheetWindow.show(sheetView);
        sheetView.startAnimation(showAnimation);
    }

    public void hide() {
        sheetView.startAnimation(hideAnimation);
    }

    @Override
    public void onClick(View v) {
        // Close and empty-area views are matched by id first; any other clicked view is treated as
        // a career item and must carry a String tag.
        if (v.getId() == R.id.select_career_close || v.getId() == R.id.select_career_empty) {
            hide();
            return;
        }

        // Without a listener, an item tap does nothing.
        if (selectListener == null) {
            return;
        }

        selectListener.onCareerSelect((String) v.getTag());
    }

    public void setOnCareerSelectListener(OnCareerSelectListener listener) {
        selectListener = listener;
    }

    public interface OnCareerSelectListener {
        void onCareerSelect(String career);
    }
}
