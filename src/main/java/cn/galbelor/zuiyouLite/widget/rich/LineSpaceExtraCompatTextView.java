package cn.galbelor.zuiyouLite.widget.rich;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * A TextView without the line spacing extra under its last line (older platforms add it there
 * too), so text with spacing sits flush in its bubble.
 */
public class LineSpaceExtraCompatTextView extends AppCompatTextView {

    public LineSpaceExtraCompatTextView(Context context) {
        super(context);
    }

    public LineSpaceExtraCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineSpaceExtraCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout == null || getLineSpacingExtra() <= 0 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        int last = layout.getLineCount() - 1;
        // The extra is the gap between the last line's descent and its bottom.
        int extra = layout.getLineBottom(last) - (layout.getLineBaseline(last) + layout.getPaint().getFontMetricsInt().descent);
        if (extra > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - extra);
        }
    }
}
