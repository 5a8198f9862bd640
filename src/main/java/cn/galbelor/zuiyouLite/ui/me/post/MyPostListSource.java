/*
 * Post list adapter that reports which list its posts came from, mapping the type given at
 * construction (0 own posts, 1 liked posts, 2 collections) to a HolderCreator.PostFromType.
 */
package cn.galbelor.zuiyouLite.ui.me.post;

import android.annotation.SuppressLint;
import android.app.Activity;

import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;

public class MyPostListSource extends PostListAdapter {

    private int sourceType;

    MyPostListSource(Activity activity, int type) {
        super(activity);
        sourceType = type;
    }

    @Override
    public HolderCreator.PostFromType getPostFromType() {
        return getSourceFromType();
    }

    @SuppressLint("SwitchIntDef")
    private HolderCreator.PostFromType getSourceFromType() {
        switch (sourceType) {
            case 0: {
                return HolderCreator.PostFromType.FROM_MY_POST;
            }
            case 1: {
                return HolderCreator.PostFromType.FROM_MY_LIKED_POST;
            }
            case 2: {
                return HolderCreator.PostFromType.FROM_COLLECTION;
            }
        }
        // Any other type, including 3, falls back to FROM_MY_POST.
        return HolderCreator.PostFromType.FROM_MY_POST;
    }

}
