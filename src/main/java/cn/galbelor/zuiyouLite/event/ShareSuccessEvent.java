package cn.galbelor.zuiyouLite.event;

/***
 *
 * 分享成功
 */
public class ShareSuccessEvent {
}
