/*
 * An empty ViewModel that holds no state and declares no methods.
 */
package cn.galbelor.zuiyouLite.ui.user.history;

import android.arch.lifecycle.ViewModel;

public class HistoryListModel extends ViewModel {

}
