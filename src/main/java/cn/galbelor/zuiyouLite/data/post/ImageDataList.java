/*
 * Groups the renditions of one server image, keyed by size and format, so ServerImageBean can
 * carry a whole set through JSON or a Parcel. fastjson fills each field from a numeric or named
 * key and leaves it null when the key is absent. The Parcelable methods write the eight nested
 * ImageData values, and the Parcel constructor reads them back in that same sequence, with null
 * fields round-tripping as null.
 */
package cn.galbelor.zuiyouLite.data.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 图片服务器返回数据结构
 *
 * @see ServerImageBean
 */
public class ImageDataList implements Parcelable, Serializable {

    @JSONField(name = "360")
    public ImageData aspect360;

    @JSONField(name = "360_webp")
    public ImageData aspect360Webp;

    @JSONField(name = "540")
    public ImageData aspect540;

    @JSONField(name = "540_webp")
    public ImageData aspect540Webp;

    @JSONField(name = "origin")
    public ImageData origin;

    @JSONField(name = "origin_webp")
    public ImageData originWebp;

    @JSONField(name = "gif_mp4")
    public ImageData gifMp4;

    @JSONField(name = "share")
    public ImageData share;

    public ImageDataList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The written order starts with the origin pair, then 360, 540, gif_mp4 and share, which
        // is not the order the fields are declared in; the reading constructor follows this
        // written order, so both must change together.
        dest.writeParcelable(this.origin, flags);
        dest.writeParcelable(this.originWebp, flags);
        dest.writeParcelable(this.aspect360, flags);
        dest.writeParcelable(this.aspect360Webp, flags);
        dest.writeParcelable(this.aspect540, flags);
        dest.writeParcelable(this.aspect540Webp, flags);
        dest.writeParcelable(this.gifMp4, flags);
        dest.writeParcelable(this.share, flags);
    }

    protected ImageDataList(Parcel in) {
        // Each read must match the write at the same position, or a rendition lands in the wrong
        // field.
        this.origin = in.readParcelable(ImageData.class.getClassLoader());
        this.originWebp = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect360 = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect360Webp = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect540 = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect540Webp = in.readParcelable(ImageData.class.getClassLoader());
        this.gifMp4 = in.readParcelable(ImageData.class.getClassLoader());
        this.share = in.readParcelable(ImageData.class.getClassLoader());
    }

    public static final Parcelable.Creator<ImageDataList> CREATOR = new Parcelable.Creator<ImageDataList>() {
        @Override
        public ImageDataList createFromParcel(Parcel source) {
            return new ImageDataList(source);
        }

        @Override
        public ImageDataList[] newArray(int size) {
            return new ImageDataList[size];
        }
    };
}
