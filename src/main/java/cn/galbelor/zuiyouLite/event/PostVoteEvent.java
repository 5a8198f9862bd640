/*
 * Event pairing a post id with a count; the constructor takes postId first.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 数量更新
 */
public class PostVoteEvent {
    public long postId;
    public int count;

    public PostVoteEvent(long postId, int count) {
        this.count = count;
        this.postId = postId;
    }
}
