/*
 * Feeds a ViewPager with banner pages built from ActivityConfigInfo entries. setItems replaces the
 * list and calls notifyDataSetChanged. Because getItemPosition answers POSITION_NONE, every live
 * page is then destroyed and rebuilt by instantiateItem from the new list. Each page shows its
 * entry's image and, on tap, opens a screen chosen by the entry's type.
 */
package cn.galbelor.zuiyouLite.ui.user.member;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.topic.TopicDetailActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import cn.melsania.jsbridge.JsBridgeParams;

import java.util.LinkedList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ActivityConfigInfo> items = new LinkedList<>();

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Zero when the list is null or empty; otherwise one page per entry.
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_profile_banner_element, container, false);
        // The modulo maps any position back into the list, e.g. with 3 entries position 4 reads
        // entry 1. An empty list gives null, which means a page with no image and a click that
        // does nothing.
        ActivityConfigInfo info = items.isEmpty() ? null : items.get(position % items.size());
        WebImageView imageView = view.findViewById(R.id.profile_banner_image);
        if (info != null) {
            if (!TextUtils.isEmpty(info.url)) {
                imageView.setImageURI(info.url);
            }
        }

        final ActivityConfigInfo config = info;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config == null) return;
                // Type 101 opens a post detail by pid, 102 a topic by tid and 103 a web page at
                // h5Url. Each needs its id above zero or a non-empty URL, and any other type
                // ignores the tap.
                switch (config.type) {
                    case 101:
                        if (config.pid > 0) {
                            ActivitySlideDetail.open(context, null, config.pid, "banner");
                        }
                        break;
                    case 102:
                        if (config.tid > 0) {
                            TopicDetailActivity.open(context, config.tid);
                        }
                        break;
                    case 103:
                        if (!TextUtils.isEmpty(config.h5Url)) {
                            JsBridgeParams params = JsBridgeParams.create("", config.h5Url);
                            WebActivity.open(context, params);
                        }
                        break;
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and recreate every page after notifyDataSetChanged, so pages never
        // keep showing entries from an earlier list.
        return POSITION_NONE;
    }

    public void setItems(List<ActivityConfigInfo> list) {
        // A null or empty list is ignored, so the previous banners stay on screen rather than
        // being cleared.
        if (list == null || list.isEmpty()) return;
        if (items == null) {
            items = new LinkedList<>();
        }
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
