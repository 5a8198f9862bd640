/*
 * Event carrying a post id, an int type and a success flag; constructor order is id, type,
 * success.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 文章状态
 */
public class PostStatusEvent {
    public long postId;
    public boolean success;
    public int type;

    public PostStatusEvent(long postId, int type, boolean success) {
        this.postId = postId;
        this.type = type;
        this.success = success;
    }
}
