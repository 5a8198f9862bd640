/*
 * Carries province, city and distance strings parsed by fastjson; Serializable, so instances can
 * be written out as serialized objects.
 */
package cn.galbelor.zuiyouLite.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LocationCityWideBean implements Serializable {

    @JSONField(name = "province")
    public String  province;
    @JSONField(name = "city")
    public String  city;
    @JSONField(name = "distance")
    public String  distance;
}
