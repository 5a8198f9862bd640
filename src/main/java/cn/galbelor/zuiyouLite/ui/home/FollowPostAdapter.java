/*
 * Binds post rows for the follow feed, reusing PostListAdapter's item list and view holders.
 * onBindViewHolder passes straight to bindHolder, which hands each item a fixed NavigatorTag and
 * the FROM_FOLLOW_POST source from getPostFromType.
 */
package cn.galbelor.zuiyouLite.ui.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BaseViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;

public class FollowPostAdapter extends PostListAdapter {

    FollowPostAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast means every holder the parent creates must be a BaseViewHolder; any other type
        // throws ClassCastException here.
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        // A new NavigatorTag is built on every bind; position must be a valid index into the
        // inherited items list.
        holder.bind(items.get(position), new NavigatorTag("follow_list", "关注", "recommend"), getPostFromType());
    }

    @Override
    public HolderCreator.PostFromType getPostFromType() {
        return HolderCreator.PostFromType.FROM_FOLLOW_POST;
    }
}
