/*
 * Post list adapter for a user page that reports the list's origin from its MemberDetailType and
 * can empty its shown items.
 */
package cn.galbelor.zuiyouLite.ui.user.post;

import android.app.Activity;

import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;

public class UserPostAdapter extends PostListAdapter {

    private FragmentPostList.MemberDetailType detailType;

    UserPostAdapter(Activity activity, FragmentPostList.MemberDetailType type) {
        super(activity);

        detailType = type;
    }

    @Override
    public HolderCreator.PostFromType getPostFromType() {
        return detailType.fromType;
    }

    void clearPosts() {
        // Returns early when there are no items, avoiding a needless full redraw.
        if (items == null || items.isEmpty()) return;
        items.clear();
        notifyDataSetChanged();
    }

}
