/*
 * Event carrying the id of one post, set by its constructor.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 文章删除
 */
public class PostDeleteEvent {
    public long postId;

    public PostDeleteEvent(long postId) {
        this.postId = postId;
    }
}
