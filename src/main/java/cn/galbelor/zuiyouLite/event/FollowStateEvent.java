/*
 * Event pairing a user id with a following flag, both set by the constructor.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 关注状态更新
 */
public class FollowStateEvent {
    public boolean following;
    public long userId;

    public FollowStateEvent(boolean following, long userId) {
        this.following = following;
        this.userId = userId;
    }
}
