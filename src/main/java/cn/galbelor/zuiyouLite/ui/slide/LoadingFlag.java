/*
 * Mutable loading switch, set at construction and then read or changed directly.
 */
package cn.galbelor.zuiyouLite.ui.slide;

public class LoadingFlag {
    public boolean loading = false;

    public LoadingFlag(boolean loading) {
        this.loading = loading;
    }
}
