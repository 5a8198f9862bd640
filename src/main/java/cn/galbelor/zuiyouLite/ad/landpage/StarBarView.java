/*
 * A vertical stack of three single-line texts built in code: the name, a five-star bar, and a line
 * combining a label with the play count. setData fills all three.
 */
package cn.galbelor.zuiyouLite.ad.landpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

/**
 * The advertised app's name, its star rating (five stars, halves rounded up), its label
 * (R.array.ads_star_labels, by index) and its play count.
 */
public class StarBarView extends LinearLayout {
    private final TextView nameView;
    private final TextView starsView;
    private final TextView countView;

    public StarBarView(Context context) {
        this(context, null);
    }

    public StarBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are in sp, and colors are opaque ARGB values.
        nameView = addText(16, 0xFF222222);
        starsView = addText(14, 0xFFFFA200);
        countView = addText(12, 0xFF999999);
    }

    private TextView addText(int sp, int color) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        textView.setMaxLines(1);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void setData(float stars, String name, int playCount, int labelIndex) {
        nameView.setText(name);
        // Stars round up and are clamped to 0..5, e.g. 3.2 gives 4 filled stars, -1 gives 0, and 7
        // gives 5.
        int full = Math.max(0, Math.min(5, (int) Math.ceil(stars)));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            builder.append(i < full ? '★' : '☆');
        }
        starsView.setText(builder.toString());
        String[] labels = getResources().getStringArray(R.array.ads_star_labels);
        // labelIndex is clamped into the array, e.g. -2 picks the first label and 99 the last.
        String label = labels[Math.max(0, Math.min(labels.length - 1, labelIndex))];
        // The count line is formatted from R.string.ads_star_count, with the label and the play
        // count as arguments.
        countView.setText(getResources().getString(R.string.ads_star_count, label, playCount));
    }
}
