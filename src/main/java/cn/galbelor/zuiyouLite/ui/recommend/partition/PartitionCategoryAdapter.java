/*
 * A recommendation list adapter that keeps all of the parent's behaviour but reports its posts as
 * coming from the category source.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.app.Activity;

import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.recommend.RecommendAdapter2;

public class PartitionCategoryAdapter extends RecommendAdapter2 {


    PartitionCategoryAdapter(Activity activity, NavigatorTag tag) {
        super(activity, tag);
    }

    @Override
    public HolderCreator.PostFromType getPostFromType() {
        return HolderCreator.PostFromType.FROM_CATEGORY;
    }
}
