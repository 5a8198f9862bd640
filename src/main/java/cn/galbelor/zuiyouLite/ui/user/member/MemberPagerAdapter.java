/*
 * Supplies the four tabs of a member's profile pager, all scoped to one memberId: posts, comments,
 * liked posts and collection. getItem builds a fresh fragment through createFragment. getFragment
 * and getUserFragment instead look up the instance the base adapter already holds, so callers can
 * reach the live tab.
 */
package cn.galbelor.zuiyouLite.ui.user.member;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.galbelor.zuiyouLite.ui.base.BaseFragmentPagerAdapter;
import cn.galbelor.zuiyouLite.ui.user.MemberTabFragment;
import cn.galbelor.zuiyouLite.ui.user.collection.FragmentCollection;
import cn.galbelor.zuiyouLite.ui.user.comment.FragmentCommentList;
import cn.galbelor.zuiyouLite.ui.user.post.FragmentPostList;

public class MemberPagerAdapter extends BaseFragmentPagerAdapter {

    private long memberId;

    MemberPagerAdapter(FragmentManager fm, long memberId) {
        super(fm);
        this.memberId = memberId;
    }

    @Override
    public Fragment getFragment(int position) {
        return getUserFragment(position);
    }

    @Override
    public int getCount() {
        // Must match the cases in createFragment; any position past them makes getItem return
        // null.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    /**
     *  创建 Fragment
     */
    public MemberTabFragment createFragment(int position) {
        MemberTabFragment fragment = null;
        // Position fixes tab order: 0 own posts, 1 comments, 2 liked posts, 3 collection; any
        // other position yields null.
        switch (position) {
            case 0:
                fragment = FragmentPostList.newInstance(memberId, FragmentPostList.MemberDetailType.MEMBER_POST);
                break;
            case 1:
                fragment = FragmentCommentList.newInstance(memberId);
                break;
            case 2:
                fragment = FragmentPostList.newInstance(memberId, FragmentPostList.MemberDetailType.MEMBER_LIKED_POST);
                break;
            case 3:
                fragment = FragmentCollection.newInstance(memberId);
                break;
            default:
                break;
        }
        return fragment;
    }

    public MemberTabFragment getUserFragment(int position) {
        Fragment fragment = super.getFragment(position);
        // Null when the base adapter holds no fragment for the position or the one it holds is not
        // a MemberTabFragment.
        return fragment instanceof MemberTabFragment ? (MemberTabFragment) fragment : null;
    }
}
