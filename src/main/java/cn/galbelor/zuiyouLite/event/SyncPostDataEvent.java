package cn.galbelor.zuiyouLite.event;

/**
 * Counts and like state of a post as its detail page loaded them (EventBus and LiveEventBus
 * "event_sync_post_data").
 */
public class SyncPostDataEvent {
    public long postId;
    public int likeCount;
    public int dislikeCount;
    public int likeState;
    public int reviewCount;
    public int shareCount;
    // 0 when not sent
    public int favorCount;
    public int playCount;

    public SyncPostDataEvent(long postId, int upCount, int downCount, int likeState, int reviewCount,
                             int shareCount, int favorCount, int playCount) {
        this.postId = postId;
        this.likeCount = upCount;
        this.dislikeCount = downCount;
        this.likeState = likeState;
        this.reviewCount = reviewCount;
        this.shareCount = shareCount;
        this.favorCount = favorCount;
        this.playCount = playCount;
    }
}
