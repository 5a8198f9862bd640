/*
 * Base for topic pages that expose the view their header scrolling should follow.
 */
package cn.galbelor.zuiyouLite.ui.follow;

import android.view.View;

import cn.galbelor.zuiyouLite.ui.base.BaseFragment;

public abstract class FollowBaseFragment extends BaseFragment {

    public abstract View getScrollableView();

}
