/*
 * Event wrapping one post id in a public, mutable field.
 */
package cn.galbelor.zuiyouLite.event;

/***
 * 文章id
 */
public class PostIdEvent {
    public long postId;

    public PostIdEvent(long postId) {
        this.postId = postId;
    }
}
