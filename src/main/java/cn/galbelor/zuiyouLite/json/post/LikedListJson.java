/*
 * Page reply keeping its "list" as a raw JSON array, with the "more" value.
 */
package cn.galbelor.zuiyouLite.json.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

public class LikedListJson {

    @JSONField(name = "list")
    public JSONArray jsonArray;

    @JSONField(name = "more")
    public int more;
}
