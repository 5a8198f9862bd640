/*
 * Base type for each search tab, which gets every keyword change together with the selected page
 * index.
 */
package cn.galbelor.zuiyouLite.ui.follow.search;

import cn.galbelor.zuiyouLite.ui.base.BaseFragment;

public abstract class BaseSearchFragment extends BaseFragment {

    public abstract void search(String keyword, int position);
}
