/*
 * Template for single-field input screens: onCreate inflates a fixed layout, then runs findViews,
 * bindViews and setListeners in that order. A press on the next button hands the field's text to
 * the subclass's onSubmit. Subclasses fill the four text fields and implement setupContent and
 * onSubmit.
 */
package cn.galbelor.zuiyouLite.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.NavigationBar;

public abstract class BaseEditTextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read by bindViews during onCreate, so subclasses must assign these before calling
     * super.onCreate.
     */
    protected String title;
    protected String hint;
    protected String description;
    protected String buttonText;

    protected NavigationBar navBar;
    protected EditText editText;
    protected TextView descriptionView;

    protected Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        findViews();
        bindViews();
        setListeners();
    }

    protected void findViews() {
        navBar = findViewById(R.id.navBar);
        editText = findViewById(R.id.etInput);
        descriptionView = findViewById(R.id.tvDesc);
        nextButton = findViewById(R.id.bnNext);
    }

    protected void bindViews() {
        navBar.setTitle(title);
        editText.setHint(hint);
        descriptionView.setText(description);
        nextButton.setText(buttonText);
        // setupContent runs after the texts are bound and before the cursor moves, so any text it
        // puts in the field ends with the cursor at its end.
        setupContent();
        editText.setSelection(editText.getText().length());
    }

    protected void setListeners() {
        nextButton.setOnClickListener(this);
        navBar.setListener(new NavigationBar.Listener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onTitleClick() {
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onMenuClick() {
            }
        });
    }

    protected abstract void setupContent();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bnNext) {
            // The text is read before the keyboard is hidden and before onSubmit runs.
            String text = getInputText();
            KeyboardUtils.hideSoftInput(this);
            onSubmit(text);
        }
    }

    protected String getInputText() {
        return editText.getText().toString();
    }

    //获取到输入框中输入内容
    protected abstract void onSubmit(String text);

}
