/*
 * Recommend feed adapter that can insert a configured header row above the posts. At construction
 * it reads a FeedFlowHeader from cached config, and the header is shown only when that config
 * exists. When the header is shown, getItemViewType, bindHolder and getItem all shift positions
 * down by one. The header's three buttons either open a web page or open a post, depending on each
 * button's cType.
 */
package cn.galbelor.zuiyouLite.ui.recommend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.config.FeedFlowHeader;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BaseViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;

import java.util.List;

public class RecommendAdapter extends RecommendAdapter2 {

    private boolean headerVisible = false;
    /**
     * Field initializers run before the constructor body that follows super(), so feedHeader is
     * already loaded when headerVisible is computed.
     */
    private FeedFlowHeader feedHeader = CacheConfig.getConfigManager().getFeedFlowHeader();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder, which returns
        // BaseViewHolder subclasses.
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    RecommendAdapter(Activity activity, NavigatorTag navigatorTag) {
        super(activity, navigatorTag);
        headerVisible = feedHeader != null;
    }

    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // -10 is the header view type that getItemViewType returns for position 0.
        if (viewType == -10) {
            return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_index_header_view, parent, false));
        }
        // All other types are built by HolderCreator, using this adapter's post-source type.
        return HolderCreator.createHolder(activity, parent, viewType, getPostFromType());
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
            return;
        }
        // Converts an adapter position to a data index: with the header shown, adapter position 3
        // binds post index 2.
        super.bindHolder(holder, isHeaderVisible() ? position - 1 : position);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderVisible()) {
            // Position 0 is reserved for the header. Later positions are decremented before the
            // base class maps them to post types.
            if (position == 0) {
                return -10;
            }
            position--;
        }
        return super.getItemViewType(position);
    }

    @Override
    public PostItem getItem(int pos) {
        // The header row maps to pos -1, so getItem returns null for it, as it does for any other
        // out-of-range position.
        if (isHeaderVisible()) {
            pos--;
        }
        if (items == null || pos >= items.size() || pos < 0) {
            return null;
        }
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        // An empty post list yields 0 rows, so the header never appears alone. With 10 posts and a
        // header, the count is 11.
        return items == null || items.isEmpty() ? 0 : items.size() + (isHeaderVisible() ? 1 : 0);
    }

    @Override
    public boolean isHeaderVisible() {
        return headerVisible;
    }

    @Override
    public void setItems(List<PostItem> list, boolean replaceAll) {
        super.setItems(list, replaceAll);
    }

    @Override
    public void appendItems(List<PostItem> items) {
        super.appendItems(items);
    }

    /**
     * The header has no post, so it passes null to the base holder, convert returns null, and
     * openDetail does nothing.
     */
    private class HeaderViewHolder extends BaseViewHolder {
        private View headerRoot;
        private TextView titleMain;
        private TextView titleSub;
        private TextView buttonA;
        private TextView buttonB;
        private TextView buttonC;
        private View clickA;
        private View clickB;
        private View clickC;

        HeaderViewHolder(View itemView) {
            super(itemView, null);
            headerRoot = itemView.findViewById(R.id.originHeader);
            titleMain = itemView.findViewById(R.id.header_title_main);
            titleSub = itemView.findViewById(R.id.header_title_sub);
            buttonA = itemView.findViewById(R.id.header_button_a);
            buttonB = itemView.findViewById(R.id.header_button_b);
            buttonC = itemView.findViewById(R.id.header_button_c);
            clickA = itemView.findViewById(R.id.header_click_a);
            clickB = itemView.findViewById(R.id.header_click_b);
            clickC = itemView.findViewById(R.id.header_click_c);
        }

        void bind() {
            // Hides the header view when no config is present, instead of reading fields from a
            // null object.
            if (feedHeader == null) {
                headerRoot.setVisibility(View.GONE);
                return;
            }
            headerRoot.setVisibility(View.VISIBLE);
            titleMain.setText(feedHeader.mainTitle);
            titleSub.setText(feedHeader.subTitle);
            buttonA.setText(feedHeader.buttonA.text);
            buttonB.setText(feedHeader.buttonB.text);
            buttonC.setText(feedHeader.buttonC.text);
            // Listeners are reset on every bind. cType 0 opens the button's url, cType 1 opens its
            // postId, and any other value does nothing. The same rule applies to buttons B and C.
            clickA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (feedHeader.buttonA.cType) {
                        case 0:
                            openUrl(feedHeader.buttonA.url);
                            break;
                        case 1:
                            openPost(feedHeader.buttonA.postId);
                            break;
                    }
                }
            });
            clickB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (feedHeader.buttonB.cType) {
                        case 0:
                            openUrl(feedHeader.buttonB.url);
                            break;
                        case 1:
                            openPost(feedHeader.buttonB.postId);
                            break;
                    }
                }
            });
            clickC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (feedHeader.buttonC.cType) {
                        case 0:
                            openUrl(feedHeader.buttonC.url);
                            break;
                        case 1:
                            openPost(feedHeader.buttonC.postId);
                            break;
                    }
                }
            });
        }

        private void openUrl(String url) {
            // The JsBridgeParams built from the url are what WebActivity opens.
            WebActivity.open(RecommendAdapter.this.activity, JsBridgeParams.create(null, url));
        }

        private void openPost(long id) {
            // Opens the post by id, tagged with the FROM_RECOMMEND source value.
            ActivitySlideDetail.open(RecommendAdapter.this.activity, null, id, HolderCreator.PostFromType.FROM_RECOMMEND.fromValue);
        }

        @Override
        protected PostDataBean convert(PostItem postItem) {
            return null;
        }

        @Override
        protected void openDetail(PostDataBean dataBean) {
        }
    }

}
