/*
 * Event carrying a CommentBean reference, stored as passed without any copy.
 */
package cn.galbelor.zuiyouLite.event;

import cn.galbelor.zuiyouLite.data.CommentBean;

/**
 * 评论更新
 */
public class CommentUpdateEvent {
    public CommentBean comment;

    public CommentUpdateEvent(CommentBean comment) {
        this.comment = comment;
    }
}
