/*
 * Post list adapter for a member's collected posts: it marks its holders as coming from the user
 * collection and adds clearData to empty the inherited items list.
 */
package cn.galbelor.zuiyouLite.ui.user.collection;

import android.app.Activity;

import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;

public class CollectionAdapter extends PostListAdapter {

    CollectionAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public HolderCreator.PostFromType getPostFromType() {
        return HolderCreator.PostFromType.FROM_USER_COLLECTION;
    }

    void clearData() {
        // Returns early on a null or empty list, skipping a needless full redraw.
        if (items == null || items.isEmpty()) {
            return;
        }

        items.clear();
        notifyDataSetChanged();
    }
}
