package cn.galbelor.zuiyouLite.event;

/*
 * 删除评论
 */
public class CommentDeleteEvent {
}
