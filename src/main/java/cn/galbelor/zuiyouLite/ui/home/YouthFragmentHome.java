/*
 * Variant of FragmentHome with its own layout and a single recommend tag. All lifecycle, pager and
 * event handling is inherited, so replacing tags in initTags gives one page.
 */
package cn.galbelor.zuiyouLite.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;

import java.util.LinkedList;

public class YouthFragmentHome extends FragmentHome {


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.youth_fragment_home, container, false);
    }

    @Override
    void initTags() {
        tags = new LinkedList<>();
        // With one tag, index 0 is the recommend feed, not the follow feed it is in FragmentHome.
        tags.add(new NavigatorTag("all", "推荐", "recommend"));
    }
}
