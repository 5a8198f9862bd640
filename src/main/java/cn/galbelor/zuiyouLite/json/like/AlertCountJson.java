/*
 * Parses a response carrying a single integer alert "count".
 */
package cn.galbelor.zuiyouLite.json.like;

import com.alibaba.fastjson.annotation.JSONField;

public class AlertCountJson {

    @JSONField(name = "count")
    public int count;
}
