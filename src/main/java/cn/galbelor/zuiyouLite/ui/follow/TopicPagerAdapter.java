/*
 * Supplies the two topic pages to the pager and remembers which one is on screen. getItem builds a
 * new fragment each time it is asked, followed topics at position 0 and hot topics otherwise, and
 * FragmentStatePagerAdapter saves and restores their state. The page count and the indicator
 * titles both come from TITLES, so they always match.
 */
package cn.galbelor.zuiyouLite.ui.follow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.ui.follow.hottopic.FragmentHotTopic;
import cn.galbelor.zuiyouLite.ui.follow.myfollow.FragmentMyFollowTopic;

public class TopicPagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = new String[]{"", ""};

    private FollowBaseFragment currentFragment;

    @Override
    public Fragment getItem(int position) {
        return getFragmentAt(position);
    }

    TopicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public FollowBaseFragment getFragmentAt(int position) {
        return position == 0 ? FragmentMyFollowTopic.newInstance() : FragmentHotTopic.newInstance();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    static String[] getTitles() {
        return TITLES;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof FollowBaseFragment) {
            // setPrimaryItem runs whenever the shown page settles, and recording it here lets
            // FragmentTopic reach that page's scrollable view.
            currentFragment = (FollowBaseFragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    public FollowBaseFragment getCurrentFragment() {
        return currentFragment;
    }

}
