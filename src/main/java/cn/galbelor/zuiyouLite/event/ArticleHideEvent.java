package cn.galbelor.zuiyouLite.event;

/***
 *
 * 隐藏文章
 */
public class ArticleHideEvent {
}
