package cn.galbelor.zuiyouLite.push.event;

import cn.galbelor.zuiyouLite.common.cache.DataManager;

/**
 * The unread counts for the badges: the total for the message tab and, per inner tab, the
 * notices, comments and chats as DataManager holds them when the event is made.
 */
public class PushBadgeEvent {
    public int count;
    public int notifyCount;
    public int commentCount;
    public int chatCount;

    public PushBadgeEvent(int count) {
        this.count = count;
        DataManager manager = DataManager.getInstance();
        this.notifyCount = manager.getNotifyCount();
        this.commentCount = manager.getCommentCount();
        this.chatCount = manager.getChatCount();
    }
}
