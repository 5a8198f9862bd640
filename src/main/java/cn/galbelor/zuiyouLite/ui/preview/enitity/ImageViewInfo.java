/*
 * Carries one server picture, the screen rect of its thumbnail and the ids of the post or comment
 * that owns it, and travels to the preview screen as a Parcelable. Both URLs are built from the
 * picture's id through ImageUrlBuilder. The type checks ask the ServerImageBean and answer null or
 * false when there is no bean.
 */
package cn.galbelor.zuiyouLite.ui.preview.enitity;

import android.graphics.Rect;
import android.os.Parcel;

import java.io.Serializable;

import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

/**
 * A server picture with the on-screen bounds of its thumbnail. ownerType: 1 post, 2 comment.
 */
public class ImageViewInfo implements IThumbViewInfo, Serializable {

    private ServerImageBean serverImageBean;
    /**
     * Being transient, bounds is left out of Java serialization, but the Parcel path below still
     * writes it.
     */
    private transient Rect bounds;
    private long postId;
    private long reviewId;
    /**
     * Only 2 is read as a comment. The value 0, 1 or any other value reports "post".
     */
    private int ownerType;

    public ImageViewInfo(ServerImageBean serverImageBean, Rect bounds) {
        this.serverImageBean = serverImageBean;
        this.bounds = bounds;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later value.
     */
    protected ImageViewInfo(Parcel in) {
        serverImageBean = in.readParcelable(ServerImageBean.class.getClassLoader());
        bounds = in.readParcelable(Rect.class.getClassLoader());
        postId = in.readLong();
        reviewId = in.readLong();
        ownerType = in.readInt();
    }

    @Override
    public String getUrl() {
        return serverImageBean == null ? null : ImageUrlBuilder.getImageUrl(serverImageBean.id);
    }

    /**
     * The picture at the size the post and comment lists show it.
     */
    @Override
    public String getThumbUrl() {
        // Built through buildImage with the whole bean and 0, rather than the plain id lookup that
        // getUrl uses.
        return serverImageBean == null ? null : ImageUrlBuilder.buildImage(serverImageBean.id, serverImageBean, 0).getUrl();
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public ServerImageBean getServerImageBean() {
        return serverImageBean;
    }

    @Override
    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    @Override
    public long getReviewId() {
        return reviewId;
    }

    public void setReviewId(long reviewId) {
        this.reviewId = reviewId;
    }

    @Override
    public String getOwnerType() {
        return ownerType == 2 ? "review" : "post";
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public boolean imageIsGif() {
        return serverImageBean != null && serverImageBean.imageIsGif();
    }

    public boolean imageIsGifMp4() {
        return serverImageBean != null && serverImageBean.imageIsGifMp4();
    }

    public boolean imageIsVideo() {
        return serverImageBean != null && serverImageBean.imageIsVideo();
    }

    public boolean isLongPhoto() {
        return serverImageBean != null && serverImageBean.imageIsLongPic();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(serverImageBean, flags);
        dest.writeParcelable(bounds, flags);
        dest.writeLong(postId);
        dest.writeLong(reviewId);
        dest.writeInt(ownerType);
    }

    /**
     * Parcelable looks up this CREATOR to rebuild instances, for example when the preview activity
     * reads its Intent extras.
     */
    public static final Creator<ImageViewInfo> CREATOR = new Creator<ImageViewInfo>() {
        @Override
        public ImageViewInfo createFromParcel(Parcel in) {
            return new ImageViewInfo(in);
        }

        @Override
        public ImageViewInfo[] newArray(int size) {
            return new ImageViewInfo[size];
        }
    };
}
