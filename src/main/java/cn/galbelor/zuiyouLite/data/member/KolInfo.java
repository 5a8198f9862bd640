/*
 * Holds a description with day and night icon URLs, filled by fastjson from the keys desc, url and
 * url_night, and moved through a Parcel or Java serialization.
 */
package cn.galbelor.zuiyouLite.data.member;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class KolInfo implements Parcelable, Serializable {
    @com.alibaba.fastjson.annotation.JSONField(name = "desc")
    public String description;
    @com.alibaba.fastjson.annotation.JSONField(name = "url")
    public String iconUrl;
    @com.alibaba.fastjson.annotation.JSONField(name = "url_night")
    public String iconUrlNight;

    public KolInfo() {
    }

    /**
     * Reads three strings in the order that writeToParcel writes them. A null field comes back as
     * null, since Parcel strings can carry null.
     */
    protected KolInfo(Parcel in) {
        this.description = in.readString();
        this.iconUrl = in.readString();
        this.iconUrlNight = in.readString();
    }

    public static final Creator<KolInfo> CREATOR = new Parcelable.Creator<KolInfo>() {
        @Override
        public KolInfo createFromParcel(Parcel source) {
            return new KolInfo(source);
        }

        @Override
        public KolInfo[] newArray(int size) {
            return new KolInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored, so every field is written the same way in any context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeString(this.iconUrl);
        dest.writeString(this.iconUrlNight);
    }
}
