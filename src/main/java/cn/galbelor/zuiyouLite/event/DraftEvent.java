package cn.galbelor.zuiyouLite.event;

/**
 * 存稿箱更新
 */
public class DraftEvent {
}
