/*
 * Base list row for feed ads from outside networks and self-served ads. convert reports a stock
 * event for the item. When the item carries an ad with a core object, it binds the title,
 * advertiser name, icon, dislike menu, click targets, cover and download button, and fills like
 * counts. Any other item collapses the row to zero size and returns null. The bound ad is held
 * only weakly in adInfoRef, which the impression, view-impression and dwell-time reporters read
 * later. isBoundTo lets subclasses check whether a callback still belongs to this recycled row.
 * Subclasses supply bindCover and bindClickViews.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.ad.newTTAd.AdVisitableInfo;
import cn.galbelor.zuiyouLite.ad.tracking.AdReporter;
import cn.galbelor.zuiyouLite.ad.tracking.AdTrackerFactory;
import cn.galbelor.zuiyouLite.api.ad.AdApi;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.MidEvent;
import cn.galbelor.zuiyouLite.ui.postlist.weight.AdPostUpDownView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.popup.TediumDialog;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.advertisement.adbasic.bean.ADImage;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.solvevio.advertisement.selfsupport.adbasic.implSelf.SelfFeedAdWrap;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class SdkAdItemHolder extends PostViewHolder {

    @BindView(R.id.ad_container)
    View ad_container;
    @BindView(R.id.ad_cover)
    SimpleDraweeView ad_cover;
    @BindView(R.id.avatar)
    WebImageView avatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.ad_title)
    TextView ad_title;
    @BindView(R.id.tedium)
    ImageView tedium;
    @BindView(R.id.member_container)
    RelativeLayout memberCOntainer;
    @BindView(R.id.upanddown)
    AdPostUpDownView upanddown;
    @BindView(R.id.download)
    TextView download;

    @BindView(R.id.media_container)
    View media_container;
    @BindView(R.id.container)
    View container;

    @BindView(R.id.download_layout)
    View downloadLayout;
    @BindView(R.id.download_layout_button_downlaod)
    View downloadLayoutButtonDownload;
    @BindView(R.id.download_layout_button_next)
    View downloadLayoutButtonNext;
    @BindView(R.id.download_layout_button_text)
    TextView downloadLayoutButtonText;

    @BindView(R.id.downloading_layout)
    View downloadingLayout;
    @BindView(R.id.downloading_layout_button_text)
    TextView downloadingLayoutButtonText;

    @BindView(R.id.download_main_layout)
    View downloadMainLayout;

    /**
     * Held weakly so the row does not keep an ad alive after the list drops it; every reader must
     * handle get() returning null.
     */
    private WeakReference<AdBasicInfo> adInfoRef;
    /**
     * Set only when a view impression is sent through a tracker; reset to 0 once the dwell event
     * fires, and 0 means no measurement is pending.
     */
    private long lastImpressionTime;
    /**
     * Makes reportDwellTime fire at most once per bound ad; convert resets it when a new ad is
     * bound.
     */
    private boolean reported;
    /**
     * Minimum time in milliseconds between the view impression and the dwell report.
     */
    private final int viewDelayMs = 1000;

    public SdkAdItemHolder(Activity activity, int layout, ViewGroup parent) {
        // Inflated without attaching to parent, as RecyclerView requires; the layout params still
        // come from the parent, which setItemShown relies on.
        super(LayoutInflater.from(activity).inflate(layout, parent, false), activity);
        reported = false;
        applySkinColors();
    }

    /**
     * Tints the avatar and dislike icon with skin colours, sets the cover placeholder, and uses
     * the skin cover colour as foreground when the media container is a FrameLayout.
     */
    private void applySkinColors() {
        skin.base.res.core.SkinManager manager = skin.base.res.core.SkinManager.getInstance();
        avatar.setColorFilter(manager.getColor(R.color.layer_cover_skin_model));
        tedium.setColorFilter(manager.getColor(R.color.layer_cover_skin_model_icon));
        ad_cover.getHierarchy().setPlaceholderImage(skin.base.res.core.SkinManager.getInstance().getDrawable(R.color.image_placeholder));
        if (media_container instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) media_container;
            frameLayout.setForeground(manager.getDrawable(R.color.layer_cover_skin_model));
        }
    }

    @Override
    protected void openDetail(PostDataBean postDataBean) {
    }

    @Override
    protected PostDataBean convert(PostItem data) {
        // Any exception during binding skips to the code after the catch, which hides the row and
        // returns null.
        try {
            if (data instanceof AdVisitableInfo) {
                AdVisitableInfo adVisitableInfo = (AdVisitableInfo) data;
                if (adVisitableInfo != null && adVisitableInfo.getAdBasicInfo() != null && adVisitableInfo.getAdBasicInfo().extra != null) {
                    // The stock event goes out whenever the ad has extra data, even if the ad is
                    // rejected below for lacking an adCore.
                    AdReporter.getInstance().reportAdEvent("ad_stock", "feed", 0L, 0, "", adVisitableInfo.getAdBasicInfo().extra, adVisitableInfo.getAdBasicInfo().adActionsLimit);
                }
                // The row is made visible before the adCore check and hidden again if no usable ad
                // is found.
                setItemShown(true);
                AdBasicInfo adBasicInfo = null;
                if (data instanceof AdVisitableInfo) {
                    AdVisitableInfo adVisitableInfo2 = (AdVisitableInfo) data;
                    if (adVisitableInfo2 != null && adVisitableInfo2.getAdBasicInfo() != null && adVisitableInfo2.getAdBasicInfo().adCore != null) {
                        adBasicInfo = adVisitableInfo2.getAdBasicInfo();
                    }
                }
                if (adBasicInfo != null) {
                    adInfoRef = new WeakReference<>(adBasicInfo);
                    bindAdText(adBasicInfo);
                    setupDislikeMenu(data, adBasicInfo);
                    bindClickViews(adBasicInfo, collectTopViews(), collectDownloadViews());
                    bindCover(adBasicInfo, ad_cover); // abstract
                    updateDownloadLayout();
                    // Display counts come from the ad's hash code: for hashCode 123456 the first
                    // count is 10000 + 3456 = 13456 and the second is 50 + 6 = 56. The stored
                    // likeStatus is passed in, so a rebind keeps the user's choice.
                    upanddown.setCounts(10000 + adBasicInfo.hashCode() % 40000, 50 + adBasicInfo.hashCode() % 150, ((AdVisitableInfo) data).likeStatus);
                    // Writes the new like state back onto the list item, which is what carries it
                    // across rebinds.
                    upanddown.setOnAdPostUpDownView(new AdPostUpDownView.OnStateChangeListener() {
                        @Override
                        public void onStateChanged(int state) {
                            ((AdVisitableInfo) data).likeStatus = state;
                        }
                    });
                    // A newly bound ad gets a fresh chance at the dwell report.
                    reported = false;
                    return (AdVisitableInfo) data;
                } else {
                    setItemShown(false);
                    return null;
                }
            } else {
                setItemShown(false);
                return null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Reached only when binding threw; an item that is also an AdBasicInfo has its adCore
        // cleared.
        setItemShown(false);
        if (data != null && data instanceof AdBasicInfo) {
            AdBasicInfo adBasicInfo = (AdBasicInfo) data;
            adBasicInfo.adCore = null;
        }
        return null;
    }

    void updateDownloadLayout() {
        // There are three layouts. The BDNewAdItemHolder subclass gets the classic container
        // without the download text. When the new button style is configured, the main download
        // layout is shown idle, with the next arrow instead of the download icon. Otherwise the
        // classic container is shown with its download text.
        if (this instanceof BDNewAdItemHolder) {
            downloadMainLayout.setVisibility(View.GONE);
            ad_container.setVisibility(View.VISIBLE);
            download.setVisibility(View.GONE);
        } else if (AdConfigManager.getInstance().isNewButtonStyle()) {
            downloadMainLayout.setVisibility(View.VISIBLE);
            ad_container.setVisibility(View.GONE);

            downloadLayout.setVisibility(View.VISIBLE);
            downloadingLayout.setVisibility(View.GONE);
            downloadLayoutButtonDownload.setVisibility(View.GONE);
            downloadLayoutButtonNext.setVisibility(View.VISIBLE);
        } else {

            downloadMainLayout.setVisibility(View.GONE);
            ad_container.setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
        }
    }

    void showDownloadingState() {
        // Switches the new-style layout from idle to downloading once; further calls do nothing
        // while the downloading layout is visible.
        if (downloadingLayout.getVisibility() != View.VISIBLE) {
            downloadLayout.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses load the ad's cover into the given view; convert calls this after the text, menu
     * and click bindings.
     */
    public abstract void bindCover(AdBasicInfo adBasicInfo, SimpleDraweeView ad_cover);

    private void bindAdText(AdBasicInfo adBasicInfo) {
        if ((adBasicInfo == null)) {
            return;
        }
        AdBasicInfo info = adBasicInfo;
        // An empty title hides the view instead of leaving text from a recycled row.
        if (TextUtils.isEmpty(info.title)) {
            ad_title.setVisibility(View.GONE);
        } else {
            ad_title.setVisibility(View.VISIBLE);
            ad_title.setText(info.title);
        }
        //广告item显示广告主和广告标签
        String desc = TextUtils.isEmpty(info.source) ? "瑟瑟发抖广告狗" : info.source;
        name.setText(desc);
        ADImage icon = info.icon;
        // The avatar is reloaded only when the icon has a URL; the request goes through Fresco
        // with the ad placeholder and a square aspect ratio.
        if (icon != null && !TextUtils.isEmpty(icon.url)) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(icon.url)).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
            GenericDraweeHierarchy draweeHierarchy = avatar.getHierarchy();
            draweeHierarchy.setPlaceholderImage(ContextCompat.getDrawable(avatar.getContext(), R.drawable.avatar_ad));
            avatar.setAspectRatio(1.0f);
            avatar.setController(controller);
        }
    }

    private void setupDislikeMenu(PostItem data, AdBasicInfo adBasicInfo) {
        // Tapping the dislike icon opens a popup menu; only the uninteresting item is handled, and
        // any other item returns false.
        tedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu menu = new PopupMenu(itemView.getContext(), v);
                MenuInflater menuInflater = menu.getMenuInflater();
                menuInflater.inflate(R.menu.popupmenu, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.popupmenu_uninteresting:
                                TediumDialog dialog = new TediumDialog(itemView.getContext());
                                dialog.setEditTextVisibility(View.GONE);
                                dialog.setupReasons(adBasicInfo.filter_words, new TediumDialog.OnTediumConfirmListener() {
                                    @Override
                                    public void onConfirm(List<String> ids, String content) {
                                        // The request body carries the post type twice (under type
                                        // and c_type), the ad id, the chosen reason ids as
                                        // integers, and extra as a string when present.
                                        JSONObject params = new JSONObject();
                                        try {
                                            params.put("type", data.localPostType());
                                            params.put("adid", adBasicInfo.getAId());
                                            params.put("c_type", data.localPostType());
                                            // Reason ids are parsed one by one, so ["3", "x", "7"]
                                            // becomes [3, 7].
                                            List<Integer> list = new ArrayList<>();
                                            for (String id : ids) {
                                                try {
                                                    list.add(Integer.valueOf(id));
                                                } catch (Exception e) {
                                                    // ignore ids that are not numbers
                                                }
                                            }
                                            params.put("reasons", list);
                                            if (adBasicInfo.extra != null) {
                                                params.put("extra", adBasicInfo.extra.toString());
                                            }

                                        } catch (JSONException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                        // The request is sent without a result handler; the row
                                        // then reacts through its subclass hook, and a MidEvent
                                        // with the ad id is posted on the default EventBus.
                                        AdApi api = new AdApi();
                                        api.sendDisgust(params).subscribe();
                                        // Only these three subclasses get onAdDisliked; any other
                                        // subclass receives only the event.
                                        if (SdkAdItemHolder.this instanceof TXNewAdItemHolder) {
                                            ((TXNewAdItemHolder) SdkAdItemHolder.this).onAdDisliked();
                                        } else if (SdkAdItemHolder.this instanceof SelfNewAdItemHolder) {
                                            ((SelfNewAdItemHolder) SdkAdItemHolder.this).onAdDisliked();
                                        } else if (SdkAdItemHolder.this instanceof BDNewAdItemHolder) {
                                            ((BDNewAdItemHolder) SdkAdItemHolder.this).onAdDisliked();
                                        }
                                        EventBus.getDefault().post(new MidEvent(adBasicInfo.getAId()));
                                    }
                                });
                                dialog.showIfAlive();
                                return true;
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });
    }

    /**
     * General click targets for the ad, passed to bindClickViews as the top clickables.
     */
    private List<View> collectTopViews() {
        List<View> clickables = new ArrayList<>();
        clickables.add(avatar);
        clickables.add(name);
        clickables.add(ad_title);
        clickables.add(ad_container);
        clickables.add(memberCOntainer);
        clickables.add(ad_cover);
        clickables.add(upanddown);
        return clickables;
    }

    /**
     * Download targets: the classic download text and the new-style main layout.
     */
    private List<View> collectDownloadViews() {
        List<View> clickables = new ArrayList<>();
        clickables.add(download);
        clickables.add(downloadMainLayout);
        return clickables;
    }

    public abstract void bindClickViews(AdBasicInfo adBasicInfo, List<View> topClickables, List<View> downloadItems);


    /**
     * Compares by identity, not equals, and is false once the weak reference is cleared, so
     * callers can tell whether an ad is still the one shown by this recycled row.
     */
    protected boolean isBoundTo(AdBasicInfo info) {
        return (adInfoRef != null) && (adInfoRef.get() != null) && (adInfoRef.get() == info);
    }

    /**
     * Writes the same label into all three download texts; the classic one is also made visible
     * and stores tags as its view tag.
     */
    protected void setDownloadText(String text, String tags) {
        // download
        if (download != null) {
            download.setVisibility(View.VISIBLE);
            download.setText("" + text);
            download.setTag(tags);
        }
        // downloadLayoutButtonText
        if (downloadLayoutButtonText != null) {
            downloadLayoutButtonText.setText(text);
        }
        // downloadingLayoutButtonText
        if (downloadingLayoutButtonText != null) {
            downloadingLayoutButtonText.setText(text);
        }
    }

    public void setItemShown(boolean shown) {
        // Hiding sets GONE and a 0x0 size so the RecyclerView leaves no gap; showing restores
        // wrap-content height and full width. The cast relies on params from the RecyclerView
        // parent.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (shown) {
            layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        itemView.setLayoutParams(layoutParams);
    }

    public View getItemView(){
        return itemView;
    }

    /**
     * 中台监控
     */
    public void reportImpression() {
        // Reports a plain impression only if the ad is still alive and has an adCore, adTypeCode
        // or extra; mode and slot default to 0 and an empty string when adTypeCode is absent.
        if (adInfoRef != null) {
            AdBasicInfo adBasicInfo = adInfoRef.get();
            if (adBasicInfo != null && (adBasicInfo.adCore != null || adBasicInfo.adTypeCode != null || adBasicInfo.extra != null)) {
                int mode = adBasicInfo.adTypeCode == null ? 0 : adBasicInfo.adTypeCode.mode;
                String adSlot = adBasicInfo.adTypeCode == null ? "" : adBasicInfo.adTypeCode.adslot;
                // A SelfFeedAdWrap with nested ad info goes to the tracker chosen by its dsp_name,
                // along with its callback; every other ad goes to the shared AdReporter.
                if (adBasicInfo.adCore instanceof SelfFeedAdWrap && ((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo != null) {
                    InMobiAdInfo inMobiAdInfo = ((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo;
                    AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onImpression(inMobiAdInfo, "feed", adBasicInfo.getAId(),
                            mode, adSlot, adBasicInfo.extra, inMobiAdInfo.callback, adBasicInfo.adActionsLimit);
                } else {
                    AdReporter.getInstance().reportAdEvent("ad_impression", "feed", adBasicInfo.getAId(),
                            mode, adSlot, adBasicInfo.extra, adBasicInfo.adActionsLimit);
                }
            }
        }
    }

    public void onItemHidden() {
        // Hiding the row is when the dwell report is attempted.
        reportDwellTime();
    }

    /**
     * Unlike reportImpression, this needs only a live ad. Only the tracker branch records
     * lastImpressionTime, so dwell tracking starts only for ads with nested info.
     */
    public void reportViewImpression() {
        if (adInfoRef != null) {
            AdBasicInfo adBasicInfo = adInfoRef.get();
            if (adBasicInfo == null)
                return;
            int mode = adBasicInfo.adTypeCode == null ? 0 : adBasicInfo.adTypeCode.mode;
            String adSlot = adBasicInfo.adTypeCode == null ? "" : adBasicInfo.adTypeCode.adslot;
            if (adBasicInfo.adCore instanceof SelfFeedAdWrap && ((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo != null) {
                InMobiAdInfo inMobiAdInfo = ((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo;
                AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onViewImpression(inMobiAdInfo, "feed", adBasicInfo.getAId(),
                        mode, adSlot, adBasicInfo.extra, inMobiAdInfo.callback, adBasicInfo.adActionsLimit);
                lastImpressionTime = System.currentTimeMillis();
            } else {
                AdReporter.getInstance().reportAdEvent("ad_view_impression", "feed", adBasicInfo.getAId(),
                        mode, adSlot, adBasicInfo.extra, adBasicInfo.adActionsLimit);
            }
        }
    }

    public void reportDwellTime() {
        // Fires once per bound ad, only for a SelfFeedAdWrap with nested info, and only when a
        // view impression was recorded more than viewDelayMs earlier. Example: with an impression
        // at 5000 and a hide at 6200, 1200 > 1000, so it reports. A hide at 5800 does not, and the
        // timestamp is kept for a later try.
        if ((adInfoRef != null) && !reported) {
            AdBasicInfo adBasicInfo = adInfoRef.get();
            if ((adBasicInfo != null) && (adBasicInfo.adCore instanceof SelfFeedAdWrap)
                    && (((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo != null)) {
                if ((lastImpressionTime != 0) && (System.currentTimeMillis() - lastImpressionTime) > viewDelayMs) {
                    // The timestamp is cleared before reporting, so a later hide without a new
                    // view impression cannot pass the check.
                    lastImpressionTime = 0;
                    int mode = adBasicInfo.adTypeCode == null ? 0 : adBasicInfo.adTypeCode.mode;
                    String adSlot = adBasicInfo.adTypeCode == null ? "" : adBasicInfo.adTypeCode.adslot;
                    InMobiAdInfo inMobiAdInfo = ((SelfFeedAdWrap) adBasicInfo.adCore).inMobiAdInfo;
                    AdTrackerFactory.createTracker(inMobiAdInfo.dsp_name).onAuxiliaryImpression(inMobiAdInfo, "feed", adBasicInfo.getAId(),
                            mode, adSlot, adBasicInfo.extra, inMobiAdInfo.callback, adBasicInfo.adActionsLimit);
                    reported = true;
                }
            }
        }
    }
}
