package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.baidu.mobad.feeds.NativeResponse;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvevio.advertisement.adbasic.bean.ADImage;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;

import java.util.List;

/**
 * Feed row of a Baidu native ad (no download button: SdkAdItemHolder shows the plain ad bar).
 */
public class BDNewAdItemHolder extends SdkAdItemHolder {

    public BDNewAdItemHolder(Activity activity, ViewGroup parent) {
        super(activity, R.layout.layout_bd_ad_item, parent);
    }

    @Override
    public void bindCover(AdBasicInfo adBasicInfo, SimpleDraweeView ad_cover) {
        Object image = adBasicInfo.images == null || adBasicInfo.images.isEmpty() ? null : adBasicInfo.images.get(0);
        if (image instanceof ADImage) {
            ad_cover.setImageURI(Uri.parse(((ADImage) image).url));
        }
    }

    @Override
    public void bindClickViews(final AdBasicInfo adBasicInfo, List<View> topClickables, List<View> downloadItems) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBasicInfo.adCore instanceof NativeResponse) {
                    ((NativeResponse) adBasicInfo.adCore).handleClick(v);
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

    /** The ad was marked not interesting. Baidu ads hold nothing to stop; the list drops the row. */
    public void onAdDisliked() {
    }

    @Override
    public View getMediaView() {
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
