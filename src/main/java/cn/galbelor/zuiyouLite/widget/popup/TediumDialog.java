/*
 * A confirm dialog lets the user tick any number of reasons from a list and optionally type a
 * remark. setupReasons prepares it: it resets the selection, loads the reasons into the adapter
 * (which preselects the first one) and installs the confirm handler. The adapter and the confirm
 * handler share selectedReasons, a set of reason keys. Taps toggle keys in that set, and confirm
 * copies it into a list for the listener. showIfAlive shows the dialog only when the context is an
 * Activity that is not finishing.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TediumDialog {

    private Context context;
    private EditText editText;
    private View confirmButton;
    private ReasonAdapter reasonAdapter;
    private ConfirmDialog.ConfirmDialogBuilder dialog;

    /**
     * Keys of the ticked reasons, shared with ReasonAdapter; as a HashSet it collapses duplicates,
     * and its iteration order is not the order of the reasons.
     */
    private Set<String> selectedReasons;

    public TediumDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tedium_dialog, null);

        selectedReasons = new HashSet<>();

        this.context = context;
        editText = (EditText) view.findViewById(R.id.tedium_edit_text);
        confirmButton = view.findViewById(R.id.tedium_confirm);

        RecyclerView reasonList = (RecyclerView) view.findViewById(R.id.tedium_reason_list);
        reasonAdapter = new ReasonAdapter();
        reasonList.setLayoutManager(new LinearLayoutManager(context));
        // With no item animator, notifyDataSetChanged in setReasons swaps rows without change
        // animations.
        reasonList.setItemAnimator(null);
        reasonList.setAdapter(reasonAdapter);


        dialog = new ConfirmDialog.ConfirmDialogBuilder(context)
                .setContentView(view);

        view.findViewById(R.id.tedium_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Clearing has to come before setReasons, because setReasons adds the first key; reversing the
     * two would drop that preselection. Each call replaces the confirm handler, so only the latest
     * listener is notified.
     */
    public void setupReasons(Map<String, String> reasons, final OnTediumConfirmListener listener) {

        selectedReasons.clear();
        reasonAdapter.setReasons(reasons);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The set is copied, so the list handed out is unaffected by later taps; its order
                // follows the HashSet, not the reasons map.
                ArrayList<String> result = new ArrayList<>(selectedReasons);

                String text = editText.getText().toString();

                if (listener != null) {
                    listener.onConfirm(result, text);
                }

                // The dialog closes after the listener runs, whether or not a listener was given.
                dialog.dismiss();
            }
        });
    }

    public void setEditTextVisibility(int visibility) {
        editText.setVisibility(visibility);
    }

    /**
     * Skips showing when the context is null, is not an Activity, or belongs to a finishing
     * activity, so a dialog built from a non-Activity context never appears.
     */
    public void showIfAlive() {

        if (context == null || !(context instanceof Activity) ||
                ((Activity) context).isFinishing()) {
            return;
        }

        dialog.show();
    }

    public interface OnTediumConfirmListener {
        void onConfirm(List<String> selectedReasons, String remark);
    }

    /**
     * Shows reasons in the map's iteration order: reasonKeys keeps that order as an indexable
     * list, and reasonTexts maps each key to its label.
     */
    private class ReasonAdapter extends RecyclerView.Adapter {

        private List<String> reasonKeys;
        private Map<String, String> reasonTexts = new LinkedHashMap<>();

        /**
         * The map is kept by reference, not copied. For a map {a=Spam, b=Repeat}, the rows read
         * Spam then Repeat and key a starts selected.
         */
        void setReasons(Map<String, String> reasons) {
            reasonKeys = new LinkedList<String>(reasons.keySet());
            this.reasonTexts = reasons;
            if (!reasonKeys.isEmpty()) {
                selectedReasons.add(reasonKeys.get(0));
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReasonViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.layout_reason_item_view, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ReasonViewHolder viewHolder = (ReasonViewHolder) holder;

            final String key = reasonKeys.get(position);
            viewHolder.bindText(reasonTexts.get(key));

            // The first reason starts selected when the reasons are set; the icon follows the set.
            viewHolder.setChecked(selectedReasons.contains(key));

            // The handler toggles the key in the shared set and refreshes only this holder's icon
            // instead of notifying the adapter.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // change data
                    if (selectedReasons.contains(key)) {
                        selectedReasons.remove(key);
                    } else {
                        selectedReasons.add(key);
                    }

                    viewHolder.setChecked(selectedReasons.contains(key));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts from reasonTexts, which holds the same keys as reasonKeys after setReasons;
            // before any setReasons call it is the empty initial map, so the list shows zero rows.
            return reasonTexts == null ? 0 : reasonTexts.size();
        }

        private class ReasonViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconView;
            private TextView textView;

            ReasonViewHolder(View itemView) {
                super(itemView);

                this.iconView = (ImageView) itemView.findViewById(R.id.reason_icon);
                this.textView = (TextView) itemView.findViewById(R.id.reason_text);
            }

            void bindText(String text) {
                textView.setText(text);
            }

            /**
             * Checked shows the red select icon; unchecked shows the off icon.
             */
            void setChecked(boolean checked) {
                iconView.setImageResource(checked ? R.mipmap.icon_select_red : R.mipmap.img_select_off);
            }
        }
    }
}
