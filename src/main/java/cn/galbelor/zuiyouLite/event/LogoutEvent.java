package cn.galbelor.zuiyouLite.event;

/***
 *
 * 登出
 */
public class LogoutEvent {
}
