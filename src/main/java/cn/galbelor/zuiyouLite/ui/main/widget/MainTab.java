/*
 * Describes one navigation tab: its title and icon resources, the Fragment class behind it, and a
 * tab view that getTabView inflates once on first call. setSelected, setActive and showBadge
 * update the child views held from that view and skip any that were never bound, so calls made
 * before getTabView change at most the flags. A title resource of 0 gives an image-only layout and
 * turns off the title, badge and icon handling.
 */
package cn.galbelor.zuiyouLite.ui.main.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.BadgeTextView;

import com.airbnb.lottie.LottieAnimationView;

public class MainTab {

    public boolean selected;//是否选中

    public int tabIndex;
    private int iconRes;
    private int titleRes;
    private String title;
    public boolean loaded;//是否已经加载过
    public boolean active;

    public Class<? extends Fragment> fragmentClass;
    private Context context;
    public View tabView;

    public View badgeView;
    public TextView titleView;
    public BadgeTextView badgeNew;
    public ImageView activeIcon;
    public LottieAnimationView animIcon;

    public MainTab(final Context context, int icon, int title, Class<? extends Fragment> fragmentClass) {
        this.iconRes = icon;
        this.titleRes = title;
        this.fragmentClass = fragmentClass;
        this.context = context;
        this.selected = false;
        this.loaded = false;
    }

    /**
     * This form leaves iconRes at 0 and fragmentClass null.
     */
    public MainTab(final Context context, int tabIndex, int tabName) {
        this.context = context;
        this.tabIndex = tabIndex;
        this.titleRes = tabName;
        this.selected = false;
        this.loaded = false;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public String getTitle() {
        // A title resource of 0 gives an empty title; otherwise the string is resolved once and
        // kept in title.
        if (titleRes == 0) {
            return "";
        } else if (TextUtils.isEmpty(title)) {
            title = context.getString(titleRes);
        }
        return title;
    }

    public View getTabView() {
        if (tabView == null) {
            if (titleRes != 0) {
                // Inflated without a parent, so the view has no layout params yet and gets them
                // below.
                tabView = LayoutInflater.from(context).inflate(R.layout.tab_item_layout, null);
                titleView = tabView.findViewById(R.id.tab_tv_text);
                badgeView = tabView.findViewById(R.id.tab_badge);
                badgeNew = tabView.findViewById(R.id.badge_new);
                animIcon = tabView.findViewById(R.id.tab_iv_anim);
                activeIcon = tabView.findViewById(R.id.tab_iv_active);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(titleRes);
                animIcon.setImageResource(iconRes);
                // An active state set before the view existed is applied here, showing either the
                // static active icon or the animated icon, never both.
                activeIcon.setVisibility(active ? View.VISIBLE : View.GONE);
                animIcon.setVisibility(active ? View.GONE : View.VISIBLE);
                if (tabView.getLayoutParams() == null) {
                    try {
                        // Width 0 with weight 1 lets the tabs in a horizontal LinearLayout share
                        // its width equally, at the navbar_height dimension; if this throws, the
                        // view keeps no params.
                        LinearLayout.LayoutParams parentParam = new LinearLayout.LayoutParams(0, (int) context.getResources().getDimension(R.dimen.navbar_height), 1);
                        parentParam.setMargins(0, 0, 0, 0);
                        tabView.setLayoutParams(parentParam);
                    } catch (Exception ex) {

                    }
                }
            } else {
                // The image-only layout binds no child views, so the view fields above stay null
                // for this tab.
                tabView = LayoutInflater.from(context).inflate(R.layout.tab_item_image_layout, null);
            }
        }

        return tabView;
    }

    public void setSelected(boolean select) {
        // A repeated value returns early; selecting a tab hides its badge.
        if (selected == select) return;
        if (badgeView != null && select) {
            badgeView.setVisibility(View.GONE);
        }
        if (titleView != null && titleRes != 0) {
            titleView.setSelected(select);
        }
        // selected is only updated past this point, so for an image-only tab, or before
        // getTabView, it keeps its old value.
        if (animIcon == null || titleRes == 0) return;
        if (select) {
            animIcon.setSelected(true);
        } else {
            animIcon.setSelected(false);
        }
        this.selected = select;
    }

    /**
     * Unlike setSelected, this stores the flag even when the views are missing, and getTabView
     * applies it later.
     */
    public void setActive(boolean active) {
        if (activeIcon != null) {
            activeIcon.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        if (animIcon != null) {
            animIcon.setVisibility(active ? View.GONE : View.VISIBLE);
        }
        this.active = active;
    }

    public void showBadge() {
        if (badgeView == null) return;
        badgeView.setVisibility(View.VISIBLE);
    }

}
