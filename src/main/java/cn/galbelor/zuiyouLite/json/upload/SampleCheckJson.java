/*
 * Maps the boolean "issame" flag of a sample check response.
 */
package cn.galbelor.zuiyouLite.json.upload;

import com.alibaba.fastjson.annotation.JSONField;

public class SampleCheckJson {

    @JSONField(name = "issame")
    public boolean issame;
}
