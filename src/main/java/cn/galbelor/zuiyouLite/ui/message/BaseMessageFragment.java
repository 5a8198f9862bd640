package cn.galbelor.zuiyouLite.ui.message;

import cn.galbelor.zuiyouLite.ui.base.BaseFragment;

/**
 * The pages of the message tab: FragmentMessage's pager keeps the current one.
 */
public abstract class BaseMessageFragment extends BaseFragment {
}
