package com.solvevio.advertisement.adbasic;

import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.core.AdLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * @description: 加载接口
 */
public interface AdLoadListener {

    /**
     * 广告加载成功
     *
     * @param loader    当前加载器
     * @param caches    可展示的缓存
     * @param array     返回的数据数组
     * @param map       已经获取到的缓存数据
     */
    void onLoadSuccess(AdLoader loader, List<AdBasicInfo> caches, JSONArray array, Map<String, AdBasicInfo> map);

    /**
     * 广告加载失败
     *
     * @param loader  当前加载器
     * @param errCode  错误码
     * @param errMsg  错误信息
     */
    void onLoadFailed(AdLoader loader, int errCode, String errMsg);
}
