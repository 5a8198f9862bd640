/*
 * A single-line, centred title with 10 dp padding at each side. Its text colour is switched only
 * when selection calls arrive. Both colours are plain ints applied in onSelected and onDeselected,
 * so they must be set before the first such call, and changing them later shows only on the next
 * call.
 */
package cn.galbelor.zuiyouLite.widget.indicator;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

/**
 * A title that takes the selected colour while its page shows.
 */
public class TabTextView extends AppCompatTextView implements IndicatorTab {

    private int normalColor;
    private int selectedColor;

    public TabTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        // Also sets the view's selected state, so state-list drawables or colours on this view
        // follow the page.
        setSelected(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        setSelected(false);
    }
}
