/*
 * Holds a page of posts as a raw JSONArray with offset and more values, and converts the entries
 * to PostItem objects on request through PostListJsonUtil.
 */
package cn.galbelor.zuiyouLite.json.post;

import cn.galbelor.zuiyouLite.data.PostItem;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FollowPostListJson {
    public long memberId;

    @JSONField(name = "offset")
    public String offset;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "list")
    public JSONArray jsonArray;

    public List<PostItem> postVisitableList(){
        return PostListJsonUtil.turnJsonArrayToPostList(jsonArray);
    }
}
