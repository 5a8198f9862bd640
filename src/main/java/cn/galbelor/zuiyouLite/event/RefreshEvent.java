package cn.galbelor.zuiyouLite.event;

/**
 * 刷新
 */
public class RefreshEvent {
}
