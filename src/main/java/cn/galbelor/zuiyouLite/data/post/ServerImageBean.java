/*
 * Describes one image attached to a post as parsed from JSON, and tells what kind of media it is:
 * a video, a GIF, a GIF with an mp4 version, or a very tall picture. Its renditions live in the
 * nested ImageDataList, and videoBean is ignored by JSON but carried in the Parcel.
 */
package cn.galbelor.zuiyouLite.data.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ServerImageBean implements Parcelable, Serializable {
    @JSONField(deserialize = false, serialize = false)
    private static final String kFormatGif = "gif";
    @JSONField(deserialize = false, serialize = false)
    private static final String kFormatMP4 = "mp4";

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "h")
    public int height;

    @JSONField(name = "w")
    public int width;

    @JSONField(name = "video")
    public int videoStatus;

    @JSONField(name = "dancnt")
    public int danmuCount;

    @JSONField(name = "fmt")
    public String fmt;

    @JSONField(name = "mp4")
    public int mp4Id;

    @JSONField(deserialize = false, serialize = false)
    public ServerVideoBean videoBean;

    @JSONField(name = "urls")
    public ImageDataList imageDataList;


    public ServerImageBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these nine values in this exact order; a new field needs
        // the same position in both.
        dest.writeLong(this.id);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeInt(this.videoStatus);
        dest.writeInt(this.danmuCount);
        dest.writeString(this.fmt);
        dest.writeInt(this.mp4Id);
        dest.writeParcelable(this.videoBean, flags);
        dest.writeParcelable(this.imageDataList, flags);
    }

    protected ServerImageBean(Parcel in) {
        this.id = in.readLong();
        this.height = in.readInt();
        this.width = in.readInt();
        this.videoStatus = in.readInt();
        this.danmuCount = in.readInt();
        this.fmt = in.readString();
        this.mp4Id = in.readInt();
        this.videoBean = in.readParcelable(ServerVideoBean.class.getClassLoader());
        this.imageDataList = in.readParcelable(ImageDataList.class.getClassLoader());
    }

    public static final Parcelable.Creator<ServerImageBean> CREATOR = new Parcelable.Creator<ServerImageBean>() {
        @Override
        public ServerImageBean createFromParcel(Parcel source) {
            return new ServerImageBean(source);
        }

        @Override
        public ServerImageBean[] newArray(int size) {
            return new ServerImageBean[size];
        }
    };

    public boolean imageIsVideo() {
        // Only a video status of exactly 1 counts as video.
        return 1 == videoStatus;
    }

    public boolean imageIsGif() {
        // Ignores case, so "gif" and "GIF" both match; a null fmt gives false.
        return kFormatGif.equalsIgnoreCase(fmt);
    }


    public boolean imageIsGifMp4() {
        // Any positive mp4 id marks the image as having a video version.
        return mp4Id > 0;
    }

    public boolean imageIsLongPic() {
        // Width over height stays 1 when either side is zero or negative, so such images are never
        // long; 300 by 1000 gives 0.3 and is long, 400 by 1000 gives 0.4 and is not.
        float imageAspect = 1.0f;
        if (height > 0 && width > 0) {
            imageAspect = width * 1.0f / height;
        }
        return (imageAspect < 0.4f && imageAspect > 0.0f);
    }

    public static String parseGifVideoUrl(long gifVideoId) {
        // Appends the id to a fixed media address prefix.
        return "http://img.media.example/img/mp4/id/" + gifVideoId;
    }
}
