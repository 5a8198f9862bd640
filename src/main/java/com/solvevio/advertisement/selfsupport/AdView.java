package com.solvevio.advertisement.selfsupport;

import android.view.View;
import android.view.ViewGroup;

public interface AdView {

    /**
     * 渲染广告视图
     * @param container 广告容器
     * @param skipTV 广告跳过按钮
     */
    void render(ViewGroup container, View skipTV);

    /**
     * The adapter maps each of these callbacks to a listener event.
     */
    interface AdEventListener {
        /**
         * 广告关闭时回调
         */
        void onClose();

        /**
         * 广告完成时回调
         */
        void onComplete();

        /**
         * 获取广告素材完毕
         * @param adCore {@link AdView}
         */
        boolean onAdLoaded(AdView adCore);

        /**
         * 发起广告请求, 失败回调
         */
        void onFail();

        /**
         * 广告展示时回调
         */
        void onShow();

        /**
         * 广告点击时回调
         */
        void onClick();
    }
}
