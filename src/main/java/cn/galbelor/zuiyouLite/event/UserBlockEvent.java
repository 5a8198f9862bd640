/*
 * Event carrying one user id, copied from the constructor's uid argument.
 */
package cn.galbelor.zuiyouLite.event;

/***
 *
 * 拉黑用户
 */
public class UserBlockEvent {
    public long userId;

    public UserBlockEvent(long uid) {
        this.userId = uid;
    }
}
