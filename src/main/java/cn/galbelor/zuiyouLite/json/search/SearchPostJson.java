/*
 * Page of posts held as a raw "list" array with "more" and "next_cb"; postVisitableList converts
 * the array into post items through PostListJsonUtil each time it is called.
 */
package cn.galbelor.zuiyouLite.json.search;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.json.post.PostListJsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SearchPostJson {

    @JSONField(name = "list")
    public JSONArray jsonArray;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "next_cb")
    public String nextCB;

    public List<PostItem> postVisitableList() {
        return PostListJsonUtil.turnJsonArrayToPostList(jsonArray);
    }
}
