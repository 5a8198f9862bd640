/*
 * Event pairing a post id with a VoteInfoBean reference, stored as passed so receivers share that
 * object.
 */
package cn.galbelor.zuiyouLite.event;

import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;

public class VoteInfoUpdateEvent {
    public long postId;
    public VoteInfoBean voteInfo;

    public VoteInfoUpdateEvent(long postId, VoteInfoBean voteInfoBean) {
        this.postId = postId;
        this.voteInfo = voteInfoBean;
    }
}
