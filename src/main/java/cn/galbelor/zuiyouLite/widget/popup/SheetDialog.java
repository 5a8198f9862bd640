/*
 * Wraps an AlertDialog with a custom titled layout into an action sheet whose rows are added one
 * by one, each with an integer id. A row tap passes that id to the listener and then dismisses the
 * dialog. With no listener set, taps are ignored and the dialog stays open.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

public class SheetDialog implements View.OnClickListener {

	private AlertDialog dialog;
	private LinearLayout itemLayout;

	private OnSheetItemSelectListener itemSelectListener;

	@SuppressLint("InflateParams")
	public SheetDialog(Context context, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_sheet_dialog, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.sheet_dialog_title);
		tvTitle.setText(title);
		itemLayout = (LinearLayout) view.findViewById(R.id.sheet_dialog_item_layout);

		dialog = new AlertDialog.Builder(context).create();
		Window window = dialog.getWindow();
		assert window != null;
		// A fully transparent window background leaves only the inflated layout's own drawing
		// visible.
		window.setBackgroundDrawable(new ColorDrawable(0x0));
		dialog.setView(view);
	}
	
	/**
	 * A dialog that is already showing is dismissed and then shown again.
	 */
	public void show() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		dialog.show();
	}
	
	public void dismiss()
	{
		dialog.dismiss();
	}

	@SuppressLint("InflateParams")
	public void addItem(String text, int id, boolean isLast) {
		View view = LayoutInflater.from(itemLayout.getContext()).inflate(R.layout.layout_sheet_dialog_item, null);
		TextView tvText = (TextView) view.findViewById(R.id.sheet_dialog_item_text);
		View line = view.findViewById(R.id.sheet_dialog_item_line);
		view.setTag(id);
		view.setOnClickListener(this);

		tvText.setText(text);
		line.setVisibility(isLast ? View.GONE : View.VISIBLE);
		itemLayout.addView(view);
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so it sees the dialog still showing.
		if (itemSelectListener == null || v == null) {
			return;
		}

		int selectedId = (Integer) v.getTag();
		itemSelectListener.onItemSelect(selectedId);
		dismiss();
	}
	
	public void setOnItemSelectListener(OnSheetItemSelectListener listener)
	{
		itemSelectListener = listener;
	}

	public interface OnSheetItemSelectListener {
		void onItemSelect(int id);
	}
}
