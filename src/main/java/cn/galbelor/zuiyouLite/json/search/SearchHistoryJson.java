/*
 * Maps a response whose "list" array holds posts, and converts that raw array into post items
 * through the shared post-list helper.
 */
package cn.galbelor.zuiyouLite.json.search;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.json.post.PostListJsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SearchHistoryJson {

    @JSONField(name = "list")
    public JSONArray jsonArray;

    /**
     * Converts anew on every call, so keep the returned list rather than calling repeatedly.
     */
    public List<PostItem> postVisitableList() {
        return PostListJsonUtil.turnJsonArrayToPostList(jsonArray);
    }
}
