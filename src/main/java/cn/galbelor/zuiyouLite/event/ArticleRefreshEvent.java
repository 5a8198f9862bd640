package cn.galbelor.zuiyouLite.event;

/***
 *
 * 操作文章
 */
public class ArticleRefreshEvent {
}
