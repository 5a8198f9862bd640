/*
 * Bean for the "cdn_diagnosis" experiment, with separate enable and sample settings for image,
 * video and api.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ABCDNDiagnosis {
    @JSONField(name = "image")
    public DiagnosisData image;
    @JSONField(name = "video")
    public DiagnosisData video;
    @JSONField(name = "api")
    public DiagnosisData api;
}
