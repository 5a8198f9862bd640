/*
 * Contract for profile tabs: head-scroll pages told of selection changes and member id.
 */
package cn.galbelor.zuiyouLite.ui.user;

import cn.galbelor.zuiyouLite.widget.headscroll.HeadScrollHelper;

public abstract class MemberTabFragment extends HeadScrollHelper {

    public abstract void onPageSelected();

    public abstract void onPageDeselected();

    public abstract void setMemberId(long memberId);
}
