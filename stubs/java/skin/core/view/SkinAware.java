/*
 * Stand-in for the maker's skin/theme library (not served by any registry): a view that re-tints
 * itself when night mode is switched.
 */
package skin.core.view;

public interface SkinAware {
    void onSkinChanged();
}
