/*
 * Maps each NavigatorTag to a feed fragment by its type: follow, recommend and partition each get
 * their own fragment class. Any other type, or a position outside the list, gets a recommend
 * fragment for the default "all" tag. The tags list is the caller's own, not a copy.
 * setPrimaryItem records the visible fragment so FragmentHome can refresh it.
 */
package cn.galbelor.zuiyouLite.ui.home;

import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.ui.recommend.FragmentRecommend;
import cn.galbelor.zuiyouLite.ui.recommend.partition.FragmentPartition;

import java.util.List;

class HomePagerAdapter extends FragmentPagerAdapter {

    private List<NavigatorTag> tags;
    private Fragment primaryFragment;

    HomePagerAdapter(FragmentManager fm, List<NavigatorTag> tags) {
        super(fm);
        this.tags = tags;
    }

    @Override
    public Parcelable saveState() {
        // Returns no saved state for the pager.
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, ClassLoader loader) {
        try {
            // Uses this adapter's class loader in place of the one passed in, and ignores any
            // exception raised while restoring.
            super.restoreState(state, getClass().getClassLoader());
        } catch (Exception ignore) {
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (tags == null || tags.size() <= position || position < 0)
            return FragmentRecommend.newInstance(new NavigatorTag("all", "推荐", "recommend"));
        NavigatorTag tag = tags.get(position);

        // Matching ignores case, so "Follow" or "FOLLOW" also map to the follow feed.
        if ("follow".equalsIgnoreCase(tag.type)) {
            return FragmentFollowPost.newInstance();
        } else if ("recommend".equalsIgnoreCase(tag.type)) {
            return FragmentRecommend.newInstance(tag);
        } else if ("partition".equalsIgnoreCase(tag.type)) {
            return FragmentPartition.newInstance(tag);
        } else {
            return FragmentRecommend.newInstance(new NavigatorTag("all", "推荐", "recommend"));
        }

    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null for a position at or beyond the end of the list.
        return tags == null || position >= tags.size() ? null : tags.get(position).name;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only the three known feed types replace primaryFragment; any other non-null object
        // leaves the earlier value in place.
        if (object == null) primaryFragment = null;
        else if (object instanceof FragmentRecommend || object instanceof FragmentFollowPost
                || object instanceof FragmentPartition) {
            primaryFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    Fragment getPrimaryFragment() {
        return primaryFragment;
    }
}
