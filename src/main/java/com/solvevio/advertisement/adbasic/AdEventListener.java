/*
 * Single callback that reports an event by name, code, message and an extra string.
 */
package com.solvevio.advertisement.adbasic;

/**
 * @description: 广告事件回调
 */
public interface AdEventListener {
    public void onEvent(String eventName, int code, String msg, String extranInfo);
}
