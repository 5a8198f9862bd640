/*
 * Parses smart-DNS config: a backoff value, httpdns entries, host lists for api, image and video
 * traffic, and a diagnosis flag.
 */
package cn.galbelor.zuiyouLite.json.config;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.List;

public class SmartDnsConfigJson {

    @JSONField(name = "backoff")
    public int backoff;

    @JSONField(name = "httpdns")
    public List<String> httpdns;

    /**
     * Each element maps string keys to lists of strings; img and video repeat this shape.
     */
    @JSONField(name = "api")
    public List<HashMap<String, List<String>>> apiHostList;

    @JSONField(name = "img")
    public List<HashMap<String, List<String>>> imageHostList;

    @JSONField(name = "video")
    public List<HashMap<String, List<String>>> videoHostList;

    /**
     * The hyphenated key cannot match a Java field name, so this annotation is required.
     */
    @JSONField(name = "diagnosis-video")
    public boolean diagnosisVideo;
}
