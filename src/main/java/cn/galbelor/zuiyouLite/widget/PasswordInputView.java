/*
 * An EditText limited to four digits whose own text is never drawn; onDraw paints four rounded
 * boxes and fills one dot per typed digit. When the text reaches four characters, onComplete
 * compares it with the code given to setup: an empty saved code means the input is a new code,
 * otherwise it is reported as correct or wrong. setup must be called for any callback to fire.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * A four-digit code input drawn as four boxes with a dot per digit. With no saved code the typed
 * one is handed on (onPasswordSet); otherwise it must match the saved one.
 */
public class PasswordInputView extends AppCompatEditText {

    public interface PasswordInputListener {
        void onPasswordWrong(String savedPassword, String input);

        void onPasswordCorrect(String password);

        void onPasswordSet(String value);
    }

    private static final int LENGTH = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private String savedPassword;
    private PasswordInputListener listener;

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps input at four, so afterTextChanged sees length 4 at most and
        // fires each time the text becomes four digits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        // No background, so the boxes drawn in onDraw are the only frame.
        setBackground(null);
        float density = context.getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(0xFFB4B4BD);
        dotPaint.setColor(0xFF1A1A1F);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH) {
                    onComplete(s.toString());
                }
            }
        });
    }

    public void setup(String savedPassword, PasswordInputListener listener) {
        this.savedPassword = savedPassword;
        this.listener = listener;
    }

    private void onComplete(String input) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(savedPassword)) {
            listener.onPasswordSet(input);
        } else if (savedPassword.equals(input)) {
            listener.onPasswordCorrect(input);
        } else {
            listener.onPasswordWrong(savedPassword, input);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: width 400, height 100 at density 2: gap 20, size = min((400 - 60) / 4, 100 - 2)
        // = 85, left = 0, top = 7.5.
        float gap = getWidth() / 20f;
        // The box side is limited by the width shared with three gaps and by the height less one
        // stroke width.
        float size = Math.min((getWidth() - gap * (LENGTH - 1)) / LENGTH, getHeight() - boxPaint.getStrokeWidth());
        float left = (getWidth() - size * LENGTH - gap * (LENGTH - 1)) / 2;
        float top = (getHeight() - size) / 2;
        int typed = getText() == null ? 0 : getText().length();
        for (int i = 0; i < LENGTH; i++) {
            float x = left + i * (size + gap);
            box.set(x, top, x + size, top + size);
            // super.onDraw is never called, so the digits stay hidden and only boxes and dots
            // show.
            canvas.drawRoundRect(box, size / 8, size / 8, boxPaint);
            if (i < typed) {
                canvas.drawCircle(box.centerX(), box.centerY(), size / 8, dotPaint);
            }
        }
    }
}
