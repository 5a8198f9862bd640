/*
 * Declares a single query for objects that report whether they are checked.
 */
package cn.galbelor.zuiyouLite.widget.checkable;

public interface Checkable {

    boolean isChecked();
}
