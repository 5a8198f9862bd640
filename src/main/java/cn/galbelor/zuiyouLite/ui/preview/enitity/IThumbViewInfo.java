package cn.galbelor.zuiyouLite.ui.preview.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

import cn.galbelor.zuiyouLite.data.post.ServerImageBean;

/**
 * One item of the full-screen preview: the picture, where its thumbnail sat on screen and who
 * owns it (post or comment).
 */
public interface IThumbViewInfo extends Parcelable {

    String getUrl();

    String getThumbUrl();

    Rect getBounds();

    ServerImageBean getServerImageBean();

    long getPostId();

    long getReviewId();

    /** "post" or "review" (comment), as the share report names the owner. */
    String getOwnerType();
}
