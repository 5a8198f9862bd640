/*
 * Parses a page of likes kept as untyped Objects, so each element's shape is not fixed here;
 * memberId has no annotation.
 */
package cn.galbelor.zuiyouLite.json.like;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class LikeJson {

    public long memberId;

    @JSONField(name = "offset")
    public long offset;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "list")
    public List<Object> likeList;

}
