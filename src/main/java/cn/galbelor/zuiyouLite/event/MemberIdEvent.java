/*
 * Event wrapping one member id in a public, mutable field.
 */
package cn.galbelor.zuiyouLite.event;

public class MemberIdEvent {
    public long memberId;

    public MemberIdEvent(long memberId) {
        this.memberId = memberId;
    }

}
