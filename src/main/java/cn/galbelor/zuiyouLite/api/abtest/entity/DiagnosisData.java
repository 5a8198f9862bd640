/*
 * Per-type settings: enable must be 1 to count as on, and sample is the rate per 100 calls.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DiagnosisData {
    @JSONField(name = "enable")
    public int enable;
    @JSONField(name = "sample")
    public int sample;
}
