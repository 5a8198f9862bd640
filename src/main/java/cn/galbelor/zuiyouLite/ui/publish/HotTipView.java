/*
 * Wraps an inflated tip layout and displays it through a bottom dialog builder created once per
 * view. show hands the view itself to that builder, and hide dismisses it. Tapping the layout's
 * root also dismisses it, so the tip closes on a tap inside it.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.popup.BottomDialog;

public class HotTipView extends LinearLayout {

    private BottomDialog.BottomDialogBuilder tipPopup;

    public HotTipView(Context context) {
        this(context, null);
    }

    public HotTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_hot_tip_view, this);
        tipPopup = new BottomDialog.BottomDialogBuilder(getContext());
        // The same builder instance serves show, hide and this listener, so a tap dismisses
        // whatever show opened.
        findViewById(R.id.hot_tip_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tipPopup.dismiss();
            }
        });
    }

    public void show() {
        tipPopup.show(HotTipView.this);
    }

    public void hide() {
        tipPopup.dismiss();
    }
}
