/*
 * Builds the banner pages for a ViewPager from a list of ActivityConfigInfo entries. setItems
 * replaces the list and calls notifyDataSetChanged. Because getItemPosition answers POSITION_NONE,
 * the pager then drops every page and re-creates each one through instantiateItem. Each page shows
 * its entry's image and, when clicked, opens a screen picked by the entry's type. With no entries
 * the adapter still reports one page, which has no image and ignores clicks.
 */
package cn.galbelor.zuiyouLite.ui.follow.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import java.util.LinkedList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Starts empty, so getCount reports one placeholder page until setItems supplies data.
     */
    private List<ActivityConfigInfo> items = new LinkedList<>();

    BannerPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (items == null || items.isEmpty()) {
            return 1;
        } else {
            return items.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_banner_element, container, false);

        // The modulo keeps the index in range for positions at or past the list size; with three
        // items, position 4 maps to index 1.
        ActivityConfigInfo clickedInfo = items.isEmpty() ? null : items.get(position % items.size());

        WebImageView webImageView = view.findViewById(R.id.banner_element_image);
        if (clickedInfo != null && !TextUtils.isEmpty(clickedInfo.url)) {
            webImageView.setImageURI(clickedInfo.url);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder pages have no entry, so their clicks do nothing.
                if (clickedInfo == null) {
                    return;
                }
                // type 为活动详情
                if (clickedInfo.type == 103) {
                    // Each branch opens its screen only when the link or id it needs is present;
                    // types other than 103, 102 and 101 do nothing.
                    if (!TextUtils.isEmpty(clickedInfo.h5Url)) {
                        WebActivity.open(context, JsBridgeParams.create("", clickedInfo.h5Url));
                    }

                }
                // 进入话题详情
                else if (clickedInfo.type == 102) {

                    if (clickedInfo.tid > 0) {
                        TopicDetailActivity.open(context, clickedInfo.tid);
                    }
                }
                // 进入详情页
                else if (clickedInfo.type == 101) {

                    if (clickedInfo.pid > 0) {
                        ActivitySlideDetail.open(context, null, clickedInfo.pid, "banner");
                    }
                }

            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale after notifyDataSetChanged, so new
        // items are never left showing on old page views.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    void setItems(List<ActivityConfigInfo> activities) {

        // Null or empty input is ignored, which leaves the current entries in place rather than
        // clearing the banner.
        if (activities == null || activities.isEmpty()) {
            return;
        }

        if (items == null) {
            items = new LinkedList<>();
        }

        items.clear();
        items.addAll(activities);

        notifyDataSetChanged();

    }

}
