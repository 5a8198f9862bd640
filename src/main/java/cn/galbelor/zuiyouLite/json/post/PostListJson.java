/*
 * Page of posts: the raw "list" array, "more", "offset" and the "t" value read into time;
 * postVisitableList converts the array through PostListJsonUtil again on every call, so callers
 * that need the list more than once should keep the result.
 */
package cn.galbelor.zuiyouLite.json.post;

import cn.galbelor.zuiyouLite.data.PostItem;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PostListJson {
    /**
     * Set by the client, like FollowPostListJson.memberId.
     */
    public long memberId;

    @JSONField(name = "list")
    public JSONArray jsonArray;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "offset")
    public long offset;

    @JSONField(name = "t")
    public long time;

    public List<PostItem> postVisitableList() {
        return PostListJsonUtil.turnJsonArrayToPostList(jsonArray);
    }
}
