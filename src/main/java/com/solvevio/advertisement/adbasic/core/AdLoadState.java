/*
 * Tracks whether a load is in flight and how many failures it has had. AdLoader marks a load as
 * loading, records each failure, asks canRetry, and resets or abandons the state when it is done.
 */
package com.solvevio.advertisement.adbasic.core;

/**
 * @description: 广告加载情况，是否失败、请求状态、成功返回状态
 */
public class AdLoadState {
    public static int DEFAULT_MAX_ATTEMPTS = 2;

    /**
     * 当前是否为加载状态
     */
    private boolean loading = false;

    /**
     * 当前请求次数
     */
    private int attempts = 0;

    /**
     * 最大拉取请求数据限制
     */
    private int maxAttempts = 2;

    public void reset() {
        loading = false;
        attempts = 0;
    }

    public boolean isLoading() {
        return loading;
    }


    public void recordAttempt() {
        attempts++;
    }

    public boolean canRetry() {
        // With maxAttempts 2: after one failure attempts is 1 and a retry is allowed; after the
        // second failure it is 2 and a retry is refused.
        return attempts < maxAttempts;
    }

    /**
     * Clears the attempts, so the next load may retry again.
     */
    public void abandon() {
        loading = false;
        attempts = 0;
    }

    public void markLoading() {
        loading = true;
    }


}
