/*
 * Adapter for the recommend feed. It binds each row with navigatorTag and the FROM_RECOMMEND
 * source, and fills each ad placeholder once, the first time getItemViewType meets it. Type-20
 * ads' TTFeedAd objects are collected in a BoundedCache, which is emptied on construction and
 * whenever the list is replaced. Attach and detach events first go to PostListAdapter, then SDK ad
 * rows are told to report an impression or that they were hidden. collectGodReviews gathers the
 * first pinned comment of each visible post, at most once per post.
 */
package cn.galbelor.zuiyouLite.ui.recommend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.zuiyouLite.ad.AdLoader;
import cn.galbelor.zuiyouLite.ad.BoundedCache;
import cn.galbelor.zuiyouLite.ad.newTTAd.AdVisitableInfo;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BaseViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.SdkAdItemHolder;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.solvevio.advertisement.toutiao.feed.loader.TtFeedAdHolder;

import java.util.LinkedList;
import java.util.List;

public class RecommendAdapter2 extends PostListAdapter {
    /**
     * Filled by cacheAdCore from getItemViewType; setItems and the constructor clear it.
     */
    private BoundedCache<TTFeedAd> adCache = new BoundedCache<>();
    protected NavigatorTag navigatorTag;

    /**
     * The cast assumes every holder this adapter creates extends BaseViewHolder.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachSdkAd((BaseViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachSdkAd((BaseViewHolder) holder);
    }


    public RecommendAdapter2(Activity activity, NavigatorTag navigatorTag) {
        super(activity);
        this.navigatorTag = navigatorTag;
        adCache.clear();
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        // The position is used directly as an index into items.
        holder.bind(items.get(position), navigatorTag, getPostFromType());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((BaseViewHolder) viewHolder, i);
    }

    @Override
    public HolderCreator.PostFromType getPostFromType() {
        return HolderCreator.PostFromType.FROM_RECOMMEND;
    }

    /**
     * 删除第一条topicId与给定id相同的数据
     */
    public void removeByTopicId(long tOpicId) {
        if (items == null || items.isEmpty()) return;
        for (int i = 0; i < items.size(); i++) {
            PostItem postBean = items.get(i);
            if (postBean.getTopicId() == tOpicId) {
                // Only the first match is removed. The item leaves the list before the notify, so
                // the adapter count already matches when RecyclerView reacts; the row sits below
                // the header when one is shown.
                items.remove(i);
                notifyItemRemoved(toAdapterPosition(i));
                return;
            }
        }
    }

    /**
     * Returns null for an empty list or a reversed range; otherwise it returns a list that may be
     * empty. The range is clamped to the list: first=-1 and last=10 with 6 items scan 0 to 5.
     */
    List<CommentBean> collectGodReviews(int firstVisiblePosition, int lastVisiblePosition) {
        if (items == null || items.isEmpty() || firstVisiblePosition > lastVisiblePosition) {
            return null;
        }

        List<CommentBean> isVisible = new LinkedList<>();

        if (firstVisiblePosition < 0) firstVisiblePosition = 0;
        if (lastVisiblePosition >= items.size()) lastVisiblePosition = items.size() - 1;
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {

            PostItem postItem = items.get(i);
            if (postItem == null || !(postItem instanceof PostDataBean))
                continue;

            PostDataBean postDataBean = (PostDataBean) postItem;
            if (postDataBean.hasReport)
                continue;

            //置顶评论上报
            if (postDataBean.godReviews != null && !postDataBean.godReviews.isEmpty()) {
                // Marks the post so later calls skip it. Posts without god reviews stay unmarked
                // and are checked again later.
                postDataBean.hasReport = true;
                CommentBean gr = postDataBean.godReviews.get(0);
                // Copies the post's review count onto the reported comment.
                gr.postReviewCount = postDataBean.reviewCount;
                isVisible.add(gr);
            }
        }

        return isVisible;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) != null) {
            PostItem postItem = items.get(position);
            int localPostType = postItem.localPostType();

            // 广告条目：首次出现时填充广告数据，并缓存其中的头条广告
            if (localPostType == 20 ||
                    localPostType == 21 ||
                    localPostType == 23
            ) {
                // Items of these three types are assumed to implement AdVisitableInfo.
                AdVisitableInfo visitableInfo = (AdVisitableInfo) postItem;
                // The filled flag makes AdLoader fill the "feed" slot only once per item. Caching
                // below runs on every call.
                if (!visitableInfo.isFilled()) {
                    AdLoader.fillPlaceholder(visitableInfo, "feed");
                    visitableInfo.setFilled();
                }
                cacheAdCore(visitableInfo);
            }
        }
        return items.get(position).localPostType();
    }

    /**
     * 话题被删除通知
     */
    public void onTopicRemoved(long topicId) {
        if (this.items == null || this.items.isEmpty()) {
            return;
        }

        // blockTopic comes from PostListAdapter and runs only when the list has items.
        blockTopic(topicId);
    }

    /*
     * 缓存广告数据
     */
    private void cacheAdCore(AdVisitableInfo visitableInfo) {
        try {
            // Only type-20 items with basic ad info are cached, and their adCore must be a
            // TtFeedAdHolder.
            if (visitableInfo.localPostType() == 20 && visitableInfo.getAdBasicInfo() != null) {
                TTFeedAd ttFeedAd = ((TtFeedAdHolder) visitableInfo.getAdBasicInfo().adCore).feedAd;
                if (ttFeedAd != null) {
                    adCache.push(ttFeedAd);
                }
            }
        } catch (Exception e) {
            // 忽略广告数据解析异常
        }
    }


    /**
     * 设置列表数据
     */
    @Override
    public void setItems(List<PostItem> data, boolean trimDuplicates) {
        super.setItems(data, trimDuplicates);
        // Cleared after the new list is set, so ads from the old list are not kept.
        adCache.clear();
    }

    public void attachSdkAd(BaseViewHolder holder) {
        // The superclass handler runs before the SDK ad impression is reported.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof SdkAdItemHolder) {
            ((SdkAdItemHolder) holder).reportImpression();
        }
    }

    public void detachSdkAd(BaseViewHolder holder) {
        // The superclass handler runs before the SDK ad is told it is hidden.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof SdkAdItemHolder) {
            ((SdkAdItemHolder) holder).onItemHidden();
        }

    }
}
