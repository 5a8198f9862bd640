/*
 * Wraps the single "url" key of a JSON object as a Serializable field.
 */
package cn.galbelor.zuiyouLite.data.post;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class WebPageBean implements Serializable {

    @JSONField(name = "url")
    public String url;
}
