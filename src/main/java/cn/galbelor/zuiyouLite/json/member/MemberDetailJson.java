/*
 * Maps a member profile response onto public fields that fastjson fills by key, including member
 * info, followed topics, points and a nested page of posts. The nested post page keeps its entries
 * as a raw JSONArray. They become PostItem objects only when postVisitableList is called, which
 * passes them to PostListJsonUtil.
 */
package cn.galbelor.zuiyouLite.json.member;

import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.post.PostListJsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MemberDetailJson implements Serializable {

    /**
     * A non-static inner class, so each instance belongs to an enclosing MemberDetailJson.
     */
    public class PostListInfo implements Serializable{
        @JSONField(name = "total")
        public long total;

        @JSONField(name = "more")
        public int more;

        @JSONField(name = "t")
        public long time;

        @JSONField(name = "list")
        public JSONArray postList;

        /**
         * Returns null when the list key was absent. Otherwise entries without a c_type, or with
         * one the util does not accept, are dropped.
         */
        public List<PostItem> postVisitableList(){
            return PostListJsonUtil.turnJsonArrayToPostList(postList);
        }
    }

    @JSONField(name = "member_info")
    public MemberInfoBean memberInfoBean;

    @JSONField(name = "gotlikes")
    public int likeNum;         //总获赞数

    @JSONField(name = "attedtopics")
    public long attedTopicNum;  //总关注话题数

    @JSONField(name = "postlist")
    public PostListInfo postListInfo;

    @JSONField(name = "topattedlist")
    public List<TopicInfoBean> topicInfoBeanList; //关注话题列表

    @JSONField(name = "point")
    public MemberPoint memberPoint;

    @JSONField(name = "block")
    public int block;                   //是否已拉黑
}
