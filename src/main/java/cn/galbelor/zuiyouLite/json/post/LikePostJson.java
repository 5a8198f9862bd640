/*
 * Three values that fastjson reads by key: a long liken and the int values atted and liked.
 */
package cn.galbelor.zuiyouLite.json.post;

import com.alibaba.fastjson.annotation.JSONField;

public class LikePostJson {
    @JSONField(name = "liken")
    public long liken;

    @JSONField(name = "atted")
    public int atted;

    @JSONField(name = "liked")
    public int liked;
}
