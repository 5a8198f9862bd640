/*
 * Shows a post feed with an optional header row at adapter position 0, which holds a swiping
 * banner and a block of category tiles, both built from the partition config passed to
 * replaceData. While the header is visible, getItemViewType, bindHolder and getItem shift every
 * position down by one before using the post list, and getItemCount adds one. On bind the header
 * reads the current config, hides any part with no data, and shows the divider only when the
 * banner or the tiles actually rendered. Tapping a banner page or a tile opens a category feed, a
 * post detail or a web page by content type, then reports a view event when the tag has a
 * non-empty ename.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import skin.core.ThemeManager;
import skin.base.res.core.SkinManager;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.partition.PartitionCategoryData;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.partition.PartitionConfigJson;
import cn.galbelor.zuiyouLite.report.reporter.EventReporter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BaseViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.recommend.RecommendAdapter2;
import cn.galbelor.zuiyouLite.ui.recommend.category.CategoryItemView;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.android.flexbox.FlexboxLayout;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class PartitionAdapter extends RecommendAdapter2 {

    /**
     * Set only by replaceData; while null, isHeaderVisible is false and no header row exists.
     */
    private PartitionConfigJson config;

    PartitionAdapter(Activity activity, NavigatorTag tag) {
        super(activity, tag);
    }

    /**
     * The header holder created most recently; each creation of the header view type replaces it.
     */
    private PartitionHeadHolder headHolder;

    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // -10 is the view type getItemViewType returns for the header row, so this branch
            // builds the header instead of a post holder.
            case -10:
                headHolder = new PartitionHeadHolder(LayoutInflater.from(activity).inflate(R.layout.layout_partition_head_holder, parent, false), activity);
                return headHolder;
        }
        // Every other view type is built by HolderCreator with this adapter's post source.
        return HolderCreator.createHolder(activity, parent, viewType, getPostFromType());
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        // The header binds only from the current config and skips the parent's binding.
        if (holder instanceof PartitionHeadHolder) {
            PartitionHeadHolder headHolder = (PartitionHeadHolder) holder;
            headHolder.bind(config);
            return;
        }
        // Example: with the header shown, adapter position 3 binds the post at list index 2.
        super.bindHolder(holder, isHeaderVisible() ? position - 1 : position);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with the header shown, position 0 is the header type and position 4 asks the
        // parent for the type at index 3.
        if (isHeaderVisible()) {
            if (position == 0) {
                return -10;
            } else {
                position -= 1;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public PostItem getItem(int position) {
        if (isHeaderVisible()) {
            position -= 1;
        }
        // The bounds check also covers the header row: position 0 becomes -1 and returns null, so
        // the header has no PostItem.
        if (items == null || position >= items.size() || position < 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Example: an empty list with the header gives 1, so the header still shows alone; 5 posts
        // with the header give 6; 5 without give 5.
        return items == null || items.isEmpty() ? (isHeaderVisible() ? 1 : 0) : (items.size() + (isHeaderVisible() ? 1 : 0));
    }

    @Override
    public boolean isHeaderVisible() {
        // The header exists only when a config is present and it reports a banner or a category
        // block.
        return config != null && (config.hasBanner() || config.hasCategory());
    }

    /**
     * Replaces the contents of the list in place; null or empty data leaves it empty. The config
     * is stored before notifyDataSetChanged so the full rebind sees the new header state and item
     * count.
     */
    void replaceData(List<PostDataBean> data, PartitionConfigJson config) {
        if (items == null) {
            items = new LinkedList<>();
        }
        items.clear();
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
        }
        this.config = config;
        notifyDataSetChanged();
    }

    /**
     * Holder for the header row; it has no post, so convert and openDetail do nothing.
     */
    private class PartitionHeadHolder extends BaseViewHolder {

        private ConvenientBanner<PartitionCategoryData> banner;
        private FlexboxLayout flexLayout;
        private View divider;

        PartitionHeadHolder(View itemView, Activity activity) {
            super(itemView, activity);
            banner = (ConvenientBanner<PartitionCategoryData>) itemView.findViewById(R.id.partition_head_banner);
            flexLayout = (FlexboxLayout) itemView.findViewById(R.id.partition_head_flex);
            divider = itemView.findViewById(R.id.partition_head_divide);
            // Flex layout options are set once here and kept for every later bind.
            flexLayout.setJustifyContent(5);
            flexLayout.setFlexDirection(0);
            flexLayout.setFlexWrap(1);
        }

        /**
         * First shows or hides all three parts by whether config is null, then lets each part hide
         * itself when it has no data.
         */
        void bind(PartitionConfigJson config) {
            if (banner != null) {
                banner.setVisibility(config == null ? View.GONE : View.VISIBLE);
            }
            if (flexLayout != null) {
                flexLayout.setVisibility(config == null ? View.GONE : View.VISIBLE);
            }
            if (divider != null) {
                divider.setVisibility(config == null ? View.GONE : View.VISIBLE);
            }
            if (config == null) {
                return;
            }

            // Records whether the banner or the tiles actually rendered; it alone decides the
            // divider at the end.
            boolean value = false;
            if (config.hasBanner()) {
                value = bindBanner(config.bannerContentJson.categoryDataList);
            } else if (banner != null) {
                banner.setVisibility(View.GONE);
            }
            if (config.hasCategory()) {
                // The |= keeps a true from the banner, so the divider shows if either part
                // rendered.
                value |= bindCategories(config.categoryContentJson.categoryDataList);
            } else if (flexLayout != null) {
                flexLayout.setVisibility(View.GONE);
            }

            if (divider != null) {
                divider.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Returns true only when pages were set; a missing banner view or a null or empty list
         * returns false and leaves the banner hidden.
         */
        private boolean bindBanner(final List<PartitionCategoryData> banners) {
            if (banner == null) {
                return false;
            }
            if (banners == null || banners.isEmpty()) {
                banner.setVisibility(View.GONE);
                return false;
            }
            banner.setVisibility(View.VISIBLE);

            // Each page gets a BannerViewHolder built from the partition_banner_item layout, fed
            // in order from the banners list.
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder(View itemView) {
                    return new BannerViewHolder(itemView);
                }

                @Override
                public int getLayoutId() {
                    return R.layout.partition_banner_item;
                }
            }, banners).setPointViewVisible(true)
                    .setCurrentItem(0, true)
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The click position is checked against the same list given to
                            // setPages before it is used as an index.
                            if (position < 0 || position >= banners.size()) {
                                return;
                            }
                            PartitionCategoryData data = banners.get(position);
                            if (data == null || PartitionAdapter.this.activity == null) {
                                return;
                            }
                            // With no tag, ename is null and is passed on as it is.
                            String ename = ((PartitionAdapter.this.navigatorTag != null) ? PartitionAdapter.this.navigatorTag.ename : null);
                            // Content type 1 opens a category feed, 2 a post detail, 3 a web page;
                            // other values open nothing but are still reported. Banner posts
                            // always pass the recommend source, while tiles pass this adapter's
                            // own source.
                            switch (data.contentType) {
                                case 1:
                                    ActivityCategoryDetail.start(PartitionAdapter.this.activity, ename, data.feedStreamId, data.name);
                                    break;
                                case 2:
                                    ActivitySlideDetail.open(PartitionAdapter.this.activity, null, data.postId, HolderCreator.PostFromType.FROM_RECOMMEND.fromValue);
                                    break;
                                case 3:
                                    WebActivity.open(PartitionAdapter.this.activity, JsBridgeParams.create("", data.h5url));
                                    break;
                            }
                            // Example: ename "x" reports under "index_x" with block "banner" and
                            // the item's id; a missing or empty ename skips the report.
                            if (PartitionAdapter.this.navigatorTag != null && !TextUtils.isEmpty(PartitionAdapter.this.navigatorTag.ename)) {
                                EventReporter.reportBlockView("index_" + PartitionAdapter.this.navigatorTag.ename, "banner", data.id);
                            }
                        }
                    });
            // Only with two or more pages does the banner get indicator drawables picked by night
            // mode and auto-turning every 3000 ms; a single page stays still.
            if (banners.size() > 1) {
                final int normal = ThemeManager.getInstance().isNightMode() ? R.drawable.indicator_banner_unselect_night : R.drawable.indicator_banner_unselect;
                final int pressed = ThemeManager.getInstance().isNightMode() ? R.drawable.indicator_banner_selected_night : R.drawable.indicator_banner_selected;
                banner.setPageIndicator(new int[]{normal, pressed});
                banner.startTurning(3000L);
            }

            // Re-layout the banner shortly after binding, on the main thread
            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    // Each bind queues its own delayed refresh, so rapid rebinding queues several,
                    // each using this holder's banner field.
                    banner.requestLayout();
                    banner.notifyDataSetChanged();
                }
            }, 300L, TimeUnit.MILLISECONDS);

            return true;
        }

        /**
         * Rebuilds the tiles from scratch; returns false and hides the layout when the view or the
         * list is missing or empty.
         */
        private boolean bindCategories(List<PartitionCategoryData> categories) {
            if (flexLayout == null) {
                return false;
            }
            if (categories == null || categories.size() == 0) {
                flexLayout.setVisibility(View.GONE);
                return false;
            }

            flexLayout.setVisibility(View.VISIBLE);
            // Clearing first stops a rebind from adding a second copy of every tile.
            flexLayout.removeAllViews();
            for (PartitionCategoryData c : categories) {
                // Null entries are skipped; the method still returns true after the loop.
                if (c == null || flexLayout.getContext() == null) {
                    continue;
                }
                CategoryItemView itemView = new CategoryItemView(flexLayout.getContext());
                itemView.bind(c.name, c.bannerUrl);
                // The data is kept on the view as its tag, and the click handler reads it back
                // from the tapped view and ignores a tag of any other type.
                itemView.setTag(c);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == null || PartitionAdapter.this.activity == null) {
                            return;
                        }
                        final Object tag = v.getTag();
                        if (!(tag instanceof PartitionCategoryData)) {
                            return;
                        }
                        PartitionCategoryData data = (PartitionCategoryData) tag;
                        final String ename = ((PartitionAdapter.this.navigatorTag != null) ? PartitionAdapter.this.navigatorTag.ename : null);
                        // Same mapping as the banner, but a post opens with this adapter's
                        // getPostFromType source.
                        switch (data.contentType) {
                            case 1:
                                ActivityCategoryDetail.start(PartitionAdapter.this.activity, ename, data.feedStreamId, data.name);
                                break;
                            case 2:
                                ActivitySlideDetail.open(PartitionAdapter.this.activity, null, data.postId, PartitionAdapter.this.getPostFromType().fromValue);
                                break;
                            case 3:
                                WebActivity.open(PartitionAdapter.this.activity, JsBridgeParams.create("", data.h5url));
                                break;
                        }

                        if (PartitionAdapter.this.navigatorTag != null && !TextUtils.isEmpty(PartitionAdapter.this.navigatorTag.ename)) {
                            // Tile taps are reported under block "catalog" instead of "banner".
                            EventReporter.reportBlockView("index_" + PartitionAdapter.this.navigatorTag.ename, "catalog", data.id);
                        }
                    }
                });
                flexLayout.addView(itemView);
            }

            return true;
        }


        @Override
        protected PostDataBean convert(PostItem item) {
            return null;
        }

        @Override
        protected void openDetail(PostDataBean postDataBean) {

        }
    }

    /**
     * One holder per banner page; ConvenientBanner calls initView once for the page view and
     * updateUI for each bind.
     */
    private static class BannerViewHolder extends Holder<PartitionCategoryData> {

        private WebImageView image;

        BannerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            if (itemView != null) {
                image = (WebImageView) itemView.findViewById(R.id.banner_image);
                // The skin colour filter is applied once, when the page view is created.
                image.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
            }
        }

        @Override
        public void updateUI(PartitionCategoryData data) {
            if (image == null) {
                return;
            }
            // A null item or an empty bannerUrl shows the placeholder image instead of loading a
            // URL.
            if (data == null || TextUtils.isEmpty(data.bannerUrl)) {
                image.setImageResource(R.mipmap.image_bannar_holder);
            } else {
                image.setImageURI(data.bannerUrl);
            }
        }
    }
}
