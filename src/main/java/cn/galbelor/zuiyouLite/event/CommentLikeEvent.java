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

    public long postId;
    public int upCount;
    public int downCount;
    public int liked;

    /**
     * The like state and counts of a comment after a vote.
     */
    public CommentLikeEvent(long commentId, long postId, int upCount, int downCount, int liked) {
        this.commentId = commentId;
        this.postId = postId;
        this.upCount = upCount;
        this.downCount = downCount;
        this.liked = liked;
    }
}
