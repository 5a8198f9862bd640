/*
 * Event pairing a post id with an int position; the constructor takes postId first.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 文章位置
 */
public class PostPositionEvent {
    public int position;
    public long postId;

    public PostPositionEvent(long postId, int position) {
        this.postId = postId;
        this.position = position;
    }
}
