/*
 * Wires the login screen's views into an ActivityLogin and later undoes that wiring. The
 * constructor looks up each view by id inside source and stores it in the matching field of
 * target. For the clickable views it also attaches a debounced listener that forwards the click to
 * target.onEvent. Every view given a listener is also kept in a private field here, because unbind
 * must detach those listeners later. The target fields alone are not enough for that, since the
 * close, QQ, WeChat and forget-password views have no target field. unbind may run once per
 * instance: it clears the target fields, then detaches the listeners.
 */
package cn.galbelor.zuiyouLite.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;

public class ActivityLogin_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in; unbind sets it to null, which is how a second unbind is
     * detected and rejected.
     */
    private ActivityLogin target;
    /**
     * Views holding click listeners, kept so unbind can clear each listener; the QQ, WeChat and
     * forget-password views of this kind are declared at the end of the class.
     */
    private View numberRegionView;
    private View numberClearView;
    private View codeLayoutView;
    private View passwordRegionView;
    private View passwordClearView;
    private View mainButtonView;
    private View changeWayView;
    private View closeView;

    /**
     * Every id looked up here must exist in source: findRequiredView throws, naming the field or
     * method from its description string, when a view is missing, so layout changes must keep
     * these ids.
     */
    public ActivityLogin_ViewBinding(ActivityLogin target, View source) {
        this.target = target;

        View view;
        //手机号登录
        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_number_region, "field 'numberRegion' and method 'onEvent'");
        // castView checks that the found view is a TextView before assigning it, while the untyped
        // view is still used for the listener and the unbind field.
        target.numberRegion = butterknife.internal.Utils.castView(view, R.id.login_way_number_region, "field 'numberRegion'", TextView.class);
        numberRegionView = view;
        // All clickable views share target.onEvent and pass it the clicked view; the debounced
        // listener drops rapid repeat clicks.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });

        // Plain layout containers are fetched untyped with findRequiredView, while typed widgets
        // use findRequiredViewAsType, which adds a class check.
        target.inputPhoneLayout = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_input_phone, "field 'inputPhoneLayout'");

        target.numberEdit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_way_number_edit, "field 'numberEdit'", EditText.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_number_clear, "field 'numberClear' and method 'onEvent'");
        target.numberClear = view;
        numberClearView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });

        //验证码登录
        target.inputCodeLayout = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_input_code, "field 'inputCodeLayout'");
        target.codeNumber = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_way_code_number, "field 'codeNumber'", TextView.class);
        // The field is bound to the custom CodeInputView, so the layout must declare that class at
        // this id or the type check fails.
        target.codeInputView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_way_code_input, "field 'codeInputView'", CodeInputView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_code_layout, "field 'codeLayout' and method 'onEvent'");
        target.codeLayout = view;
        codeLayoutView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });

        // funText and codeWarn are looked up without listeners; only views whose description
        // mentions method 'onEvent' receive clicks.
        target.funText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_way_code_fun, "field 'funText'", TextView.class);
        target.codeWarn = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_code_warn, "field 'codeWarn'");


        //密码登录
        target.passwordLayout = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_password, "field 'passwordLayout'");
        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_password_region, "field 'passwordRegion' and method 'onEvent'");
        target.passwordRegion = butterknife.internal.Utils.castView(view, R.id.login_way_password_region, "field 'passwordRegion'", TextView.class);
        passwordRegionView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });

        target.passwordNumber = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_way_password_edit, "field 'passwordNumber'", EditText.class);
        target.passwordWord = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_way_password_word, "field 'passwordWord'", EditText.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_password_clear, "field 'passwordClear' and method 'onEvent'");
        target.passwordClear = view;
        passwordClearView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });


        //第三方登录
        target.otherWay = butterknife.internal.Utils.findRequiredView(source, R.id.login_other_way_layout, "field 'otherWay'");
        target.headerBar = butterknife.internal.Utils.findRequiredView(source, R.id.login_header_bar, "field 'headerBar'");
        //协议
        target.protocolText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_protocol_text, "field 'protocolText'", TextView.class);
        //主要的按钮
        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_main_button, "field 'mainButton' and method 'onEvent'");
        target.mainButton = butterknife.internal.Utils.castView(view, R.id.login_main_button, "field 'mainButton'", TextView.class);
        mainButtonView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });


        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_change_way, "field 'changeWay' and method 'onEvent'");
        target.changeWay = butterknife.internal.Utils.castView(view, R.id.login_change_way, "field 'changeWay'", TextView.class);
        changeWayView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });

        // The close, QQ, WeChat and forget-password views are bound only for their clicks, and
        // they can be reached afterwards only through closeView, qqView, wechatView and
        // forgetView.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_close, "method 'onEvent'");
        closeView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });

        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_qq, "method 'onEvent'");
        qqView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });

        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_wechat, "method 'onEvent'");
        wechatView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });

        view = butterknife.internal.Utils.findRequiredView(source, R.id.login_way_password_forget, "method 'onEvent'");
        forgetView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clickView) {
                target.onEvent(clickView);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads the target into a local before nulling the field, so the rest of the method can
        // still reach it while any later unbind throws.
        ActivityLogin target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's view fields drops its references to the views; from here on those
        // fields read null.
        target.numberRegion = null;

        target.inputPhoneLayout = null;
        target.numberEdit = null;
        target.numberClear = null;

       //验证码登录
        target.inputCodeLayout = null;
        target.codeNumber = null;
        target.codeInputView = null;
        target.codeLayout = null;
        target.funText = null;
        target.codeWarn = null;

        //密码登录
        target.passwordLayout = null;
        target.passwordRegion = null;
        target.passwordNumber = null;
        target.passwordWord = null;
        target.passwordClear = null;

        //第三方登录布局
        target.otherWay = null;

        target.headerBar = null;

        target.protocolText = null;

        target.mainButton = null;
        target.changeWay = null;





        // Detaching each listener breaks the path from the view back to the activity through the
        // anonymous listener, then the field is cleared. Each field is dereferenced without a null
        // check, so this relies on the constructor having completed.
        numberRegionView.setOnClickListener(null);
        numberRegionView = null;
        numberClearView.setOnClickListener(null);
        numberClearView = null;
        codeLayoutView.setOnClickListener(null);
        codeLayoutView = null;
        passwordRegionView.setOnClickListener(null);
        passwordRegionView = null;
        passwordClearView.setOnClickListener(null);
        passwordClearView = null;
        mainButtonView.setOnClickListener(null);
        mainButtonView = null;
        changeWayView.setOnClickListener(null);
        changeWayView = null;
        closeView.setOnClickListener(null);
        closeView = null;

        qqView.setOnClickListener(null);
        qqView = null;
        wechatView.setOnClickListener(null);
        wechatView = null;
        forgetView.setOnClickListener(null);
        forgetView = null;
    }

    /**
     * Declared after the methods but used exactly like the other listener views above.
     */
    private View qqView;
    private View wechatView;
    private View forgetView;
}
