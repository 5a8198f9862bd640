/*
 * Maps a touch on a TextView to a character offset in its layout and looks up a ClickableSpan
 * there. Down and up over a span are consumed, and the span is clicked on up. Any other touch
 * returns false, so the view handles it.
 */
package cn.galbelor.zuiyouLite.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Lets the clickable spans of a TextView's text take taps, without making the text scrollable.
 * Touches elsewhere go to the view as usual.
 */
public class SpanTouchListener implements View.OnTouchListener {

    private final Spannable spannable;

    public SpanTouchListener(Spannable spannable) {
        this.spannable = spannable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView)) {
            return false;
        }
        int action = event.getAction();
        // Moves and cancels go to the view untouched.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        TextView textView = (TextView) v;
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        // Takes away the total padding, compound drawables included, and adds the scroll, so the
        // point is in the layout's own coordinates.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = layout.getLineForVertical(y);
        // Outside a line's text, getOffsetForHorizontal would still return the nearest character,
        // so taps in the blank space after a short line would hit a span.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        // Spans are looked up in the Spannable given to the constructor, so it must be the text
        // the view shows.
        ClickableSpan[] spans = spannable.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return false;
        }
        // Down is consumed as well, so the view goes on to deliver the up. When spans overlap,
        // only the first gets the click.
        if (action == MotionEvent.ACTION_UP) {
            spans[0].onClick(textView);
        }
        return true;
    }
}
