/*
 * Parses a response carrying a single integer like "count".
 */
package cn.galbelor.zuiyouLite.json.like;

import com.alibaba.fastjson.annotation.JSONField;

public class LikeCountJson {

    @JSONField(name = "count")
    public int count;
}
