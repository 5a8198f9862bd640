/*
 * An inline editing panel for either a nickname or a signature, each with its own length limit.
 * show(type, content) sets the info text, hint, starting text and a max-length filter, then makes
 * the panel visible and raises the soft keyboard. Each text change copies the field into inputText
 * and calls refreshState, which updates the cancel button's visibility, the confirm button's
 * enabled state and background, and the remaining-character counter. Confirm hides the panel and
 * then passes type and inputText to the listener. Cancel and the fun view only hide it.
 */
package cn.galbelor.zuiyouLite.ui.me.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.R;

public class EditSignView extends LinearLayout implements View.OnClickListener {

    /**
     * The type constants pick the limit, which is 10 characters for a nickname and 24 for a
     * signature, in both refreshState and show.
     */
    public static final int TYPE_NICK = 0;
    public static final int TYPE_SIGN = 1;

    private EditText editText;
    private TextView infoText;
    private TextView numText;
    private View confirmView;
    private View cancelView;

    /**
     * Read by refreshState to choose the limit. It is TYPE_NICK until show assigns it.
     */
    private int type;
    /**
     * Mirrors the edit field. It starts as "" and is always set through String.valueOf, so
     * refreshState can call length() on it directly.
     */
    private String inputText;

    private Drawable enabledBackground;
    private Drawable disabledBackground;

    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onConfirm(int type,String edit);
    }


    public EditSignView(Context context) {
        this(context, null);
    }

    public EditSignView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EditSignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init inflates the layout into this view before any findViewById, so every lookup in the
        // init steps resolves against the panel's own children.
        init();

    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_sign_view,this);

        initButtons();
        initEditText();
        // initState runs last because refreshState touches cancelView, confirmView and numText,
        // which the two earlier steps assign.
        initState();
    }

    private void initButtons(){
       confirmView = findViewById(R.id.edit_view_confirm);
       cancelView = findViewById(R.id.edit_view_cancel);
       confirmView.setOnClickListener(this);
       cancelView.setOnClickListener(this);
       findViewById(R.id.edit_view_fun).setOnClickListener(this);
    }

    private void initEditText(){
        editText = findViewById(R.id.edit_view_edit);
        infoText = findViewById(R.id.edit_view_info);
        numText = findViewById(R.id.edit_view_num);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                inputText = String.valueOf(charSequence);
                refreshState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initState(){
        // Both backgrounds are fetched once from the skin manager at construction and only swapped
        // afterwards.
        enabledBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_profile_button_red);
        disabledBackground = SkinManager.getInstance().getDrawable(R.drawable.bg_profile_button_grey);
        type = TYPE_NICK;
        inputText = "";
        refreshState();
    }

    @SuppressLint("SwitchIntDef")
    private void refreshState(){

        // Empty input hides cancel and greys out and disables confirm, so a confirm click cannot
        // deliver empty text.
        cancelView.setVisibility(TextUtils.isEmpty(inputText)?GONE:VISIBLE);
        confirmView.setBackground(TextUtils.isEmpty(inputText)?disabledBackground:enabledBackground);
        confirmView.setEnabled(!TextUtils.isEmpty(inputText));

        // remaining characters for the current input type
        switch (type) {
            case TYPE_NICK:
                // Remaining count is the limit minus the current length, for example "abc" as a
                // nickname shows 7.
                numText.setText(String.valueOf(10 - inputText.length()));
                break;

            case TYPE_SIGN:
                numText.setText(String.valueOf(24 - inputText.length()));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_view_confirm: {
                // The panel is hidden and the keyboard dismissed before the listener runs, so the
                // listener sees a closed panel.
                hide();
                if (confirmListener != null) {
                    confirmListener.onConfirm(type, inputText);
                }
            }
            break;

            case R.id.edit_view_cancel:
            // The fun view is handled the same as cancel: it closes the panel without notifying
            // the listener.
            case R.id.edit_view_fun: {
                hide();
            }
            break;
        }
    }

    @SuppressLint("SwitchIntDef")
    public void show(int type, String content) {
        switch (type) {
            case TYPE_NICK:
                infoText.setText("不超过10个字符，15天内只能修改一次");
                if (TextUtils.isEmpty(content)) {
                    editText.setHint("");
                    editText.setText("");
                } else {
                    editText.setText(content);
                }
                // The filter is set after the text. The counter relies on it to stop further
                // typing beyond the limit.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;

            case TYPE_SIGN: {
                infoText.setText("最长可以输入24个字的个性签名");
                if (TextUtils.isEmpty(content)) {
                    editText.setHint("介绍一下你自己");
                    editText.setText("");
                } else {
                    editText.setText(content);
                }
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
            }
            break;
        }
        // Type is stored only after setText. The watcher's refreshState during setText therefore
        // uses the previous type, and the explicit refreshState below recomputes the counter with
        // the new limit.
        this.type = type;
        refreshState();
        setVisibility(View.VISIBLE);
        // The keyboard is requested after the panel becomes visible so that the edit field can
        // take focus.
        KeyboardUtils.showSoftInput(editText, getContext());

    }

    public void hide(){
        setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(getContext(), editText);
    }

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    public void setOnClickConfirmListener(ConfirmListener listener){
        this.confirmListener = listener;
    }
}
