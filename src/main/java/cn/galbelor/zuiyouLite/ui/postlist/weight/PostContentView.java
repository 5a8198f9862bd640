/*
 * Shows a post's text, cutting long text to an estimated line limit and appending a clickable
 * label that switches between the cut text and the full text. Caller-supplied link and image
 * segments are merged in as spans. setContent stores the text and settings and posts a refresh,
 * and attaching to a window posts another, because the cut depends on the measured width. Each
 * refresh asks buildEllipsis for the display text and an optional label, then buildSpannable
 * inserts the segments. A GestureDetector turns taps and long presses into ClickCallback calls,
 * and the shared tapConsumed flag stops a tap on a link or label from also reaching onTap.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import skin.base.res.core.SkinManager;
import theme.core.widget.helper.SkinViewHelper;
import skin.core.view.SkinAware;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Ellipse mode:
 * 1. just a ellipse, click will show detail
 * 2. ellipse clickable, click ellipse will expand the view
 */
public class PostContentView extends AppCompatTextView implements SkinAware {

    /**
     * Compared by buildEllipsis against the summed line estimates of all paragraphs.
     */
    private int maxLines;
    private ClickCallback callback;
    /**
     * When true and the text is cut, buildEllipsis shows the truncated text with the " ... 全文"
     * label. When false it shows the whole text with " 收起".
     */
    private boolean expanded;
    private GestureDetector gestureDetector;
    /**
     * Chooses what a label click does: flip expanded and redraw in place, or forward to
     * callback.onTap.
     */
    private boolean ellipseClickable = false;
    /**
     * Reset by setContent and set by buildEllipsis whenever it returns a label, so it is only
     * meaningful after the posted refresh has run.
     */
    private boolean ellipsized = false;
    /**
     * Start offsets index into displayText before any segment text is inserted.
     */
    private TextSegment[] segments;
    /**
     * The text that spans are built on: the cut text, or sourceText when no cut applies. It is
     * only written once the view has a positive content width.
     */
    private String displayText;
    private String sourceText;
    /**
     * Taken from setContent's collapsed argument; when false the text is never cut, however long
     * it is.
     */
    private boolean collapsible;
    /**
     * A link or label click sets this on ACTION_UP inside super.onTouchEvent, which runs before
     * the detector's delayed single-tap confirmation, so onSingleTapConfirmed can skip onTap once.
     */
    private boolean tapConsumed;

    private SkinViewHelper attrHelper;

    public PostContentView(Context context) {
        this(context, null);
    }

    public PostContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        attrHelper = new SkinViewHelper(this);
        attrHelper.loadFromAttributes(attrs, defStyleAttr);

        initGestures();
    }

    private void initGestures() {
        // The detector only observes events, since onTouchEvent ignores its result; its callbacks
        // map gestures to the ClickCallback.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Each new gesture starts unconsumed; a link click on its up sets the flag again.
                tapConsumed = false;
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (callback != null) {
                    callback.onLongPress();
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap that already hit a link or the label is swallowed so the whole-view tap
                // callback does not also run, and the flag is cleared for the next gesture.
                if (tapConsumed) {
                    tapConsumed = false;
                    return true;
                } else if (callback != null) {
                    callback.onTap();
                    return true;
                }

                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap is never followed by onSingleTapConfirmed, so it calls no onTap.
                return true;
            }
        });

        //never allow empty hints
        setHint("");
    }

    /**
     * The collapsed argument both allows cutting and starts in the cut state. The text is applied
     * later by the posted refresh, so getText and isEllipsized still describe the previous content
     * when this returns.
     */
    public void setContent(
            String content,
            final boolean collapsed,
            int maxLines,
            ClickCallback callback,
            TextSegment... segments
    ) {
        // With nothing to show the view is hidden, and all earlier fields, including callback and
        // segments, are kept.
        if (TextUtils.isEmpty(content)
                && (segments == null || segments.length == 0)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        this.callback = callback;
        this.maxLines = maxLines;
        this.sourceText = content;
        this.ellipsized = false;

        this.collapsible = collapsed;
        this.expanded = collapsed;
        this.segments = segments;

        // Posting defers the work until after layout, when getWidth is known; run earlier,
        // buildEllipsis would see a zero width and make no cut.
        scheduleRefresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs again after attach so content bound while detached is measured against the real
        // width.
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        this.post(new Runnable() {
            @Override
            public void run() {
                refreshText();
            }
        });
    }

    /**
     * With a label and segments, only the first segment is combined with the label. Without a
     * label all segments are used on displayText, and with neither, sourceText is set as plain
     * text.
     */
    private void refreshText() {
        TextSegment ellipse = buildEllipsis();
        if (ellipse != null && segments != null && segments.length > 0) {
            setText(buildSpannable(segments[0], ellipse));
        } else if (segments != null && segments.length > 0) {
            setText(this.buildSpannable(segments));
        } else if (ellipse != null) {
            setText(buildSpannable(ellipse));
        } else {
            setText(sourceText);
        }
    }

    private SpannableString buildSpannable(final TextSegment... segments) {
        SpannableString spannableString;
        try {
            // Also returns empty while displayText has never been set, for example before the
            // first positive width.
            if (displayText == null || segments == null || segments.length == 0) {
                return new SpannableString("");
            }

            int linkStart;
            StringBuilder contentBuilder = new StringBuilder(displayText);

            int offset = 0;

            List<TextSegment> images = new ArrayList<>();
            List<TextSegment> links = new ArrayList<>();
            for (final TextSegment segment : segments) {
                // A start past the current end is skipped; a negative start throws on insert and
                // ends in the catch.
                if (segment == null || segment.start + offset > contentBuilder.length()) {
                    continue;
                }

                if (segment.type == 0) {
                    linkStart = segment.start + offset;
                    contentBuilder.insert(linkStart, segment.content);
                    // Shifted starts go on copies, so the caller's TextSegment objects keep theirs.
                    offset += segment.content.length();

                    links.add(shiftedCopy(segment, linkStart));
                }

                if (segment.type == 1) {
                    images.add(shiftedCopy(segment, segment.start + offset));
                }
            }

            // One extra space is appended and later painted transparent, so the text always ends
            // with a character that belongs to no segment.
            contentBuilder.append(" ");
            spannableString = new SpannableString(contentBuilder.toString());
            if (links.size() > 0) {
                for (final TextSegment linkSegment : links) {
                    if (linkSegment == null) continue;

                    ClickableSpan clickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            tapConsumed = true;
                            if (linkSegment.listener != null) {
                                linkSegment.listener.onClick(widget);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(linkSegment.color);
                            ds.setUnderlineText(false);
                            ds.clearShadowLayer();
                        }
                    };
                    // Link ranges reaching past the built text are dropped.
                    if (linkSegment.start < 0 || linkSegment.start + linkSegment.content.length() > spannableString.length()) {
                        continue;
                    }
                    spannableString.setSpan(clickableSpan, linkSegment.start, linkSegment.start + linkSegment.content.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // place images
            if (images.size() > 0) {
                for (final TextSegment segment : images) {
                    if (segment == null) continue;

                    ImageSpan imgSpan;
                    imgSpan = new ImageSpan(segment.drawable);
                    // The image span covers the single character at the shifted start and draws
                    // the drawable in its place.
                    spannableString.setSpan(imgSpan, segment.start, segment.start + 1, 1);
                }
            }
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.TRANSPARENT), contentBuilder.length() - 1, contentBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } catch (Exception e) {
            spannableString = new SpannableString(displayText);
            ErrorReporter.report(e);
        }
        // Needed for ClickableSpan clicks to be delivered; the empty early return skips it.
        setMovementMethod(LinkMovementMethod.getInstance());
        return spannableString;
    }

    /**
     * The shifted start goes on a copy, so the caller's array still holds the original starts for
     * the next refresh.
     */
    private static TextSegment shiftedCopy(TextSegment segment, int start) {
        TextSegment copy = new TextSegment(start, segment.content, segment.color, segment.listener);
        copy.type = segment.type;
        copy.drawable = segment.drawable;
        return copy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still handles link clicks and the View long-click.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Estimates wrapped lines per paragraph as measured width divided by content width, plus one.
     * With a width of 300 px, a 650 px paragraph counts 650 / 300 + 1 = 3. A label is returned
     * only when the total exceeds maxLines and collapsible is set.
     */
    private TextSegment buildEllipsis() {
        if (sourceText == null) {
            return null;
        }

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout no estimate is possible, so no label is made and displayText keeps its
        // previous value.
        if (width <= 0) {
            return null;
        }

        String[] splits = sourceText.split("\n");
        int[] linesInLog = new int[splits.length];
        int sum = 0;

        TextPaint paint = getPaint();
        for (int i = 0; i < splits.length; i++) {
            linesInLog[i] = ((int) paint.measureText(splits[i]) / width) + 1;
            sum += linesInLog[i];
        }

        if (sum > maxLines && collapsible) {
            //this is almost right, just a little more or less
            int totalLines = (int) paint.measureText(sourceText) / width;
            // Characters per line are averaged over the whole text. A text measuring under one
            // width gives 0, so the cut paragraph then adds no characters.
            int maxLineChars = totalLines != 0 ? sourceText.length() / totalLines : 0;

            int line = 0;
            displayText = "";
            if (expanded) {
                for (int i = 0; i < splits.length; i++) {
                    // Paragraphs are kept whole until one would reach the limit, and that one is
                    // cut to the lines left. With maxLines 4, 66 characters per line and
                    // paragraphs of 1 and 5 lines, the second is cut to 66 * 3 = 198 characters,
                    // or to its full length if shorter.
                    if (linesInLog[i] + line >= maxLines) {
                        int left = maxLineChars * (maxLines - line);
                        left = left > splits[i].length() ? splits[i].length() : left;
                        displayText = displayText + splits[i].subSequence(0, left);
                        break;
                    } else {
                        line += linesInLog[i];
                        displayText = displayText + splits[i] + "\n";
                    }
                }
            } else {
                displayText = sourceText;
            }
            ellipsized = true;
            // The label starts at the end of displayText, so buildSpannable appends it after the
            // text.
            return new TextSegment(displayText.length()
                    , expanded ? " ... 全文" : " 收起"
                    , SkinManager.getInstance().getColor(R.color.color_427eb3)
                    , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapConsumed = true;
                    if (ellipseClickable) {
                        expanded = !expanded;
                        // Redraws synchronously, since the label only exists after a refresh that
                        // already had a width.
                        refreshText();
                    } else if (callback != null) {
                        callback.onTap();
                    }
                }
            });
        }

        displayText = sourceText;
        return null;
    }

    public void setEllipseClickable(boolean ellipseClickable) {
        this.ellipseClickable = ellipseClickable;
    }


    public boolean isEllipsized() {
        return ellipsized;
    }


    public interface ClickCallback {
        void onLongPress();

        void onTap();
    }

    /**
     * A span request. start indexes displayText before earlier segments are inserted, and color
     * and listener are only used for links.
     */
    public static class TextSegment {
        public Drawable drawable;           // Drawable for ImageSpan only
        public int start;                   // start index
        public String content;              // content
        public int color;
        public View.OnClickListener listener;
        public int type;                    // span type 0->ClickableSpan, 1->ImageSpan

        public TextSegment(int startIndex, String content, int color, View.OnClickListener listener) {
            this.start = startIndex;
            this.content = content;
            this.color = color;
            this.listener = listener;
            this.type = 0;
        }
    }

    @Override
    public void onSkinChanged() {
        if (attrHelper != null) {
            // Re-applies the skin attributes read in the constructor.
            attrHelper.applySkin();
        }
    }
}
