package com.solvevio.advertisement.display;

/**
 * @description 展示层Ad各个操作回调
 */
public interface AdCallback {

    /**
     * ad加载完成
     */
    boolean onAdReady(AdData presenter);

    /**
     * 广告加载失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onAdError(int code, String msg);

    /**
     * 广告显示
     */
    void onAdShow();

    /**
     * 点击广告
     */
    void onAdClick();

    /**
     * 广告关闭
     */
    void onAdClose();

    /**
     * Called on skip; AdPresenter forwards it only when a listener is set.
     */
    void onAdSkip();
}
