/*
 * Feeds a pager with two fixed pages: a like list for reviews, then one for posts. Titles come
 * from a matching static array.
 */
package cn.galbelor.zuiyouLite.ui.message.like;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.galbelor.zuiyouLite.ui.base.BaseFragment;

import java.util.LinkedList;
import java.util.List;

public class LikePagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles follow the order in which the constructor adds fragments: index 0 is reviews, index 1
     * is posts.
     */
    private static final String[] pageTitles = {"评论", "帖子"};

    private List<BaseFragment> fragments = new LinkedList<>();

    LikePagerAdapter(FragmentManager fm) {
        super(fm);
        // Both fragments are created once, here, and getItem returns these same instances each
        // time.
        fragments.add(FragmentLikeList.newInstance("review"));
        fragments.add(FragmentLikeList.newInstance("post"));
    }

    public BaseFragment getFragment(int position) {
        return null == fragments ? null : fragments.get(position);
    }

    static String[] getPageTitles() {
        return pageTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return null == fragments ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be 0 or 1 to stay inside the array.
        return pageTitles[position];
    }


}
