package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.solvevio.advertisement.adbasic.bean.ADImage;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.gdt.feed.implGDT.GDTNativeAdWrap;

import java.util.List;

/**
 * Feed row of a Tencent (GDT) native ad: cover image, or the ad's video in its media view once
 * the row is the one to play.
 */
public class TXNewAdItemHolder extends SdkAdItemHolder {

    MediaView mMediaView;
    ImageView mPlayVideoBtn;
    View adMask;

    private NativeMediaADData adData;

    public TXNewAdItemHolder(Activity activity, ViewGroup parent) {
        super(activity, R.layout.layout_tx_ad_item, parent);
    }

    @Override
    public void bindCover(AdBasicInfo adBasicInfo, SimpleDraweeView ad_cover) {
        adData = adBasicInfo.adCore instanceof GDTNativeAdWrap
                ? ((GDTNativeAdWrap) adBasicInfo.adCore).getNativeMediaADData() : null;
        Object image = adBasicInfo.images == null || adBasicInfo.images.isEmpty() ? null : adBasicInfo.images.get(0);
        if (image instanceof ADImage) {
            ad_cover.setImageURI(Uri.parse(((ADImage) image).url));
        }
        ad_cover.setVisibility(View.VISIBLE);
        mMediaView.setVisibility(View.GONE);
        adMask.setVisibility(View.GONE);
        boolean isVideo = adBasicInfo.adCore instanceof GDTNativeAdWrap && ((GDTNativeAdWrap) adBasicInfo.adCore).isVideoAD();
        mPlayVideoBtn.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (adData != null) {
            adData.onExposured(itemView);
        }
    }

    @Override
    public void bindClickViews(AdBasicInfo adBasicInfo, List<View> topClickables, List<View> downloadItems) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adData != null) {
                    adData.onClicked(v);
                }
            }
        };
        for (View view : topClickables) {
            view.setOnClickListener(listener);
        }
        for (View view : downloadItems) {
            view.setOnClickListener(listener);
        }
    }

    /** Plays a video ad in the media view in place of its cover. */
    public void startVideo() {
        if (adData == null || mPlayVideoBtn.getVisibility() != View.VISIBLE) {
            return;
        }
        mMediaView.setVisibility(View.VISIBLE);
        mPlayVideoBtn.setVisibility(View.GONE);
        adData.bindView(mMediaView, true);
        adData.play();
    }

    /** The ad was marked not interesting: its video stops and the row is masked. */
    public void onAdDisliked() {
        if (adData != null && mMediaView.getVisibility() == View.VISIBLE) {
            adData.stop();
        }
        adMask.setVisibility(View.VISIBLE);
    }

    @Override
    public View getMediaView() {
        return media_container;
    }

    /** The cover comes from the ad itself, in bindCover. */
    @Override
    public void bindImage(PostDataBean bean) {
    }

    @Override
    public void loadMedia(PostDataBean item, boolean forcePlay) {
        startVideo();
    }

    /** Stops a playing video ad and shows its cover again. */
    @Override
    public void stopMedia(PostDataBean item) {
        if (adData != null && mMediaView.getVisibility() == View.VISIBLE) {
            adData.stop();
            mMediaView.setVisibility(View.GONE);
            mPlayVideoBtn.setVisibility(View.VISIBLE);
        }
    }
}
