/*
 * Maps a single JSON key, ret, onto an int through fastjson.
 */
package cn.galbelor.zuiyouLite.json;

import com.alibaba.fastjson.annotation.JSONField;

public class StatisticsJson {
    @JSONField(name = "ret")
    public int ret;
}
