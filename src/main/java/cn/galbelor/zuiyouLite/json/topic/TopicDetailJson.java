/*
 * Maps a topic detail response: the topic itself, its followers and follow count, paging fields,
 * and hot-list flags and timestamp. The pinned ("top_posts") and main ("list") post arrays stay as
 * raw JSONArray values. They become post items only when TopPostList or MainPostList is called,
 * and each call converts afresh through the same shared helper.
 */
package cn.galbelor.zuiyouLite.json.topic;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.post.PostListJsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TopicDetailJson {

    @JSONField(name = "list")
    public JSONArray jsonArrayPost;

    @JSONField(name = "topic")
    public TopicInfoBean topicInfoBean;

    @JSONField(name = "publish_ctypes")
    public List<Integer> publishTypes;

    @JSONField(name = "show_types")
    public List<Integer> showTypes;

    @JSONField(name = "top_posts")
    public JSONArray jsonArrayTop;

    @JSONField(name = "attedcnt")
    public long followCount;

    @JSONField(name = "posttype")
    public int postType;

    @JSONField(name = "more")
    public int more;

    @JSONField(name = "hot_type")
    public int hotType;

    @JSONField(name = "attedusers")
    public List<MemberInfoBean> memberInfoList;

    @JSONField(name = "next_cb")
    public String nextCb;

    @JSONField(name = "hotstamp")
    public long hotTime;

    @JSONField(name = "hasnewhot")
    public int hasNewHot;

    /**
     * Reads only "top_posts", so pinned posts stay separate from the MainPostList result and are
     * not merged here.
     */
    public List<PostItem> TopPostList() {
        return PostListJsonUtil.turnJsonArrayToPostList(jsonArrayTop);
    }

    public List<PostItem> MainPostList() {
        return PostListJsonUtil.turnJsonArrayToPostList(jsonArrayPost);
    }

}
