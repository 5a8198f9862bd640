/*
 * Stand-in for the maker's skin/theme library (not served by any registry). Holds day/night
 * mode (kept in preferences), tells the registered ThemeObservers and every SkinAware view of
 * the live activities when it changes.
 */
package skin.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import skin.base.res.core.SkinManager;
import skin.core.view.SkinAware;
import skin.theme.observe.ThemeObservable;
import skin.theme.observe.ThemeObserver;

public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();
    private static final String PREFS = "skin_theme";
    private static final String KEY_NIGHT = "night_mode";

    private final ThemeObservable observable = new ThemeObservable();
    private SharedPreferences prefs;
    private boolean nightMode;

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the saved mode; called by SkinManager.init.
     */
    public void load(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        nightMode = prefs.getBoolean(KEY_NIGHT, false);
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isDayMode() {
        return !nightMode;
    }

    /**
     * The skin-model cover applies in night mode only.
     */
    public boolean isSkinModeEnabled() {
        return nightMode;
    }

    public void addListener(ThemeObserver observer) {
        observable.addObserver(observer);
    }

    public void removeListener(ThemeObserver observer) {
        observable.deleteObserver(observer);
    }

    /**
     * Re-applies the current skin to every SkinAware view of the window.
     */
    public void applyToWindow(Window window) {
        if (window != null) {
            applyToView(window.getDecorView());
        }
    }

    public static void enableNightMode() {
        INSTANCE.setNightMode(true);
    }

    public static void disableNightMode() {
        INSTANCE.setNightMode(false);
    }

    private void setNightMode(boolean night) {
        if (nightMode == night) {
            return;
        }
        nightMode = night;
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_NIGHT, night).apply();
        }
        for (Activity activity : SkinManager.getInstance().getActivities()) {
            applyToWindow(activity.getWindow());
        }
        observable.notifyObservers(night);
    }

    private static void applyToView(View view) {
        if (view instanceof SkinAware) {
            ((SkinAware) view).onSkinChanged();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToView(group.getChildAt(i));
            }
        }
    }
}
