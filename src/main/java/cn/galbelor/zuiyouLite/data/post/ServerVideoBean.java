/*
 * Holds the playback data for one post video as parsed from JSON: several URL variants, thumbnail
 * id, duration, play count, an h5 link and cover URLs, plus quality levels that each carry their
 * own expiring URLs. It travels between Android components as a Parcelable whose constructor reads
 * the fields in the order writeToParcel writes them.
 */
package cn.galbelor.zuiyouLite.data.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerVideoBean implements Parcelable, Serializable {
    @JSONField(name = "urlsrc")
    public String urlsrc;

    @JSONField(name = "urlext")
    public String urlExt;

    @JSONField(name = "urlwm")
    public String urlWithWM;

    @JSONField(name = "url")
    public String originUrl;

    @JSONField(name = "wp_video_url")
    public String wpVideoUrl;

    @JSONField(name = "thumb")
    public long thumbId;

    @JSONField(name = "dur")
    public int videoDur;

    @JSONField(name = "playcnt")
    public int playCount;

    @JSONField(name = "priority")
    public int priority;

    // 多分辨率
    @JSONField(name = "qualities")
    public ArrayList<VideoSource> sources;

    @JSONField(name = "h5url")
    public String h5Url;

    @JSONField(name = "h5type")
    public String h5Type;

    @JSONField(name = "h5id")
    public String h5Id;

    @JSONField(name = "coverUrls")
    public List<String> coverUrls;


    public ServerVideoBean() {
    }

    public ServerVideoBean(Parcel parcel) {
        // Mirrors writeToParcel field for field; the quality list is neither written nor read, so
        // a copy rebuilt from a parcel has sources null.
        urlsrc = parcel.readString();
        urlExt = parcel.readString();
        urlWithWM = parcel.readString();
        originUrl = parcel.readString();
        wpVideoUrl = parcel.readString();
        thumbId = parcel.readLong();
        videoDur = parcel.readInt();
        playCount = parcel.readInt();
        priority = parcel.readInt();
        h5Url = parcel.readString();
        h5Type = parcel.readString();
        h5Id = parcel.readString();
        // A list written as null comes back null from createStringArrayList, so coverUrls keeps
        // its null state across the parcel.
        coverUrls = parcel.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(urlsrc);
        dest.writeString(urlExt);
        dest.writeString(urlWithWM);
        dest.writeString(originUrl);
        dest.writeString(wpVideoUrl);
        dest.writeLong(thumbId);
        dest.writeInt(videoDur);
        dest.writeInt(playCount);
        dest.writeInt(priority);
        dest.writeString(h5Url);
        dest.writeString(h5Type);
        dest.writeString(h5Id);
        dest.writeStringList(coverUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServerVideoBean> CREATOR = new Creator<ServerVideoBean>() {
        @Override
        public ServerVideoBean createFromParcel(Parcel in) {
            return new ServerVideoBean(in);
        }

        @Override
        public ServerVideoBean[] newArray(int size) {
            return new ServerVideoBean[size];
        }
    };

    /**
     * One playable URL with the expire value the server sends; it is Serializable but not
     * Parcelable.
     */
    public static class VideoUrl implements Serializable {
        @JSONField(name = "expire")
        public long expired;
        @JSONField(name = "url")
        public String url;
    }

    /**
     * One quality level: the resolution key fills size, and urls holds that level's candidate
     * URLs.
     */
    public static class VideoSource implements Serializable {
        @JSONField(name = "resolution")
        public int size;
        @JSONField(name = "urls")
        public ArrayList<VideoUrl> urls;
    }
}
