/*
 * Holds a poll attached to a post, filled from JSON through the fastjson field names, and totals
 * its votes. Both total methods use the size of the voter id list when it is present and otherwise
 * add up each option's count, and a poll with no options totals 0.
 */
package cn.galbelor.zuiyouLite.data.post;

import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class VoteInfoBean implements Serializable {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "desc")
    public String voteDesc;
    @JSONField(name = "voted_item")
    public String voteItem;
    @JSONField(name = "opt")
    public List<VoteItem> voteItems;
    @JSONField(name = "voted_mids")
    public List<Long> mIdList;

    public int getAllItemCount() {
        if (voteItems == null || voteItems.isEmpty()) {
            return 0;
        }
        if (mIdList != null) {
            return mIdList.size();
        }
        int all = 0;
        for (VoteInfoBean.VoteItem item : voteItems) {
            all += item.voteCount;
        }
        return all;
    }

    /**
     * Adds up only the first position options: counts 3, 5 and 2 with position 2 give 8, and
     * position 0 or less gives 0. A present voter id list still takes over and ignores position.
     */
    public int getAllItemCountLimitSize(int position) {
        if (voteItems == null || voteItems.isEmpty()) {
            return 0;
        }
        if (mIdList != null) {
            return mIdList.size();
        }
        int index = 0;
        int all = 0;
        for (VoteInfoBean.VoteItem item : voteItems) {
            if (index >= position) {
                break;
            }
            all += item.voteCount;
            index++;
        }
        return all;
    }

    public static class VoteItem implements Serializable {
        @JSONField(name = "id")
        public String voteId;
        @JSONField(name = "name")
        public String voteName;

        /**
         * Has no JSON name, so it stays 0 until code sets it.
         */
        public float countPercent;
        @JSONField(name = "poll")
        public List<MemberInfoBean> memberList;
        @JSONField(name = "pollcn")
        public int voteCount;
    }
}
