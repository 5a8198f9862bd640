/*
 * Binds views from a settings screen's layout to fields of a SettingActivity and routes taps on
 * ten views to its methods. The constructor looks up each view by id in the source view, stores
 * some of them on the target, and attaches a debouncing click listener that calls one target
 * method. Every clickable view is also kept in a field of this binder, so unbind can later detach
 * its listener. unbind works once per binder: it clears the target's view fields, removes all ten
 * listeners and drops the target, and a second call throws.
 */
package cn.galbelor.zuiyouLite.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses a null value here to detect that
     * bindings were already cleared.
     */
    private SettingActivity target;

    /**
     * Each of these holds a clickable view only so that unbind can remove its listener; some of
     * the same views are also stored on the target, others only here.
     */
    private View viewPushSetting;
    private View viewUpdatePointVersion;
    private View viewBack;
    private View viewMemberBlock;
    private View viewBlock;
    private View viewAgreement;
    private View viewManagement;
    private View viewApplyKol;
    private View viewDiagnose;
    private View viewAccount;

    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType looks the id up under source and casts it, throwing with the
        // quoted description if the id is absent or the type differs, so the layout must contain
        // every id used below.
        target.playSwitch = Utils.findRequiredViewAsType(source, R.id.auto_play_switch, "field 'playSwitch'", ImageView.class);
        target.netPlay = Utils.findRequiredViewAsType(source, R.id.net_play_switch, "field 'netPlay'", ImageView.class);
        target.ivNew = Utils.findRequiredViewAsType(source, R.id.ivNew, "field 'ivNew'", ImageView.class);
        target.refreshSwitch = Utils.findRequiredViewAsType(source, R.id.auto_refresh_switch, "field 'refreshSwitch'", ImageView.class);
        // This view is both a target field and a click source, hence the description naming both;
        // the shared local view is reused for each lookup that follows.
        view = Utils.findRequiredView(source, R.id.push_setting, "field 'push_setting' and method 'onPushSetting'");
        target.push_setting = view;
        viewPushSetting = view;
        // The debouncing listener filters rapid repeated taps before it reaches doClick, so a
        // double tap does not run onPushSetting twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPushSetting();
            }
        });
        // Bound as a field only, with no listener, so it has no binder field and unbind just nulls
        // it on the target.
        target.accountSetting = Utils.findRequiredView(source, R.id.ll_account, "field 'accountSetting'");
        view = Utils.findRequiredView(source, R.id.updatePointVersion, "field 'updatePointVersion' and method 'onUpdatePointVersion'");
        // The view is found untyped first so the same reference can be kept for listener removal,
        // then cast here to TextView for the target field.
        target.updatePointVersion = Utils.castView(view, R.id.updatePointVersion, "field 'updatePointVersion'", TextView.class);
        viewUpdatePointVersion = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUpdatePointVersion();
            }
        });
        // From here on the views are bound only for clicks; the target gets no field for them,
        // only the binder keeps them.
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.flmemberBlock, "method 'memberBlock'");
        viewMemberBlock = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.memberBlock();
            }
        });
        view = Utils.findRequiredView(source, R.id.flBlock, "method 'flBlock'");
        viewBlock = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.flBlock();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvAgreement, "method 'openAgreement'");
        viewAgreement = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openAgreement();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvManagement, "method 'openManagement'");
        viewManagement = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openManagement();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvApplyKol, "method 'openApplyKol'");
        viewApplyKol = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openApplyKol();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_diagnose, "method 'gotoDiagnose'");
        viewDiagnose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoDiagnose();
            }
        });
        // Taps on tv_account call gotoSetPassword, which is separate from ll_account above, which
        // has no click handler.
        view = Utils.findRequiredView(source, R.id.tv_account, "method 'gotoSetPassword'");
        viewAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoSetPassword();
            }
        });
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // Nulling target on the first call makes any later call fail here instead of touching
        // views a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playSwitch = null;
        target.netPlay = null;
        target.ivNew = null;
        target.refreshSwitch = null;
        target.push_setting = null;
        target.accountSetting = null;
        target.updatePointVersion = null;

        // Each anonymous listener captures target, so clearing it stops the view from keeping the
        // activity reachable after unbind.
        viewPushSetting.setOnClickListener(null);
        viewPushSetting = null;
        viewUpdatePointVersion.setOnClickListener(null);
        viewUpdatePointVersion = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewMemberBlock.setOnClickListener(null);
        viewMemberBlock = null;
        viewBlock.setOnClickListener(null);
        viewBlock = null;
        viewAgreement.setOnClickListener(null);
        viewAgreement = null;
        viewManagement.setOnClickListener(null);
        viewManagement = null;
        viewApplyKol.setOnClickListener(null);
        viewApplyKol = null;
        viewDiagnose.setOnClickListener(null);
        viewDiagnose = null;
        viewAccount.setOnClickListener(null);
        viewAccount = null;
    }
}
