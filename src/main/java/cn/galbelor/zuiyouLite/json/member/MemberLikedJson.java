/*
 * Page of posts kept as a raw JSON "list" array with the "more" and "next_cb" values;
 * postVisitableList turns the array into post items through PostListJsonUtil on every call, with
 * no caching.
 */
package cn.galbelor.zuiyouLite.json.member;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.json.post.PostListJsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MemberLikedJson {
    /**
     * Set by the client.
     */
    public long memberId;

    @JSONField(name = "list")
    public JSONArray jsonArray;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "next_cb")
    public String nextCb;

    public List<PostItem> postVisitableList() {
        return PostListJsonUtil.turnJsonArrayToPostList(jsonArray);
    }
}
