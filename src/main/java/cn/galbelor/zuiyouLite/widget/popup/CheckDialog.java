/*
 * Builds a tap-to-choose list inside a ConfirmDialog. The constructor inflates an empty content
 * layout and hands it to the dialog builder, addItem appends one inflated row per call, and show
 * displays the result. Each row keeps its int type as a view tag; a tap reads it back, reports it
 * to the listener and dismisses the dialog.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

public class CheckDialog implements View.OnClickListener {

    private Activity activity;
    private LinearLayout contentLayout;
    private ConfirmDialog.ConfirmDialogBuilder dialog;
    private ItemSelectListener listener;

    public CheckDialog(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_check_dialog, null);
        contentLayout = contentView.findViewById(R.id.content_layout);

        this.activity = activity;
        dialog = new ConfirmDialog.ConfirmDialogBuilder(activity)
                .setContentView(contentView);
    }

    public void addItem(String label, int type, boolean isLast) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_check_dialog_item, null);
        TextView item = itemView.findViewById(R.id.item_text);
        item.setText(label);

        // The int is boxed to an Integer here and unboxed by the cast in onClick.
        itemView.setTag(type);
        itemView.findViewById(R.id.item_line).setVisibility(isLast ? View.GONE : View.VISIBLE);
        itemView.setOnClickListener(this);
        contentLayout.addView(itemView);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap neither reports anything nor dismisses, so the dialog stays
        // open.
        if (dialog == null || listener == null) {
            return;
        }

        int type = (int) v.getTag();
        listener.onSelect(type);
        dialog.dismiss();
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public interface ItemSelectListener {
        void onSelect(int type);
    }
}
