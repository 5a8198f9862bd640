/*
 * Fills a Toutiao feed ad row. bindCover shows the ad's first image, and bindClickViews hands the
 * row's clickable views to the Toutiao SDK, which then deals with taps. The media hooks inherited
 * for posts do nothing, since these rows have no video.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvevio.advertisement.adbasic.bean.ADImage;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.toutiao.feed.loader.TtFeedAdHolder;

import java.util.List;

/**
 * Feed row of a Toutiao native ad: its cover image; the SDK handles taps on the row.
 */
public class TTNewAdItemHolder extends SdkAdItemHolder {

    public TTNewAdItemHolder(Activity activity, ViewGroup parent) {
        super(activity, R.layout.layout_tt_ad_item, parent);
    }

    @Override
    public void bindCover(AdBasicInfo adBasicInfo, SimpleDraweeView ad_cover) {
        // Only the first image is used; with no images, or a first entry that is not an ADImage,
        // the cover is left as it was.
        Object image = adBasicInfo.images == null || adBasicInfo.images.isEmpty() ? null : adBasicInfo.images.get(0);
        if (image instanceof ADImage) {
            ad_cover.setImageURI(Uri.parse(((ADImage) image).url));
        }
    }

    @Override
    public void bindClickViews(AdBasicInfo adBasicInfo, List<View> topClickables, List<View> downloadItems) {
        // Without a TtFeedAdHolder carrying a feed ad, no views are registered, and this row sets
        // up no tap handling.
        if (!(adBasicInfo.adCore instanceof TtFeedAdHolder) || ((TtFeedAdHolder) adBasicInfo.adCore).feedAd == null) {
            return;
        }
        TTFeedAd feedAd = ((TtFeedAdHolder) adBasicInfo.adCore).feedAd;
        // Registers the whole row as the container and passes topClickables and downloadItems as
        // the SDK's two click lists. The callbacks below are empty, so the row takes no action of
        // its own on click or show.
        feedAd.registerViewForInteraction((ViewGroup) itemView, topClickables, downloadItems, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
    }

    @Override
    public View getMediaView() {
        // media_container is the view returned as the row's media area.
        return media_container;
    }

    /** The cover comes from the ad itself, in bindCover; these rows have no video to play. */
    @Override
    public void bindImage(PostDataBean bean) {
    }

    @Override
    public void loadMedia(PostDataBean item, boolean forcePlay) {
    }

    @Override
    public void stopMedia(PostDataBean item) {
    }
}
