/*
 * Pairs sub panels with the trigger views that open them, and switches the area under an input
 * between the soft keyboard and a panel root that holds those sub panels. A trigger tap shows its
 * own sub panel and hides the keyboard, or, when that sub panel is already showing, hides the
 * panel root and brings the keyboard back. attach must be called after the views exist, because it
 * replaces each trigger's click listener.
 */
package cn.galbelor.zuiyouLite.widget.kpswitch.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches between the keyboard and the panel under an input: a trigger view shows its sub panel
 * in the keyboard's place, or brings the keyboard back when its panel shows.
 */
public class KPSwitchHelper {

    public interface KPSwitchCallback {
        void onSwitch(boolean switchToPanel);
    }

    /**
     * A sub panel of the panel root and the view that opens it.
     */
    public static class KPSwitchPanelBinding {
        final View panel;
        final View trigger;

        public KPSwitchPanelBinding(View panel, View trigger) {
            this.panel = panel;
            this.trigger = trigger;
        }
    }

    private KPSwitchHelper() {
    }

    public static void attach(final View panelRoot, final EditText editText, final View host,
                              final KPSwitchCallback callback, final KPSwitchPanelBinding... bindings) {
        // Every binding gets its own listener, and each listener sees the whole bindings array so
        // it can hide the other sub panels.
        for (final KPSwitchPanelBinding binding : bindings) {
            binding.trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this trigger's own sub panel counts. If another sub panel is showing,
                    // the tap switches to this one instead of returning to the keyboard.
                    boolean panelShown = panelRoot.getVisibility() == View.VISIBLE
                            && binding.panel.getVisibility() == View.VISIBLE;
                    if (panelShown) {
                        showKeyboard(panelRoot, editText);
                    } else {
                        // Exactly one sub panel is left visible. For example, with emoji and more
                        // panels, tapping more while emoji shows hides emoji, shows more, keeps
                        // the root visible and reports true.
                        for (KPSwitchPanelBinding other : bindings) {
                            other.panel.setVisibility(other == binding ? View.VISIBLE : View.GONE);
                        }
                        hideKeyboard(host);
                        showPanel(panelRoot);
                    }
                    if (callback != null) {
                        // true means the panel is now shown, false means the keyboard was
                        // requested.
                        callback.onSwitch(!panelShown);
                    }
                }
            });
        }
    }

    public static void showPanel(View panelRoot) {
        // Hiding the keyboard first lets the panel take its place rather than stacking under it.
        hideKeyboard(panelRoot);
        panelRoot.setVisibility(View.VISIBLE);
    }

    public static void hidePanelAndKeyboard(View panelRoot) {
        hideKeyboard(panelRoot);
        panelRoot.setVisibility(View.GONE);
    }

    public static void showKeyboard(View panelRoot, EditText editText) {
        panelRoot.setVisibility(View.GONE);
        // Focus is requested first because showSoftInput acts on the view that holds input focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    private static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
