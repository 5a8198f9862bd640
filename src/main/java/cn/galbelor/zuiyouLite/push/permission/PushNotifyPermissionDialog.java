/*
 * A title-less dialog with a transparent window that shows a title and a description, a close icon
 * and an OK button. The views and clicks are wired by ButterKnife through
 * PushNotifyPermissionDialog_ViewBinding. Each button first tells the optional ActionListener and
 * then dismisses the dialog.
 */
package cn.galbelor.zuiyouLite.push.permission;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.zuiyouLite.R;

public class PushNotifyPermissionDialog extends Dialog {

    @BindView(R.id.close)
    ImageView close;

    @BindView(R.id.title)
    TextView titleTv;

    @BindView(R.id.desc)
    TextView descTv;

    ActionListener listener;

    public PushNotifyPermissionDialog(Context context, ActionListener actionListener) {
        super(context);
        // Outside touches are ignored, but the dialog stays cancelable, so Back still closes it
        // without calling either listener method.
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = View.inflate(getContext(), R.layout.push_permission_container, null);
        setContentView(view);
        // Must run after setContentView, because binding looks up the close, title, desc and
        // btn_ok views in the inflated layout.
        ButterKnife.bind(this);
        listener = actionListener;
    }

    @OnClick(R.id.close)
    public void clickClose() {
        if (null != listener) {
            listener.onClose();
        }
        dismiss();
    }

    /**
     * This String overload writes into titleTv; the window title is hidden by FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setDesc(String desc) {
        descTv.setText(desc);
    }

    @OnClick(R.id.btn_ok)
    public void clickConfirmed() {
        if (null != listener) {
            listener.onConfirm();
        }
        dismiss();
    }


    public interface ActionListener {

        void onClose();

        void onConfirm();
    }


}
