/*
 * Holds one ad's basic info, its raw JSON array and a click listener, all for subclasses to fill.
 * AdPresenter passes the raw array to its fetcher, and bindView here does nothing.
 */
package com.solvevio.advertisement.display;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;

import org.json.JSONArray;

/**
 * @description: 负责Ad展示层绑定
 */
public class AdData {
    protected AdBasicInfo basicInfo = null;
    /**
     * 原始数据内容
     */
    protected JSONArray rawArray = null;
    protected View.OnClickListener clickListener = null;

    public JSONArray getRawArray() {
        return rawArray;
    }

    public AdBasicInfo getBasicInfo() {
        return basicInfo;
    }

    public void bindView(ViewGroup container, TextView button) {

    }
}
