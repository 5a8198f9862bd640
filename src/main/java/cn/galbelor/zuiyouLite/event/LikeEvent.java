package cn.galbelor.zuiyouLite.event;

/**
 * A post's like state changed (LiveEventBus "event_like_function").
 */
public class LikeEvent {
    public long postId;
    // the post's state: > 0 liked (the kind of like), < 0 disliked, 0 neither
    public int isLiked;
    public int liked;
    public int disliked;
    public int likeCount;
    public int dislikeCount;
    // non-zero when the event is about a comment of the post
    public long commentId;
    // 1: liked by a double click, -1: an expression was cancelled, 0: otherwise
    public int showAnimation;

    public LikeEvent(long postId, int upCount, int downCount, int isLiked, long commentId, int showAnimation) {
        this.postId = postId;
        this.likeCount = upCount;
        this.dislikeCount = downCount;
        this.isLiked = isLiked;
        this.liked = isLiked > 0 ? isLiked : 0;
        this.disliked = isLiked < 0 ? 1 : 0;
        this.commentId = commentId;
        this.showAnimation = showAnimation;
    }
}
