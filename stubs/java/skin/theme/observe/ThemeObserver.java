/*
 * Stand-in for the maker's skin/theme library (not served by any registry): told after each
 * night-mode switch while registered with ThemeManager.
 */
package skin.theme.observe;

public interface ThemeObserver {
    void onThemeChanged(ThemeObservable observable, Object data);
}
