/*
 * Connects FragmentTopic's view fields to the views of an inflated layout and clears them again.
 * The constructor finds each view by id under source and stores it directly in the fragment's
 * package-private fields, casting wherever the field has a narrower type; a required view that is
 * missing stops binding with an exception that names the field. unbind may run only once: it drops
 * the target, nulls every field, and throws if called again.
 */
package cn.galbelor.zuiyouLite.ui.follow;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.follow.banner.TopicBannerView;
import cn.galbelor.zuiyouLite.widget.headscroll.HeaderScrollView;

public class FragmentTopic_ViewBinding implements Unbinder {
  private FragmentTopic target;

  public FragmentTopic_ViewBinding(FragmentTopic target, View source) {
    this.target = target;

    // Every field here is required, so the layout must contain all twelve ids.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.frag_follow_scroll_view, "field 'scrollView'", HeaderScrollView.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.frag_follow_banner, "field 'bannerView'", TopicBannerView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.frag_follow_viewpager, "field 'viewPager'", ViewPager.class);
    target.funBackView = Utils.findRequiredView(source, R.id.frag_follow_fun_back, "field 'funBackView'");
    target.searchView = Utils.findRequiredView(source, R.id.frag_follow_search, "field 'searchView'");
    target.shadowView = Utils.findRequiredView(source, R.id.frag_follow_shadow, "field 'shadowView'");
    target.title = Utils.findRequiredViewAsType(source, R.id.frag_follow_title, "field 'title'", TextView.class);
    target.login = Utils.findRequiredView(source, R.id.frag_follow_login, "field 'login'");
    target.webContainer = Utils.findRequiredViewAsType(source, R.id.festival_web_container, "field 'webContainer'", FrameLayout.class);
    target.festivalTitle = Utils.findRequiredViewAsType(source, R.id.festival_web_title, "field 'festivalTitle'", TextView.class);
    target.festivalBack = Utils.findRequiredView(source, R.id.festival_web_back, "field 'festivalBack'");
    target.festivalRoot = Utils.findRequiredView(source, R.id.festival_web_root, "field 'festivalRoot'");
  }

  @Override
  public void unbind() {
    FragmentTopic target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared, so a second unbind fails the check
    // above.
    this.target = null;

    // From here on FragmentTopic sees null views, which its later callbacks test for.
    target.scrollView = null;
    target.bannerView = null;
    target.viewPager = null;
    target.funBackView = null;
    target.searchView = null;
    target.shadowView = null;
    target.title = null;
    target.login = null;
    target.webContainer = null;
    target.festivalTitle = null;
    target.festivalBack = null;
    target.festivalRoot = null;
  }
}
