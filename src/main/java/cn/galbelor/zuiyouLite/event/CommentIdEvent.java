/*
 * Event wrapping one comment id in a public, mutable field.
 */
package cn.galbelor.zuiyouLite.event;

public class CommentIdEvent {
    public long commentId;

    public CommentIdEvent(long commentId) {
        this.commentId = commentId;
    }
}
