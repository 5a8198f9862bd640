/*
 * Wraps the vote info that fastjson reads from the vote key.
 */
package cn.galbelor.zuiyouLite.json.post;

import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

public class PostVoteJson {

    @JSONField(name = "vote")
    public VoteInfoBean voteInfoBean;
}
