/*
 * Pager adapter for a user's profile tabs. It builds four MemberTabFragment pages once in the
 * constructor and hands those same instances to the pager. It then forwards member id changes and
 * tab selection to all of them.
 */
package cn.galbelor.zuiyouLite.ui.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.galbelor.zuiyouLite.ui.user.collection.FragmentCollection;
import cn.galbelor.zuiyouLite.ui.user.comment.FragmentCommentList;
import cn.galbelor.zuiyouLite.ui.user.post.FragmentPostList;

import java.util.LinkedList;
import java.util.List;

public class UserPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab order is fixed by the constructor: posts, comments, liked posts, collection. The list is
     * never reassigned, so it is non-null after construction.
     */
    private List<MemberTabFragment> tabs = new LinkedList<>();

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment; an out-of-range position throws from LinkedList.get.
        return getTab(position);
    }

    UserPagerAdapter(FragmentManager fm, long userId) {
        super(fm);

        tabs.add(FragmentPostList.newInstance(userId, FragmentPostList.MemberDetailType.MY_POST));
        tabs.add(FragmentCommentList.newInstance(userId));
        tabs.add(FragmentPostList.newInstance(userId, FragmentPostList.MemberDetailType.MY_LIKED_POST));
        tabs.add(FragmentCollection.newInstance(userId));
    }

    public MemberTabFragment getTab(int position) {
        return tabs == null ? null : tabs.get(position);
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    void setUserId(long userId) {
        if (tabs == null || tabs.isEmpty()) {
            return;
        }

        for (MemberTabFragment tab : tabs) {
            if (tab != null) {
                tab.setMemberId(userId);
            }
        }
    }

    /**
     * Calls onPageSelected on every tab, not only the visible one; onTabUnselected mirrors this
     * with onPageDeselected.
     */
    void onTabSelected() {
        if (tabs == null || tabs.isEmpty()) {
            return;
        }

        for (MemberTabFragment tab : tabs) {
            if (tab != null) {
                tab.onPageSelected();
            }
        }
    }

    void onTabUnselected() {
        if (tabs == null || tabs.isEmpty()) {
            return;
        }

        for (MemberTabFragment tab : tabs) {
            if (tab != null) {
                tab.onPageDeselected();
            }
        }
    }
}
