/*
 * Callback that reports a selected result string together with a comment id.
 */
package cn.galbelor.zuiyouLite.ui.postdetail;

public interface ResultCallback2 {
    void onItemSelected(String result, long commentID);
}
