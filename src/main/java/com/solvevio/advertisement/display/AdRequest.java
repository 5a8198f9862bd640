/*
 * Abstract base for business-side ad requests. It holds a placement id and a retry limit set by
 * callers, and subclasses must handle errors, a successful load and an exposure.
 */
package com.solvevio.advertisement.display;

import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;

/**
 * @description: 业务层Ad信息加载
 */
public abstract class AdRequest {
    protected String placementId = "";
    /**
     * Stays 0 until setRetryLimit is called.
     */
    protected int retryLimit = 0;

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public abstract void onError(int requestType, int errCode, String errMsg);

    public abstract void onSuccess(AdBasicInfo basicInfo);

    public abstract void onExpose(AdBasicInfo basicInfo);
}
