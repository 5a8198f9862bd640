package cn.galbelor.zuiyouLite.event;

/**
 * 评论点赞更新
 */
public class CommentLikeEvent {
    public long commentId;

    /**
     * Carries only the comment id, without the like state or count.
     */
    public CommentLikeEvent(long commentId) {
        this.commentId = commentId;
    }
}
