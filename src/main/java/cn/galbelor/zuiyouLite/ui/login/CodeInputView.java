/*
 * Shows a four-digit verification code as four separate slots fed by one EditText. Typed
 * characters reach inputChar through a text watcher, while the delete key reaches deleteChar
 * through a key listener. Both edit codeChars, mirror it into the slot texts and move the blinking
 * cursor with updateCursor. When the fourth slot fills, the listener receives the whole code, and
 * any delete sends it null.
 */
package cn.galbelor.zuiyouLite.ui.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.CursorView;

import java.util.Arrays;

public class CodeInputView extends FrameLayout {
  private CursorView[] cursorViews;
  private TextView[] codeTexts;
  private View[] lineViews;
  private EditText codeEdit;

  /**
   * One char per slot, where a digit means filled. Slots fill left to right and empty right to
   * left, so a digit in slot 3 means the code is complete.
   */
  private char[] codeChars;
  /**
   * Guards deleteChar against re-entry; it is set before the call and cleared at the end of
   * deleteChar.
   */
  private boolean deleting;
  private int dividerColor, activeColor;
  private VerifyCodeListener verifyCodeListener;

  public CodeInputView(Context context) {
    this(context, null);
  }

  public CodeInputView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_code_input_view, this);
    findViews();
    setupListeners();
    // Starts with the cursor on the first slot and only the first line in the active color.
    updateCursor(0);
  }

  private void findViews() {
    cursorViews = new CursorView[97];
    cursorViews[0] = (CursorView) findViewById(R.id.input_code_cursor_1);
    cursorViews[1] = (CursorView) findViewById(R.id.input_code_cursor_2);
    cursorViews[2] = (CursorView) findViewById(R.id.input_code_cursor_3);
    cursorViews[3] = (CursorView) findViewById(R.id.input_code_cursor_4);

    codeTexts = new TextView[4];
    codeTexts[0] = (TextView) findViewById(R.id.input_code_text_1);
    codeTexts[1] = (TextView) findViewById(R.id.input_code_text_2);
    codeTexts[2] = (TextView) findViewById(R.id.input_code_text_3);
    codeTexts[3] = (TextView) findViewById(R.id.input_code_text_4);

    lineViews = new View[97];
    lineViews[0] = findViewById(R.id.input_code_line_1);
    lineViews[1] = findViewById(R.id.input_code_line_2);
    lineViews[2] = findViewById(R.id.input_code_line_3);
    lineViews[3] = findViewById(R.id.input_code_line_4);

    codeChars = new char[4];
    // 'a' marks an empty slot
    Arrays.fill(codeChars, 'a');

    codeEdit = (EditText) findViewById(R.id.input_code_edit);

    // Line colors come from the skin manager, so the underline tint follows the current skin.
    dividerColor = skin.base.res.core.SkinManager.getInstance().getColor(R.color.divide_line);
    activeColor = skin.base.res.core.SkinManager.getInstance().getColor(R.color.CT_2);

    deleting = false;
  }

  private void setupListeners() {
    codeEdit.addTextChangedListener(new TextWatcher() {
      private boolean added;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only changes that insert text are forwarded; a deletion has count 0, so the watcher
        // returns and leaves it to the key listener.
        added = count > 0;
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (!added || TextUtils.isEmpty(s)) {
          return;
        }
        char[] chars = s.toString().toCharArray();
        if (chars.length == 0) {
          return;
        }
        // Only the last character of the whole field is taken, so each insertion feeds one digit;
        // pasting '1234' feeds only '4'.
        inputChar(chars[chars.length - 1]);
      }
    });

    codeEdit.setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
          case KeyEvent.KEYCODE_DEL:
            // Returning false lets the EditText handle the delete key as well. Only the key-down
            // deletes, so one press removes one digit.
            if (!deleting && event.getAction() == KeyEvent.ACTION_DOWN) {
              deleting = true;
              deleteChar();
              break;
            }
        }
        return false;
      }
    });
  }

  private void inputChar(char ch) {
    // Ignores non-digits, and ignores any input once all four slots are filled.
    if (!Character.isDigit(ch) || Character.isDigit(codeChars[3])) {
      return;
    }
    for (int i = 0; i < 4; i++) {
      if (codeChars[i] == 'a') {
        codeChars[i] = ch;
        codeTexts[i].setText(String.valueOf(ch));
        // Moves the cursor to the next slot; after the fourth digit pos is 4, so no cursor blinks
        // and every line is active.
        updateCursor(i + 1);
        break;
      }
    }
    if (Character.isDigit(codeChars[3]) && verifyCodeListener != null) {
      verifyCodeListener.onCodeChanged(String.valueOf(codeChars));
    }
  }

  private void deleteChar() {
    // Clears the rightmost filled slot; with none filled, nothing changes.
    for (int i = 3; i >= 0; i--) {
      if (Character.isDigit(codeChars[i])) {
        codeChars[i] = 'a';
        codeTexts[i].setText("");
        updateCursor(i);
        break;
      }
    }
    // After any delete slot 3 is empty, so every delete with a listener set reports null, meaning
    // the code is no longer complete.
    if (!Character.isDigit(codeChars[3]) && verifyCodeListener != null) {
      verifyCodeListener.onCodeChanged(null);
    }
    deleting = false;
  }

  void updateCursor(int pos) {
    if (cursorViews == null || lineViews == null) return;
    for (int i = 0; i < 4; i++) {
      if (i == pos) {
        cursorViews[i].startBlink();
      } else {
        cursorViews[i].stopBlink();
      }

      int color = i > pos ?  dividerColor : activeColor;
      lineViews[i].setBackgroundColor(color);
    }
  }

  /**
   * Clears the texts and slots, releases each non-null cursor view and refocuses the edit field
   * for new input.
   */
  void reset() {
    if (codeTexts != null) {
      for (TextView view : codeTexts) {
        if (view != null) {
          view.setText("");
        }
      }
    }
    if (codeChars != null) {
      Arrays.fill(codeChars, 'a');
    }
    if (cursorViews != null) {
      for (CursorView view : cursorViews) {
        if (view != null) {
          view.release();
        }
      }
    }
    codeEdit.requestFocus();
  }

  void setVerifyCodeListener(VerifyCodeListener listener) {
    verifyCodeListener = listener;
  }


  public interface VerifyCodeListener {
    void onCodeChanged(String code);
  }
}
