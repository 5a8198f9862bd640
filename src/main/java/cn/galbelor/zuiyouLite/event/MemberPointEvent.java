/*
 * Event carrying a point change; the MemberPoint field stays null unless a sender assigns it.
 */
package cn.galbelor.zuiyouLite.event;

import cn.galbelor.zuiyouLite.account.MemberPoint;

/**
 * 积分变化
 */
public class MemberPointEvent {
    public int pointChange;
    public MemberPoint memberPoint = null;

    public MemberPointEvent(int pointChange) {
        this.pointChange = pointChange;
    }
}
